/*
 * Keeps a process-wide Dispatcher that turns tracked events into payloads and routes them by
 * partner type, either to the uploader or to the persistent event store. track forwards events to
 * the running instance or buffers them in the static pendingEvents list. init replays that list
 * after it builds the instance, marks it running and loads the store. activeCount counts
 * dispatches in flight: stop only moves to STATE_STOPPING while any remain, and when onTaskDone
 * brings the count to zero in that state, stop runs again, drains the store and finally sets
 * STATE_STOPPED.
 */
package com.ogury.analytics;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

import lombok.SneakyThrows;

public class Dispatcher {

    public Context context;
    public DispatcherSettings settings;
    public EventStore.Done listener;
    public EventStore queue;
    public EventStorage storage;
    public AbstractUploader uploader;

    public static Dispatcher instance = null;

    /**
     * Starts at the int default 0, which is STATE_STOPPED.
     */
    public int state;
    public int activeCount;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPING = 2;

    public static final String storeName = StoreConstants.NAME;
    public static final String storeFile = StoreConstants.FILE;
    public static LinkedList<Event> pendingEvents = null;

    @SneakyThrows
    public static void init(
            Context context,
            DispatcherSettings dispatcherSettings,
            StorageConfig storageConfig,
            UploadConfig uploadConfig) {

        // A second init while running changes nothing; in any other state a fresh instance
        // replaces the old one.
        if (Dispatcher.isRunning()) {
            return;
        }
        Dispatcher dispatcher = new Dispatcher(
                context,
                dispatcherSettings,
                storageConfig,
                uploadConfig
        );

        Dispatcher.instance = dispatcher;

        try {
            // A new instance is always stopped here, so this branch runs. A failed load sets it
            // back to stopped and is wrapped in InitException, which @SneakyThrows lets escape
            // undeclared.
            if (instance.state == STATE_STOPPED) {
                instance.state = STATE_RUNNING;
                instance.activeCount = 0;
                instance.queue.load();
            }
        } catch (Exception e) {
            instance.state = STATE_STOPPED;
            throw new InitException(e);
        }

        // Buffered events are replayed in the order they were tracked, then the list is emptied
        // but kept.
        if (Dispatcher.pendingEvents != null) {
            for (Event pending : Dispatcher.pendingEvents) {
                Dispatcher.instance.dispatch(pending);
            }
            Dispatcher.clearPending();
        }
    }

    public static void track(TrackEvent event) {
        if (event == null) {
            return;
        }
        // The timestamp is taken when track is called, so a buffered event keeps its original time
        // when it is replayed later.
        Event internal = new Event(
                System.currentTimeMillis(),
                event.name,
                event.partnerId);

        if (Dispatcher.isRunning()) {
            Dispatcher.instance.dispatch(internal);
        } else {
            if (Dispatcher.pendingEvents == null) {
                Dispatcher.pendingEvents = new LinkedList<Event>();
            }
            Dispatcher.pendingEvents.add(internal);
        }
    }

    public static void clearPending() {
        if (Dispatcher.pendingEvents != null) {
            Dispatcher.pendingEvents.clear();
        }
    }

    public static boolean isRunning() {
        return (Dispatcher.instance != null
                && Dispatcher.instance.state == STATE_RUNNING);
    }

    /**
     * True with no instance or a fully stopped one; a stopping instance counts as not ready.
     */
    public static boolean isReady() {
        return (Dispatcher.instance == null
                || Dispatcher.instance.state == STATE_STOPPED);
    }

    public Dispatcher(
            Context context,
            DispatcherSettings dispatcherSettings,
            StorageConfig storageConfig,
            UploadConfig uploadConfig) throws InitException {

        // A null endpoint or partner list fails before anything is built. Failures while building
        // the storage, uploader or store are wrapped in InitException as well.
        if (dispatcherSettings.getEndpoint() == null) {
            throw new InitException();
        }
        if (dispatcherSettings.getPartnerList() == null) {
            throw new InitException();
        }

        this.context = context;

        try {
            this.settings = dispatcherSettings;
            this.storage = new EventStorage(context, storeName, storeFile, 0L);
            this.uploader = new UploadQueueFactory(context, uploadConfig);
            this.queue = new PersistentEventStore(this.context, storageConfig, this.storage, this.uploader);
        } catch (Exception err) {
            throw new InitException(err);
        }
    }

    public void dispatch(final Event event) {
        if (state == STATE_STOPPING || state == STATE_STOPPED) {
            return;
        }
        int partnerId = event.partnerId;
        Partner found = null;
        // Takes the first partner with a matching id. An event with no matching partner is dropped
        // without touching activeCount.
        Iterator<Partner> iterator = settings.partners.iterator();
        while (true) {
            if ((iterator.hasNext())) {
                Partner candidate = iterator.next();
                if (candidate.id == partnerId) {
                    found = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        if (found == null) {
            return;
        }

        // Counted before the sender runs, so a stop from the running state is deferred instead of
        // draining at once.
        activeCount++;
        final Partner partner = found;

        try {
            new EventSender(context, event, new EventSender.Callback() {
                @Override
                public void onData(PayloadTask sender, byte[] payload) {
                    try {
                        // partner type 1 uploads directly, type 0 stores locally
                        if (partner.type == 1) {
                            uploader.upload(payload, new StoreCallback(Dispatcher.this));
                        } else {
                            // Partner types other than 0 and 1 hand the payload nowhere.
                            if (partner.type == 0) {
                                queue.store(payload, new StoreCallback(Dispatcher.this));
                            }
                        }
                    } catch (Exception failure) {
                        onTaskDone();
                    }
                }
            }).execute(settings.endpoint, false);
        } catch (AbortSignal abort) {
            // An AbortSignal undoes the count the same way onTaskDone does, then is logged with
            // code 0.
            if (--activeCount == 0) {
                if (state == STATE_STOPPING) {
                    stop();
                }
            }
            ErrorLogger.log(abort, 0);
        }
    }

    public final void stop() {
        // For example, with activeCount 2 while running, stop only marks STATE_STOPPING. Once the
        // count reaches 0, onTaskDone calls stop again, which now drains.
        if (activeCount > 0 && state != STATE_STOPPING) {
            state = STATE_STOPPING;
            return;
        }
        queue.drain(false, new EventStore.Done() {
            @Override
            public void onDone() {
                // The dispatcher reaches STATE_STOPPED only after the store reports the drain
                // done, and the listener is told after that.
                Dispatcher.this.state = STATE_STOPPED;
                if (Dispatcher.this.listener != null) {
                    Dispatcher.this.listener.onDone();
                }
            }
        });
    }

    public final void onTaskDone() {
        if (--Dispatcher.this.activeCount == 0) {
            if (Dispatcher.this.state == STATE_STOPPING) {
                stop();
            }
        }
    }
}
