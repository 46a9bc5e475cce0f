/*
 * An event name and the partner id the Dispatcher routes it by.
 */
package com.ogury.analytics;

public class TrackEvent {
    public String name;
    public int partnerId;

    public TrackEvent(String name, int partnerId) {
        this.name = name;
        this.partnerId = partnerId;
    }
}
