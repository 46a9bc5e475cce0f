/*
 * Adapts a SafeRunnable to Runnable so it can be handed to an executor.
 */
package com.ogury.analytics;

/**
 * Runs a SafeRunnable, logging what it throws instead of letting it escape.
 */
public class SafeRunnableWrapper implements Runnable {
    public SafeRunnable task;

    public SafeRunnableWrapper(SafeRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Only Exception is caught; an Error still ends the run on the executor's thread.
        try {
            task.runSafely();
        } catch (Exception e) {
            ErrorLogger.log(e, 1);
        }
    }
}
