/*
 * Holds the settings of one event store; its fields are public and set only by the constructor.
 */
package com.ogury.analytics;

import java.io.File;

/**
 * Where the Dispatcher's store writes its event files (directory/prefix + millis + suffix), and
 * whether it saves its entries at every new one.
 */
public class StorageConfig {
    /**
     * name plays no part in event file names: the test's store named store still writes ev_ files.
     */
    public String name;
    public File directory;
    public String prefix;
    public String suffix;
    public boolean autoFlush;

    public StorageConfig(String name, File directory, String prefix, String suffix, boolean autoFlush) {
        this.name = name;
        this.directory = directory;
        this.prefix = prefix;
        this.suffix = suffix;
        this.autoFlush = autoFlush;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }
}
