/*
 * Plain holder for one advertising id result: the id, whether tracking is limited, and whether the
 * id was derived on the device.
 */
package com.ogury.analytics;

public class AdvertisingInfo {
    public String id;
    public boolean limitTracking;
    // true when the id is derived on the device rather than read from a provider
    public boolean derived;

    public AdvertisingInfo(String id, boolean limitTracking, boolean derived) {
        this.id = id;
        this.limitTracking = limitTracking;
        this.derived = derived;
    }
}
