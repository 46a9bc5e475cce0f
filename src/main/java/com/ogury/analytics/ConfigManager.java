/*
 * Holds the context, config and listener shared by the upload and download steps. sync is the
 * entry point, and the tasks reach this manager through the listener objects it creates.
 */
package com.ogury.analytics;

import android.content.Context;

/**
 * Syncs a config with the config server: ConfigUploadTask encodes and posts it, and the answer is
 * decoded by ConfigDownloadTask into config, then handed to the listener.
 */
public class ConfigManager {
    public Context context;
    public RemoteConfig config;
    public ConfigListener configListener;

    public interface ConfigListener {
        void onConfigLoaded(RemoteConfig config);
    }

    public ConfigManager(Context context, RemoteConfig config, ConfigListener configListener) {
        this.context = context;
        this.config = config;
        this.configListener = configListener;
    }

    public Context getContext() {
        return context;
    }

    public void sync() {
        try {
            // The upload task runs on ServiceLocator's primary executor, and its listener keeps a
            // reference back to this manager.
            new ConfigUploadTask(context, config, config.apiKey, new ConfigUploadListener(this))
                    .execute(ServiceLocator.getInstance().getPrimaryExecutor(), false);
        } catch (AbortSignal e) {
            // A refused submission is only logged with code 0, so sync never throws AbortSignal
            // and no listener is told.
            ErrorLogger.log(e, 0);
        }
    }
}
