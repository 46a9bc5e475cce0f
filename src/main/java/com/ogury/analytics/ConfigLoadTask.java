/*
 * Background half of loading a saved config; ConfigLoadCallback receives the outcome.
 */
package com.ogury.analytics;

import org.json.JSONObject;

import java.io.File;

/**
 * Reads the saved config file; a missing, broken or invalid file gives null.
 */
public class ConfigLoadTask extends BaseAsyncTask<Void, RemoteConfig> {
    public File file;
    public ConfigLoadCallback callback;

    public ConfigLoadTask(File file, ConfigLoadCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public RemoteConfig doInBackground(Void... params) {
        try {
            // The bytes are decoded with the platform's default charset, then parsed and converted
            // by VersionedPayload using the storage's context.
            JSONObject json = new JSONObject(new String(CacheStore.readFile(file)));
            return new VersionedPayload(callback.storage.context).fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(RemoteConfig config) {
        callback.onLoaded(config);
    }
}
