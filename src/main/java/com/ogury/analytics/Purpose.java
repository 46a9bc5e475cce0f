/*
 * Holds a purpose id; VersionedPayload writes a config's purposes as these ids.
 */
package com.ogury.analytics;

public class Purpose {
    public int id;

    public Purpose(int id) {
        this.id = id;
    }
}
