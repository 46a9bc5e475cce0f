/*
 * Runs a synchronized list of pending uploads one at a time. startTask writes a task's bytes to a
 * new timestamped file through a CacheStore task and, if the write succeeds, enqueues that file
 * into the listener's EventStore. Every outcome then passes through onTaskComplete, which notifies
 * the holder's handler and calls advance. advance drops the head of pendingTasks as finished and
 * starts the new head. When the list empties while draining, drain returns the queue to idle.
 */
package com.ogury.analytics;

import android.support.annotation.VisibleForTesting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTaskQueue {
    public AbstractTaskQueue(StorageConfig settings) {
        this(settings, new TaskExecutor());
    }

    @VisibleForTesting
    public AbstractTaskQueue(StorageConfig settings, TaskExecutor exec) {
        // A null settings object or prefix raises IllegalArgumentException, but a null name raises
        // IllegalStateException.
        if (settings == null) {
            throw new IllegalArgumentException();
        }
        if (settings.getPrefix() == null) {
            throw new IllegalArgumentException();
        }
        if (settings.getName() == null) {
            throw new IllegalStateException();
        }
        this.settings = settings;
        this.executor = exec;
        // advance also locks on this list so that its remove-then-peek happens as one step.
        this.pendingTasks = Collections.synchronizedList(new ArrayList<PendingUpload>());
        this.state = STATE_IDLE;
    }

    public TaskExecutor executor;
    @VisibleForTesting
    public final List<PendingUpload> pendingTasks;
    public PendingEntry currentTask;
    public Marker listener;
    public int state;
    public StorageConfig settings;
    public Completion callback;

    public interface Completion {
    }

    public interface Marker {
    }

    public abstract void upload(Request request, boolean isHeartbeat, UploadHandler.Callback callback);

    public abstract void reportResult(boolean success, long uploadBytes, Exception error);

    public abstract void onQueueEmpty();

    public abstract long getTimestamp();

    public void enqueue(PendingEntry pending) {
        if (listener != null) {
            EventStore store = ((StoreHolder) listener).store;
            // Nothing is recorded unless the store's state is 2. The new file enters the store's
            // map with a StoreEntry in state 1, replacing any entry already keyed by an equal
            // PendingEntry.
            if (store.state == 2) {
                store.entries.put(pending, new StoreEntry(1, 0));
                Iterator<StoreEntry> iterator = store.entries.values().iterator();
                while (true) {
                    if (!(iterator.hasNext())) {
                        break;
                    }
                    StoreEntry entry = iterator.next();
                    // ready entries that previously failed (state 3) are retried
                    if (entry.isReady()) {
                        if (entry.state == 3) {
                            entry.retry();
                        }
                    }
                }
                // The store is written out here only when autoFlush is on.
                if (store.config.autoFlush == true) {
                    store.persist();
                }
            }
        }
    }

    @VisibleForTesting
    public void drain(boolean isAbort) {
        if (state == STATE_IDLE) {
            return;
        }
        // With tasks left, the queue only switches to draining, after dropping every queued task
        // when isAbort is set. advance later calls drain(false) once the last task finishes.
        if (!pendingTasks.isEmpty()) {
            if (isAbort) {
                pendingTasks.clear();
            }
            state = STATE_DRAINING;
        } else {
            // With an empty list the queue goes idle, forgets currentTask and tells the callback's
            // store it is idle.
            state = STATE_IDLE;
            onQueueEmpty();
            currentTask = null;
            if (callback != null) {
                ((EventStore.Idle) callback).store.onIdle();
            }
        }
    }

    private static final int STATE_DRAINING = 2;

    private static final int STATE_IDLE = 0;

    @VisibleForTesting
    public void startTask(final PendingUpload pending) {
        try {
            // A null or zero-length payload is never written; it completes at once as a failure
            // with IllegalArgumentException and code 0.
            if (pending.data != null && pending.data.length != 0) {
                final TaskExecutor exec = executor;
                final boolean isHeartbeat = false;
                final Request req = pending.request;
                final File target = createFile();

                // Runs when the file write finishes. Only a successful write is enqueued, and
                // either way the task completes with code 1.
                CacheStore.Token storeToken = new CacheStore.Token() {
                    @Override
                    public void onStored(File file, boolean success, Exception error) {
                        if (success) {
                            enqueue(new PendingEntry(file));
                        }
                        onTaskComplete(pending, success, error, 1);
                    }
                };

                if (exec != null) {
                    CacheStore.Task task = new CacheStore.Task(target, pending.data, storeToken);
                    task.execute(req, isHeartbeat);
                } else {
                    throw new NullPointerException();
                }
            } else {
                onTaskComplete(pending, false, new IllegalArgumentException(), 0);
            }
        } catch (AbortSignal abort) {
            onTaskComplete(pending, false, abort, 0);
        } catch (Exception e) {
            onTaskComplete(pending, false, e, 1);
        }
    }

    @VisibleForTesting
    public void advance() {
        // For example, with [A, B], A is removed and B starts. With [A] alone the list empties,
        // next stays null, and a draining queue finishes through drain(false).
        PendingUpload next = null;
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                pendingTasks.remove(0);
            }
            if (!pendingTasks.isEmpty()) {
                next = pendingTasks.get(0);
            }
        }
        if (next != null) {
            startTask(next);
        } else {
            if (state == STATE_DRAINING) {
                drain(false);
            }
        }
    }

    @VisibleForTesting
    public void onTaskComplete(PendingUpload pending, boolean success, Exception error, int errorCode) {
        if (pending.removeOnComplete) {
            TaskLog.remove(pending.request);
        }
        if (pending.holder != null) {
            EventStore.PendingTask task = (EventStore.PendingTask) pending.holder;
            if (task.handler != null) {
                task.handler.onComplete(task.bytes, success, error, errorCode);
            }
        }
        advance();
    }

    /**
     * The name is the prefix, then the current time in milliseconds, then the suffix; for example,
     * prefix "ev_", suffix ".dat" and time 1234 give "ev_1234.dat" in settings.directory.
     */
    public File createFile() {
        return new File(settings.directory, settings.prefix
                + System.currentTimeMillis()
                + settings.suffix);
    }
}
