/*
 * Keeps event payloads on disk and uploads them later. store queues a write on the store's
 * TaskQueue and starts it only when the queue was empty. drain installs Idle, so the queue's idle
 * signal reaches onIdle, and the queue then sends every entry in state 1 through the uploader.
 * entries is shared by the queue's callbacks, the persist hook and the subclass's load.
 */
package com.ogury.analytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Events kept on the device. Each stored payload is written to a new file by the store's queue and
 * recorded in entries; drain waits for the writes, then uploads the entries still to send (state
 * 1), and Done fires once none of them is in flight.
 */
public abstract class EventStore {
    public int state;
    /**
     * Kept in insertion order. A successful send removes keys from this map, so loops iterate over
     * a copy of the key set.
     */
    public final Map<PendingEntry, StoreEntry> entries = new LinkedHashMap<>();
    public StorageConfig config;
    public AbstractUploader uploader;
    public TaskQueue queue;
    /**
     * Set by drain and cleared when it fires, so each drain's Done runs at most once.
     */
    public Done done;

    public interface Done {
        void onDone();
    }

    /**
     * Installed by drain as the queue's completion, to carry the queue's idle signal back to the
     * store.
     */
    public static class Idle implements AbstractTaskQueue.Completion {
        public EventStore store;

        public Idle(EventStore store) {
            this.store = store;
        }
    }

    /**
     * Travels inside a PendingUpload: the payload bytes and the uploader callback that were given
     * to store.
     */
    public static class PendingTask {
        public byte[] bytes;
        public AbstractUploader.Callback handler;

        public PendingTask(byte[] bytes, AbstractUploader.Callback handler) {
            this.bytes = bytes;
            this.handler = handler;
        }
    }

    public EventStore(StorageConfig config, AbstractUploader uploader) {
        this.config = config;
        this.uploader = uploader;
        this.queue = new TaskQueue(config, this);
    }

    /**
     * Reads the saved entries; the store and its queue run from then on.
     */
    public abstract void load() throws Exception;

    public abstract void persist();

    public void store(byte[] payload, AbstractUploader.Callback callback) {
        PendingUpload upload = new PendingUpload(payload, queue.executor, false, new PendingTask(payload, callback));
        queue.pendingTasks.add(upload);
        // Only a task that finds the queue empty is started here, so a second store call made
        // while a write is pending only adds to the queue.
        if (queue.pendingTasks.size() == 1) {
            queue.startTask(upload);
        }
    }

    public void drain(boolean isAbort, Done done) {
        // A later drain replaces an earlier Done that has not fired yet.
        this.done = done;
        queue.callback = new Idle(this);
        queue.drain(isAbort);
    }

    /**
     * Every write is done: the entries still to send are uploaded.
     */
    public void onIdle() {
        queue.upload(queue.executor, false, new UploadHandler.Callback() {
            @Override
            public void onUploadsFinished() {
                // Done is read and cleared before it is called, so a drain started inside onDone
                // keeps its own Done.
                Done finished = done;
                done = null;
                if (finished != null) {
                    finished.onDone();
                }
            }
        });
    }

    /**
     * The store's own queue: writes each payload to a new file and uploads the stored entries.
     */
    public static class TaskQueue extends AbstractTaskQueue {
        public EventStore store;
        public UploadHandler.Callback finished;

        public TaskQueue(StorageConfig config, EventStore store) {
            super(config);
            this.store = store;
            this.listener = new StoreHolder(store);
        }

        /**
         * Uploads every entry in state 1; callback hears once the uploader has none in flight.
         */
        @Override
        public void upload(Request request, boolean isHeartbeat, UploadHandler.Callback callback) {
            finished = callback;
            // Iterates over a copy because send's callback can remove entries from the map while
            // the loop runs.
            for (PendingEntry entry : new ArrayList<>(store.entries.keySet())) {
                if (store.entries.get(entry).state == 1) {
                    send(entry);
                }
            }
            // owner points the uploader back at this queue through SessionHolder. It is set after
            // every send has started and before notifyIfIdle is asked.
            store.uploader.owner = new SessionHolder(this);
            store.uploader.notifyIfIdle();
        }

        // A success removes the entry and its file; a failure is left to handleFailure.
        public void send(final PendingEntry entry) {
            final StoreHandle handle = new StoreHandle(store);
            try {
                // The whole file is read into memory on the calling thread before the upload; a
                // read failure goes to handleFailure with code 0.
                store.uploader.upload(CacheStore.readFile(entry.file), new AbstractUploader.Callback() {
                    @Override
                    public void onComplete(byte[] data, boolean success, Exception error, int errorCode) {
                        // data.length is taken as the upload size, so the callback must pass
                        // non-null data even on failure.
                        reportResult(success, data.length, error);
                        if (success) {
                            store.entries.remove(entry);
                            CacheStore.deleteFile(entry.file);
                            // persist runs after each removal, so the saved map no longer lists
                            // the deleted file.
                            store.persist();
                        } else {
                            // On failure the entry stays in entries and its state is not changed
                            // here.
                            store.uploader.handleFailure(handle, entry, error, errorCode);
                        }
                    }
                });
            } catch (IOException e) {
                store.uploader.handleFailure(handle, entry, e, 0);
            }
        }

        public void onUploadsFinished() {
            // The uploader is released and the callback cleared before the callback is called, so
            // a second finish signal calls nothing.
            store.uploader.owner = null;
            UploadHandler.Callback callback = finished;
            finished = null;
            if (callback != null) {
                callback.onUploadsFinished();
            }
        }

        @Override
        public void reportResult(boolean success, long uploadBytes, Exception error) {
            if (!success) {
                // Successes are not recorded; failures are logged with code 1.
                ErrorLogger.log(error, 1);
            }
        }

        // The writes are all recorded: the entries are saved.
        @Override
        public void onQueueEmpty() {
            // Saving here covers every write finished since the last save.
            store.persist();
        }

        @Override
        public long getTimestamp() {
            return ClockSource.now();
        }
    }
}
