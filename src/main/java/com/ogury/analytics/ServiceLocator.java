/*
 * Lazily creates one shared instance holding three TaskExecutors. Each is a single-thread Request,
 * so work on one pool runs in order and apart from the other two.
 */
package com.ogury.analytics;

/**
 * Holds the executors shared by the library.
 */
public class ServiceLocator {
    public static ServiceLocator sInstance;

    public TaskExecutor primaryPool = new TaskExecutor();
    public TaskExecutor secondaryPool = new TaskExecutor();
    public TaskExecutor tertiaryPool = new TaskExecutor();

    /**
     * Synchronized so that first calls made at the same time create only one instance.
     */
    public static synchronized ServiceLocator getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceLocator();
        }
        return sInstance;
    }

    public TaskExecutor getPrimaryExecutor() {
        return primaryPool;
    }

    public TaskExecutor getSecondaryExecutor() {
        return secondaryPool;
    }

    /**
     * Network requests run here.
     */
    public TaskExecutor getTransport() {
        return tertiaryPool;
    }
}
