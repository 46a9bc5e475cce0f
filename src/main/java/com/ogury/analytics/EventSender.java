/*
 * Background step that turns an Event into bytes. The task passes itself to the callback as a
 * PayloadTask, so the receiver can tell which sender produced the payload.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Turns an event into its JSON payload in the background and hands the bytes to the callback on
 * the main looper.
 */
public class EventSender extends BaseAsyncTask<Void, byte[]> implements PayloadTask {
    public Event event;
    public Callback callback;

    public interface Callback {
        void onData(PayloadTask sender, byte[] payload);
    }

    public EventSender(Context context, Event event, Callback callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public byte[] doInBackground(Void... params) {
        try {
            // Produces a compact UTF-8 JSON object with the keys name, time and partner, for
            // example time 1000 and partner 3 alongside the name. A null name drops its key.
            return new JSONObject()
                    .put("name", event.name)
                    .put("time", event.time)
                    .put("partner", event.partnerId)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // JSONException comes only from a null key or a non-finite number, and none of these
            // values produces one, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onPostExecute(byte[] payload) {
        callback.onData(this, payload);
    }
}
