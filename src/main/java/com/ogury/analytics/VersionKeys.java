/*
 * Preference keys for a stored version and a stored flag.
 */
package com.ogury.analytics;

public class VersionKeys {
    public static final String STORED_VERSION = "stored_version";
    public static final String STORED_FLAG = "stored_flag";
}
