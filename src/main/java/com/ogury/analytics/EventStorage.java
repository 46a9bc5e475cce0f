/*
 * Persists EventStore's entry map as one JSON array file and rebuilds the map from it. Each row is
 * [file path, state, attempts]; for example [["f1",1,0]] holds one entry in state 1 with no
 * attempts yet.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves the store's entries (file, state, attempts) as JSON in files/name/fileName.
 */
public class EventStorage {
    public File file;

    public EventStorage(Context context, String name, String fileName, long createdAt) {
        // The file sits in the app's private files directory, inside a folder named after the
        // store.
        this.file = new File(new File(context.getFilesDir(), name), fileName);
    }

    public void save(Map<PendingEntry, StoreEntry> entries) throws IOException {
        JSONArray array = new JSONArray();
        for (Map.Entry<PendingEntry, StoreEntry> entry : entries.entrySet()) {
            array.put(new JSONArray().put(entry.getKey().file.getPath())
                    .put(entry.getValue().state).put(entry.getValue().attempts));
        }
        // The whole array is rewritten on every save and replaces the previous file; the bytes use
        // the platform's default charset, which matches load.
        CacheStore.writeFile(file, array.toString().getBytes());
    }

    /**
     * Nothing saved yet gives no entries.
     */
    public Map<PendingEntry, StoreEntry> load() throws IOException, JSONException {
        // A LinkedHashMap keeps the file's order, so entries come back in the order they were
        // saved.
        Map<PendingEntry, StoreEntry> entries = new LinkedHashMap<>();
        if (file.exists()) {
            JSONArray array = new JSONArray(new String(CacheStore.readFile(file)));
            for (int i = 0; i < array.length(); i++) {
                JSONArray entry = array.getJSONArray(i);
                // Keys are new PendingEntry objects built from the path alone. A row that is
                // missing a field throws JSONException.
                entries.put(new PendingEntry(new File(entry.getString(0))),
                        new StoreEntry(entry.getInt(1), entry.getInt(2)));
            }
        }
        return entries;
    }
}
