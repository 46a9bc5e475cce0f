/*
 * Central error sink and main-looper access for the library.
 */
package com.ogury.analytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Reports the library's own errors to the log.
 */
public class ErrorLogger {
    private static final String TAG = "Ogury.Analytics";

    /**
     * Handler on the main looper, where reports and shutdown run.
     */
    public static Handler getHandler() {
        // Each call makes a new Handler, but they all post to the same main looper.
        return new Handler(Looper.getMainLooper());
    }

    public static void log(Exception error, int errorCode) {
        // The code goes into the message, for example "error 1", logged together with the
        // exception's stack trace.
        Log.e(TAG, "error " + errorCode, error);
    }
}
