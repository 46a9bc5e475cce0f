/*
 * Names the SharedPreferences file, the data files and the preference keys used by
 * AnalyticsStorage. Changing any value leaves data saved under the old name unread.
 */
package com.ogury.analytics;

/**
 * Preference name, file names and preference keys of AnalyticsStorage.
 */
public class StorageKeys {
    public static final String PREFS_NAME = "ogury_analytics";
    public static final String EVENTS_FILE = "ogury_events";
    public static final String SESSION_FILE = "ogury_session";
    public static final String USER_FILE = "ogury_user";
    public static final String CONFIG_FILE = "ogury_config";
    public static final String CACHE_FILE = "ogury_cache";
    /**
     * The keys from here on are entries inside the PREFS_NAME preferences, not file names.
     */
    public static final String USER_ID = "user_id";
    public static final String CUSTOM_ID = "custom_id";
    public static final String OPT_IN = "opt_in";
    public static final String UPLOAD_TIME = "upload_time";
    public static final String SESSION_START = "session_start";
    public static final String LAST_SEEN = "last_seen";
}
