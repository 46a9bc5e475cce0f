/*
 * Groups one payload with the executor it is written on, whether its entry is removed once the
 * write completes, and an opaque holder object. Every field is public and set only by the
 * constructor.
 */
package com.ogury.analytics;

/**
 * A payload waiting in AbstractTaskQueue to be written, with the executor it is written on.
 */
public class PendingUpload {
    public byte[] data;
    public Request request;
    public boolean removeOnComplete;
    public Object holder;

    public PendingUpload(byte[] data, Request request, boolean removeOnComplete, Object holder) {
        this.data = data;
        this.request = request;
        this.removeOnComplete = removeOnComplete;
        this.holder = holder;
    }
}
