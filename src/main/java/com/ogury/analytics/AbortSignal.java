/*
 * Unchecked wrapper that BaseAsyncTask.execute throws when its executor refuses a task.
 */
package com.ogury.analytics;

/**
 * Thrown when a task cannot be scheduled on its executor.
 */
public class AbortSignal extends RuntimeException {
    public AbortSignal(Throwable cause) {
        super(cause);
    }
}
