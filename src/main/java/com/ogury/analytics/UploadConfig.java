/*
 * Holds the upload endpoint and API key. A null API key makes the uploader constructor throw
 * ConfigException.
 */
package com.ogury.analytics;

/**
 * Where and with which API key the Dispatcher's uploads are posted.
 */
public class UploadConfig {
    public String endpoint;
    public String apiKey;

    public UploadConfig(String endpoint, String apiKey) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
