/*
 * Blocking file helpers for the caches, plus two ways to run them off the caller's thread: Task
 * writes a byte array and reports through a Token on the main looper, and readAsync submits a read
 * to an executor. copy is the shared stream pump used by the read, write and copy helpers and by
 * ApiRequester.
 */
package com.ogury.analytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations of the library's caches.
 */
public class CacheStore {

    /**
     * Told on the main looper whether a Task wrote its file.
     */
    public interface Token {
        void onStored(File file, boolean success, Exception error);
    }

    public interface ReadCallback {
    }

    /**
     * Writes its data to its file in the background, then reports to its token.
     */
    public static class Task extends BaseAsyncTask<Void, Exception> {
        public File file;
        public byte[] data;
        public Token token;

        public Task(File file, byte[] data, Token token) {
            this.file = file;
            this.data = data;
            this.token = token;
        }

        @Override
        public Exception doInBackground(Void... params) {
            try {
                writeFile(file, data);
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Exception error) {
            // A null error means the write succeeded, so success and error always agree.
            token.onStored(file, error == null, error);
        }
    }

    /**
     * Reads the file on the executor; StorageException when the read cannot be scheduled.
     */
    public static void readAsync(Request executor, boolean flag, final File file, ReadCallback callback)
            throws StorageException {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        readFile(file);
                    } catch (IOException e) {
                        // A failed read is logged with code 1 on the executor thread.
                        ErrorLogger.log(e, 1);
                    }
                }
            });
        } catch (RuntimeException e) {
            // Only submission failures reach the caller, as the checked StorageException.
            throw new StorageException(e);
        }
    }

    // A missing file gives FileNotFoundException.
    public static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // Creates any missing parent directories first; the result of mkdirs is not checked, so a
        // failure shows up as the FileOutputStream's exception.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so the write replaces earlier content
        // rather than appending to it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read signals end of stream. Neither stream is closed
        // here, so callers must close them.
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean deleteFile(File file) {
        // A null file gives false instead of an exception; false also covers a file that could not
        // be deleted or did not exist.
        return file != null && file.delete();
    }
}
