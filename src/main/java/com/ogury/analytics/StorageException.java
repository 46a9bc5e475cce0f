/*
 * Checked exception that wraps the cause of a storage failure.
 */
package com.ogury.analytics;

public class StorageException extends Exception {
    public StorageException(Throwable cause) {
        super(cause);
    }
}
