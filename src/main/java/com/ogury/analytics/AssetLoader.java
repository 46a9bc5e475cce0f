/*
 * Background icon loading for NotificationPoster, built on BaseAsyncTask.
 */
package com.ogury.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a drawable in the background and hands the bitmap to the poster on the main looper.
 */
public class AssetLoader {
    public static void loadIcon(final Context context, final int drawable, Request request, boolean flag,
                                final NotificationPoster poster) {
        try {
            new BaseAsyncTask<Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    // decodeResource returns null when the resource cannot be decoded, and that
                    // null is still passed to onIconLoaded.
                    return BitmapFactory.decodeResource(context.getResources(), drawable);
                }

                @Override
                public void onPostExecute(Bitmap icon) {
                    poster.onIconLoaded(icon);
                }
            }.execute(request, flag);
        } catch (AbortSignal e) {
            // When the executor refuses the task, the error is only logged with code 0 and no
            // notification is posted.
            ErrorLogger.log(e, 0);
        }
    }
}
