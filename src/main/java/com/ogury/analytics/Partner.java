/*
 * Value holder for a partner's id and routing type; VersionedPayload saves it as an [id, type]
 * pair.
 */
package com.ogury.analytics;

/**
 * A partner events are routed to: type 1 uploads at once, type 0 stores on the device.
 */
public class Partner {
    public int id;
    public int type;

    public Partner(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
