/*
 * Wraps the file one stored event was written to and serves as a key of EventStore's entries; it
 * has no equals or hashCode, so two entries for the same file are separate keys.
 */
package com.ogury.analytics;

import java.io.File;

/**
 * A stored event's file.
 */
public class PendingEntry {
    public File file;

    public PendingEntry(File file) {
        this.file = file;
    }
}
