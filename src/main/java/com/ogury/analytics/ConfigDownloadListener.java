/*
 * Links ConfigDownloadTask's download callback back to the ConfigManager that owns the sync.
 */
package com.ogury.analytics;

public class ConfigDownloadListener implements ConfigDownloadTask.DownloadCallback {
    public ConfigManager manager;

    public ConfigDownloadListener(ConfigManager manager) {
        this.manager = manager;
    }
}
