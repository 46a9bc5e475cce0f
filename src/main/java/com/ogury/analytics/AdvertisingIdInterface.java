/*
 * Holds the interface descriptor string that names the advertising-id service's binder interface.
 */
package com.ogury.analytics;

/**
 * The Play services advertising-id service's binder interface.
 */
public interface AdvertisingIdInterface {
    String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
}
