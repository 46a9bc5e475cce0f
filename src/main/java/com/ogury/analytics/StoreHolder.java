/*
 * An AbstractTaskQueue.Marker that only carries its EventStore reference.
 */
package com.ogury.analytics;

public class StoreHolder implements AbstractTaskQueue.Marker {
    public EventStore store;

    public StoreHolder(EventStore store) {
        this.store = store;
    }
}
