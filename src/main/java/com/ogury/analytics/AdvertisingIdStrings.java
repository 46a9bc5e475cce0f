/*
 * Constant strings for reading an advertising id: two settings keys, a device check by
 * manufacturer and model prefix, a fallback id, and the service's package and action.
 */
package com.ogury.analytics;

public class AdvertisingIdStrings {
    // Settings.Secure keys of Fire OS's advertising id
    public static final String AD_ID_SETTING_KEY = "advertising_id";
    public static final String LIMIT_TRACKING_SETTING_KEY = "limit_ad_tracking";
    public static final String AMAZON_MANUFACTURER = "Amazon";
    // Fire tablet models start with KF
    public static final String MODEL_MARKER = "KF";
    public static final String FALLBACK_ID = "00000000-0000-0000-0000-000000000000";
    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String SERVICE_PACKAGE = "com.google.android.gms";
}
