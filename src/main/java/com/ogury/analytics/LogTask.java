/*
 * Runs log formatting on a background executor, following BaseAsyncTask's flow with nothing left
 * to do on the main looper.
 */
package com.ogury.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Writes a string resource, formatted with its arguments, to the log at the given level.
 */
public class LogTask extends BaseAsyncTask<Void, Void> {
    private static final String TAG = "Ogury.Analytics";

    public Context context;
    public int level;
    public int stringRes;
    public Object[] args;
    public Callback callback;

    public LogTask(Context context, int level, int stringRes, Object[] args, Callback callback) {
        this.context = context;
        this.level = level;
        this.stringRes = stringRes;
        this.args = args;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... params) {
        // level goes to Log.println unchanged, so it must be one of Log's priority constants such
        // as Log.INFO; args fill the string resource's format specifiers.
        Log.println(level, TAG, context.getString(stringRes, args));
        return null;
    }

    public interface Callback {
    }
}
