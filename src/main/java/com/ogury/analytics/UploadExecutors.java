/*
 * Points fileExecutor at the shared secondary pool when each instance is created.
 */
package com.ogury.analytics;

public class UploadExecutors {
    public TaskExecutor fileExecutor = ServiceLocator.getInstance().getSecondaryExecutor();
}
