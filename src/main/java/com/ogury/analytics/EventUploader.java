/*
 * Process-wide uploader for the events file. getInstance hands out one shared instance, and flush
 * or sendEvents post the file from AnalyticsStorage to the config's endpoint through ApiRequester.
 * storage and executors must be set before sending, and every failure is logged and returns state
 * to idle.
 */
package com.ogury.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the cached events file to the remote config's endpoint. state is 0 while idle and 1
 * while an upload is active.
 */
public class EventUploader {
    public static EventUploader sInstance;

    public Context context;
    /**
     * Atomic so other threads can read it safely through isActive.
     */
    public AtomicInteger state = new AtomicInteger(0);
    public UploadListener listener;
    public AnalyticsStorage storage;
    public boolean force;
    public UploadExecutors executors;

    public interface UploadListener {
    }

    public EventUploader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls cannot create two instances. The first caller's context is
     * kept, and later contexts are ignored.
     */
    public static synchronized EventUploader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventUploader(context);
        }
        return sInstance;
    }

    public boolean isActive() {
        return state.get() == 1;
    }

    /**
     * Posts the events file with the config's API key; a 2xx answer deletes it. The uploader is
     * idle again once the answer or an error comes.
     */
    public void sendEvents() {
        try {
            final RemoteConfig config = storage.remoteConfig;
            final File events = storage.getEventsFile();
            // Opening the file here throws FileNotFoundException when no events are cached, and
            // the catch turns that into onError.
            OutputSpec output = new OutputSpec(config.endpointUrl, OutputSpec.CONTENT_TYPE,
                    new UploadRequest(executors.fileExecutor), new FileInputStream(events));
            ApiRequester.send(config.apiKey, false, output, new ApiRequester.ResponseCallback() {
                @Override
                public void onSuccess(OutputSpec o, UploadResult result) {
                    // Integer division maps 200 to 299 to 2; any other status, such as 404, keeps
                    // the file for a later send.
                    if (result.statusCode / 100 == 2) {
                        CacheStore.deleteFile(events);
                    }
                    // The state returns to idle for any status, whether the send succeeded or not.
                    state.set(0);
                }

                @Override
                public void onError(OutputSpec o, Exception error, int errorCode) {
                    EventUploader.this.onError(error);
                }
            });
        } catch (Exception e) {
            onError(e);
        }
    }

    public void onError(Exception error) {
        ErrorLogger.log(error, 1);
        state.set(0);
    }

    public void flush(int priority) {
        try {
            // A priority outside 0 to 100 fails the check, so nothing is sent and the error is
            // logged; within that range the value has no other effect.
            Assertions.check(ExecutorUtils.validatePriority(priority));
            sendEvents();
        } catch (Exception e) {
            onError(e);
        }
    }
}
