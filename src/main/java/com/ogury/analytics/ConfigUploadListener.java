/*
 * Bridges ConfigUploadTask's upload callback back to the ConfigManager that started the sync.
 */
package com.ogury.analytics;

public class ConfigUploadListener implements ConfigUploadTask.UploadCallback {
    public ConfigManager manager;

    public ConfigUploadListener(ConfigManager manager) {
        this.manager = manager;
    }
}
