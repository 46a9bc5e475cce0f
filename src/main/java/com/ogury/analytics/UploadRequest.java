/*
 * Carries only a Request executor; UploadQueueFactory passes it the shared transport pool.
 */
package com.ogury.analytics;

/**
 * The executor an upload's HTTP request runs on.
 */
public class UploadRequest {
    public Request executor;

    public UploadRequest(Request executor) {
        this.executor = executor;
    }
}
