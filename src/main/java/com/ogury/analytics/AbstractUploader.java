/*
 * Sends a byte payload to the configured endpoint through ApiRequester and reports each outcome to
 * a Callback, while pendingCount tracks uploads in flight. upload increments the counter first and
 * decrements it on every exit path (both early failures and both response callbacks) before
 * calling complete. That way notifyIfIdle sees only the other uploads still running, and it tells
 * the owner's queue once none remain. markStarted and releaseListener bracket a request for the
 * optional UploadState listener, and handleFailure records a failed entry in an EventStore.
 */
package com.ogury.analytics;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base handler for all upload operations.
 */
public abstract class AbstractUploader {
    public Context context;
    public UploadConfig config;
    /**
     * Cast to SessionHolder when notifying; while it is null, no finished-uploads notice is sent.
     */
    public Ticket owner;
    public AtomicInteger pendingCount;
    public UploadState listener;

    public interface Ticket {
    }

    public interface Token {
    }

    public AbstractUploader(Context ctx, UploadConfig config) throws ConfigException {
        this(ctx, config, null);
    }

    /**
     * ctx and state may be null; a null config or a config without an API key is rejected with
     * ConfigException.
     */
    public AbstractUploader(Context ctx, UploadConfig config, UploadState state)
            throws ConfigException {
        if (config == null) {
            throw new ConfigException();
        }
        if (config.getApiKey() == null) {
            throw new ConfigException();
        }
        this.context = ctx;
        this.config = config;
        this.listener = state;
        this.pendingCount = new AtomicInteger(0);
    }

    public static void releaseListener(AbstractUploader uploader) {
        if (uploader.listener != null) {
            uploader.listener.release();
        }
    }

    public abstract UploadRequest createRequest(Context ctx, UploadConfig config);

    public abstract boolean isSuccess(int code);

    public interface Callback {
        void onComplete(byte[] data, boolean success, Exception error, int errorCode);
    }

    public void upload(final byte[] payload, final Callback callback) {
        pendingCount.incrementAndGet();

        // A missing or empty endpoint, or no network, fails at once with UploadError and code 0,
        // without contacting ApiRequester.
        if (config.endpoint == null || config.endpoint.isEmpty()) {
            pendingCount.decrementAndGet();
            complete(callback, payload, false, new UploadError(), 0);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            pendingCount.decrementAndGet();
            complete(callback, payload, false, new UploadError(), 0);
            return;
        }

        // Called only after both checks pass, so markStarted is matched by the releaseListener
        // call in each response callback.
        markStarted();

        OutputSpec output = new OutputSpec(
                config.endpoint,
                OutputSpec.CONTENT_TYPE,
                createRequest(context, config),
                new ByteArrayInputStream(payload));

        ApiRequester.send(config.apiKey, false, output, new ApiRequester.ResponseCallback() {
            @Override
            public void onSuccess(OutputSpec o, UploadResult result) {
                pendingCount.decrementAndGet();
                releaseListener(AbstractUploader.this);

                // The subclass decides which codes count as success. A rejected code becomes the
                // UploadError message, so a rejected 503 gives UploadError("503").
                if (isSuccess(result.statusCode)) {
                    complete(callback, payload, true, null, 0);
                } else {
                    complete(callback, payload, false, new UploadError(String.valueOf(result.statusCode)), 0);
                }
            }

            @Override
            public void onError(OutputSpec o, Exception error, int errorCode) {
                pendingCount.decrementAndGet();
                releaseListener(AbstractUploader.this);
                complete(callback, payload, false, error, errorCode);
            }
        });
    }

    public boolean hasPending() {
        return pendingCount.get() > 0;
    }

    /**
     * For example, with two uploads in flight, the first completion takes the count from 2 to 1
     * and returns here. The second takes it to 0, and the owner's queue is told.
     */
    public final void notifyIfIdle() {
        if (owner == null || hasPending()) {
            return;
        }
        ((SessionHolder) owner).queue.onUploadsFinished();
    }

    public final void handleFailure(Token token, PendingEntry pendingEntry, Exception ex, int errorCode) {
        if (token != null) {
            StoreHandle storeHandle = (StoreHandle) token;
            EventStore store = storeHandle.store;

            // FileNotFoundException removes the entry outright. Any other error moves an uploading
            // entry to failed, which enqueue retries once the entry is ready. Either way the store
            // is persisted, and a null token skips the store but still checks for idleness.
            if (ex instanceof FileNotFoundException) {
                store.entries.remove(pendingEntry);
            } else {
                StoreEntry entry = store.entries.get(pendingEntry);
                // an entry still in state 1 (uploading) is moved to state 3 (failed)
                if (entry != null && entry.state == 1) {
                    entry.state = 3;
                }
            }
            store.persist();
        }
        notifyIfIdle();
    }

    public final void complete(Callback callback, byte[] payload, boolean success, Exception error, int errorCode) {
        if (callback != null) {
            callback.onComplete(payload, success, error, errorCode);
        }
        notifyIfIdle();
    }

    public final void markStarted() {
        if (listener != null) {
            listener.count++;
            // The icon load starts only when the slot's state is 1 and this call made the
            // listener's count exactly 1, so later starts only add to the count.
            if (!(listener.slot.state == 1)) {
                return;
            }
            if (!(listener.count == 1)) {
                return;
            }
            AssetLoader.loadIcon(listener.context, listener.slot.version, listener.slot.request, false,
                    new NotificationPoster(listener));
        }
    }
}
