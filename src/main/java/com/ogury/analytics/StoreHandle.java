/*
 * An AbstractUploader.Token that only carries its EventStore reference.
 */
package com.ogury.analytics;

public class StoreHandle implements AbstractUploader.Token {
    public EventStore store;

    public StoreHandle(EventStore store) {
        this.store = store;
    }
}
