/*
 * Callback object for FileCopyTask, keeping the EventUploader it hands the moved events to.
 */
package com.ogury.analytics;

/**
 * Sends the events once FileCopyTask has moved them.
 */
public class MigrationCallback implements FileCopyTask.Callback {
    public EventUploader uploader;

    public MigrationCallback(EventUploader uploader) {
        this.uploader = uploader;
    }
}
