/*
 * Main-looper end of ConfigLoadTask.
 */
package com.ogury.analytics;

/**
 * Makes a loaded config the storage's and tells its listener.
 */
public class ConfigLoadCallback {
    public AnalyticsStorage storage;

    public ConfigLoadCallback(AnalyticsStorage storage) {
        this.storage = storage;
    }

    public void onLoaded(RemoteConfig config) {
        // Set before notifying, so the listener finds the storage already updated; a null from a
        // failed load is stored too.
        storage.remoteConfig = config;
        storage.notifyListener(config);
    }
}
