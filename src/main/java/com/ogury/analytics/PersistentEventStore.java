/*
 * Backs an EventStore with EventStorage. load merges the saved entries into the in-memory map and
 * marks both the store and its queue as running. persist writes the whole map back.
 */
package com.ogury.analytics;

import android.content.Context;

import java.io.IOException;

/**
 * An EventStore whose entries are saved by EventStorage.
 */
public class PersistentEventStore extends EventStore {
    public EventStorage storage;

    public PersistentEventStore(Context context, StorageConfig config, EventStorage storage, AbstractUploader uploader) {
        super(config, uploader);
        this.storage = storage;
    }

    @Override
    public void load() throws Exception {
        entries.putAll(storage.load());
        state = 2;
        // running: neither idle nor draining
        queue.state = 1;
    }

    @Override
    public void persist() {
        try {
            storage.save(entries);
        } catch (IOException e) {
            ErrorLogger.log(e, 1);
        }
    }
}
