/*
 * Logs a failed upload or store with its error code, then always calls onTaskDone. The
 * Dispatcher's slot is therefore released on success and on failure alike.
 */
package com.ogury.analytics;

/**
 * Releases the Dispatcher's slot once an event is uploaded or stored.
 */
public class StoreCallback implements AbstractUploader.Callback {
    public Dispatcher dispatcher;

    public StoreCallback(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onComplete(byte[] data, boolean success, Exception error, int errorCode) {
        if (!success) {
            ErrorLogger.log(error, errorCode);
        }
        dispatcher.onTaskDone();
    }
}
