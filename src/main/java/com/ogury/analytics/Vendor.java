/*
 * Holds a vendor id; VersionedPayload writes a config's vendors as these ids.
 */
package com.ogury.analytics;

public class Vendor {
    public int id;

    public Vendor(int id) {
        this.id = id;
    }
}
