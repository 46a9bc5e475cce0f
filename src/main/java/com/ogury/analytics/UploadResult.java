/*
 * Holds an HTTP status code and the response body as raw bytes.
 */
package com.ogury.analytics;

public class UploadResult {
    public int statusCode;
    public byte[] body;

    public UploadResult(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
