/*
 * Feeds payloads to ApiRequester, one POST each, and reports every outcome to the
 * UploadResultHandler.
 */
package com.ogury.analytics;

import android.content.Context;

import java.io.ByteArrayInputStream;

/**
 * Posts encoded config payloads to the manager's config endpoint with its API key.
 */
public class ConfigUploader {
    public UploadResultHandler handler;

    public ConfigUploader(Context context, UploadResultHandler handler) {
        this.handler = handler;
    }

    public void upload(Request transport, boolean flag, byte[]... payloads) throws UploadException {
        RemoteConfig config = handler.manager.config;
        // A null or empty endpoint rejects the whole call before any payload is sent.
        if (config.endpointUrl == null || config.endpointUrl.isEmpty()) {
            throw new UploadException();
        }
        // Each payload gets its own OutputSpec and UploadRequest on transport, so the sends are
        // independent; passing zero payloads sends nothing.
        for (byte[] payload : payloads) {
            ApiRequester.send(config.apiKey, flag, new OutputSpec(config.endpointUrl, OutputSpec.CONTENT_TYPE,
                    new UploadRequest(transport), new ByteArrayInputStream(payload)), handler);
        }
    }
}
