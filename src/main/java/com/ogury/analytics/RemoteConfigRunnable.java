/*
 * Runs a ConfigManager sync that starts from the storage's current remote config. When the
 * listener reports a loaded config, it replaces the storage's config and writes the config's
 * VersionedPayload JSON to the config file.
 */
package com.ogury.analytics;

import android.content.Context;

import java.io.IOException;

/**
 * Syncs the storage's config with the config server; the answer becomes the storage's config
 * and is saved to the config file.
 */
public class RemoteConfigRunnable implements Runnable {
    public Context context;
    public AnalyticsStorage storage;

    public RemoteConfigRunnable(Context context, AnalyticsStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    @Override
    public void run() {
        new ConfigManager(context, storage.remoteConfig, new ConfigManager.ConfigListener() {
            @Override
            public void onConfigLoaded(RemoteConfig config) {
                // The new config is assigned before the write. A failed write therefore leaves it
                // in memory but not on disk, and the IOException is only logged.
                storage.remoteConfig = config;
                try {
                    CacheStore.writeFile(storage.getConfigFile(),
                            new VersionedPayload(context).toJson(config).toString().getBytes());
                } catch (IOException e) {
                    ErrorLogger.log(e, 1);
                }
            }
        }).sync();
    }
}
