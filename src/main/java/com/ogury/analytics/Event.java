/*
 * One recorded event: a time in milliseconds, a name and a partner id.
 */
package com.ogury.analytics;

public class Event {
    public long time;
    public String name;
    public int partnerId;

    public Event(long time, String name, int partnerId) {
        this.time = time;
        this.name = name;
        this.partnerId = partnerId;
    }
}
