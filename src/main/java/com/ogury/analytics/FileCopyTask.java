package com.ogury.analytics;

import android.content.Context;

import java.io.File;

/**
 * Asynchronous task copying files to their destination, then deleting the sources.
 */
public class FileCopyTask extends BaseAsyncTask {
    public Callback callback;

    public FileCopyTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Object result) {
        // Any non-null callback must be a MigrationCallback, or this cast throws
        // ClassCastException.
        if (callback != null) {
            ((MigrationCallback) callback).uploader.sendEvents();
        }
    }

    /**
     * Describes a file copy (source - destination)
     */
    public static class FileCopy {
        public File source;
        public File destination;

        public FileCopy(File source, File destination) {
            this.source = source;
            this.destination = destination;
        }
    }

    /**
     * Notified when the copy is done
     */
    public interface Callback {
    }

    @Override
    public Object doInBackground(Object[] params) {
        // A null params array copies nothing; the task always returns null.
        FileCopy[] files = (FileCopy[]) params;
        if (files != null) {
            for (FileCopy file : files) {
                // Stops at the first incomplete entry
                if (file.source == null || file.destination == null) {
                    // Later entries are not processed either, even if they are complete.
                    break;
                }
                try {
                    CacheStore.copyFile(file.source, file.destination);
                    // The source is deleted only once it is copied.
                    CacheStore.deleteFile(file.source);
                } catch (Exception e) {
                    // Silent exception: the source stays for the next try.
                }
            }
        }
        return null;
    }
}
