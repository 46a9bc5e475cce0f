/*
 * Name and file of the saved entries, kept apart from StorageConfig's event files.
 */
package com.ogury.analytics;

/**
 * Where the Dispatcher's store saves its entries.
 */
public class StoreConstants {
    public static final String NAME = "ogury_store";
    public static final String FILE = "entries.json";
}
