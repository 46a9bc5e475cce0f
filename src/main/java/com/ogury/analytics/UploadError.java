/*
 * Checked exception for a failed upload; for a bad status, its message is the status code.
 */
package com.ogury.analytics;

public class UploadError extends Exception {
    public UploadError() {
    }

    public UploadError(String message) {
        super(message);
    }
}
