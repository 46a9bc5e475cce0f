/*
 * Counts uploads that are in flight for the optional notification. release counts one answered
 * upload down and cancels NotificationPoster's notification once the count reaches 0.
 */
package com.ogury.analytics;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The optional upload notification of an AbstractUploader: count is the number of uploads
 * started and not yet answered; the notification is removed when it is back to 0.
 */
public class UploadState {
    public Context context;
    public Slot slot;
    public int count;

    /**
     * state 1 shows the notification; version is the drawable of its large icon; its icon is
     * loaded on request.
     */
    public static class Slot {
        public int state;
        public int version;
        public Request request;

        public Slot(int state, int version, Request request) {
            this.state = state;
            this.version = version;
            this.request = request;
        }
    }

    public UploadState(Context context, Slot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void release() {
        // The count > 0 check stops an extra release from driving the count negative. Example:
        // count 2 drops to 1 with no cancel, then 1 drops to 0 and cancels the notification.
        if (count > 0 && --count == 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationPoster.NOTIFICATION_ID);
        }
    }
}
