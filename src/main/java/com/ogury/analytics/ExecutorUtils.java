/*
 * Executor shutdown helper and the inclusive 0 to 100 priority range check.
 */
package com.ogury.analytics;

public class ExecutorUtils {
    public static final int MIN_PRIORITY = 0;
    public static final int MAX_PRIORITY = 100;

    public static void shutdown(TaskExecutor pool) {
        // A null pool is ignored, so shutdown can be called on a pool that was never made.
        if (pool != null) {
            pool.service.shutdown();
        }
    }

    public static boolean validatePriority(int priority) {
        return priority >= MIN_PRIORITY && priority <= MAX_PRIORITY;
    }
}
