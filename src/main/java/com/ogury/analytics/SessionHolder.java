/*
 * An AbstractUploader.Ticket that only carries an EventStore.TaskQueue reference.
 */
package com.ogury.analytics;

public class SessionHolder implements AbstractUploader.Ticket {
    public EventStore.TaskQueue queue;

    public SessionHolder(EventStore.TaskQueue queue) {
        this.queue = queue;
    }
}
