/*
 * A minimal background task: the caller's thread only submits the work, the executor thread
 * computes the result, and the main looper delivers it.
 */
package com.ogury.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on an executor, then onPostExecute with its result on the main looper.
 */
public abstract class BaseAsyncTask<Params, Result> {

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    /**
     * The flag is passed by every caller and changes nothing here. A null, shut down or full
     * executor gives AbortSignal.
     */
    @SafeVarargs
    public final void execute(Request executor, boolean flag, final Params... params) {
        // The Handler is made before submission and is bound to the main looper, whatever thread
        // calls execute.
        final Handler main = new Handler(Looper.getMainLooper());
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Result result = doInBackground(params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            // Any RuntimeException from submission, such as a rejection, becomes AbortSignal.
            // Exceptions thrown inside doInBackground are not caught here, and onPostExecute then
            // never runs.
            throw new AbortSignal(e);
        }
    }
}
