/*
 * Sends an HTTP POST built from an OutputSpec and reports the outcome through ResponseCallback.
 * send wraps post in a BaseAsyncTask, so the network work runs on the output's request executor
 * and the callback runs on the main looper. post itself blocks, so it must be called off the main
 * thread.
 */
package com.ogury.analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an OutputSpec over HTTP with the API key in the X-Api-Key header.
 */
public class ApiRequester {
    public static final String API_KEY_HEADER = "X-Api-Key";

    /**
     * Receives each send outcome on the main looper, except a scheduling failure, which is
     * reported at once on the caller's thread.
     */
    public interface ResponseCallback {
        void onSuccess(OutputSpec output, UploadResult result);

        void onError(OutputSpec output, Exception error, int errorCode);
    }

    /**
     * Runs the post on the output's request executor and answers on the main looper: any status
     * goes to onSuccess, a failed connection to onError with 1, and a post that cannot be
     * scheduled to onError with 0 at once.
     */
    public static void send(final String apiKey, boolean flag, final OutputSpec output, final ResponseCallback callback) {
        try {
            new BaseAsyncTask<Void, Object>() {
                @Override
                public Object doInBackground(Void... params) {
                    try {
                        return post(apiKey, output);
                    } catch (IOException e) {
                        // The IOException is returned rather than thrown, so onPostExecute can
                        // tell it apart from an UploadResult by its type.
                        return e;
                    }
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof UploadResult) {
                        callback.onSuccess(output, (UploadResult) result);
                    } else {
                        callback.onError(output, (Exception) result, 1);
                    }
                }
            }.execute(output.request.executor, flag);
        } catch (AbortSignal e) {
            callback.onError(output, e, 0);
        }
    }

    public static UploadResult post(String apiKey, OutputSpec output) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(output.url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", output.contentType);
            connection.setRequestProperty(API_KEY_HEADER, apiKey);
            // Both streams are closed after copying, so the OutputSpec's body is used up and
            // cannot be sent a second time.
            try (InputStream in = output.body; OutputStream out = connection.getOutputStream()) {
                CacheStore.copy(in, out);
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; the result then carries an empty array.
            InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (answer != null) {
                try (InputStream in = answer) {
                    CacheStore.copy(in, body);
                }
            }
            return new UploadResult(status, body.toByteArray());
        } finally {
            // Runs even when writing or reading fails, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
