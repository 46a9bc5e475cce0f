package com.ogury.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ogury.analytics.internal.SdkType;

import java.io.File;

/**
 * Saves configuration settings and persisted events to disk as short lived
 * files. Loads saved data to be checked in other components or to be uploaded.
 */
public class AnalyticsStorage {

    /**
     * Saved configuration settings, events, user and session
     */
    public static final String prefsName = StorageKeys.PREFS_NAME;
    public static final String eventsFileName = StorageKeys.EVENTS_FILE;
    public static final String sessionFileName = StorageKeys.SESSION_FILE;
    public static final String userFileName = StorageKeys.USER_FILE;
    public static final String configFileName = StorageKeys.CONFIG_FILE;
    public static final String cacheFileName = StorageKeys.CACHE_FILE;

    public static final String keyUserId = StorageKeys.USER_ID;
    public static final String keyCustomId = StorageKeys.CUSTOM_ID;
    public static final String keyOptIn = StorageKeys.OPT_IN;
    public static final String keyUploadTime = StorageKeys.UPLOAD_TIME;
    public static final String keySessionStart = StorageKeys.SESSION_START;
    public static final String keyLastSeen = StorageKeys.LAST_SEEN;
    public static final String keyStoredVersion = VersionKeys.STORED_VERSION;
    public static final String keyStoredFlag = VersionKeys.STORED_FLAG;

    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String userId;
    public String customId;
    public Boolean optIn;
    public Boolean cachedFlag;
    public RemoteConfig remoteConfig;
    public SdkType sdkType;
    public AnalyticsStorage.Listener listener;

    /**
     * AnalyticsStorage constructor.
     */
    public AnalyticsStorage(Context ctx) {
        context = ctx;
    }

    /**
     * Returns the sdk version name.
     *
     * @return current sdk version name
     */
    public static String getVersionName() {
        return "5.0.3";
    }

    /**
     * Returns the sdk version code.
     *
     * @return current sdk version code
     */
    public static int getVersionCode() {
        return 40032;
    }

    /**
     * Returns the stored user id or {@code null} if unknown user.
     *
     * @return user id
     */
    public String getUserId() {
        // Preferences are read again whenever the cached id is null or empty. With no stored key
        // this returns the cached field, possibly null.
        if (getPreferences().contains(keyUserId) && (userId == null || userId.isEmpty())) {
            userId = getPreferences().getString(keyUserId, "");
        }
        return userId;
    }

    /**
     * Returns the custom user id or empty string if unknown.
     *
     * @return custom user id or empty string
     */
    public String getCustomId() {
        // An absent key gives "" even if the field holds an earlier value.
        if (getPreferences().contains(keyCustomId)) {
            if (customId == null || customId.isEmpty()) {
                customId = getPreferences().getString(keyCustomId, "");
            }
            return customId;
        }
        return "";
    }

    /**
     * Returns the stored opt-in flag.
     *
     * @return stored flag, false if none is stored
     */
    public boolean isOptIn() {
        // After the first read the cached flag is returned, so later preference changes are not
        // seen. It reports false once the key is removed.
        if (getPreferences().contains(keyOptIn)) {
            if (optIn == null) {
                optIn = getPreferences().getBoolean(keyOptIn, false);
            }
            return optIn;
        }
        return false;
    }

    /**
     * Returns current integration type
     *
     * @return integration type
     */
    public int getSdkType() {
        // Built on first use and reused afterwards.
        if (sdkType == null) {
            sdkType = new SdkType(context);
        }
        return sdkType.getType();
    }

    public interface Listener {
        void onResult(RemoteConfig remoteConfig);
    }

    /**
     * Clears the remote configuration and reads the events file on the given executor.
     *
     * @param executor executor running the read
     * @param fallback fallback when a storage exception is thrown
     */
    public void execute(TaskExecutor executor, boolean isCpi, Fallback fallback) {
        try {
            // Clearing the config makes the next start() load it again instead of returning the
            // old one.
            remoteConfig = null;
            CacheStore.readAsync(executor, isCpi, getEventsFile(), new CacheStore.ReadCallback() {
            });
        } catch (StorageException exception) {
            // Any non-null fallback must be a FallbackHandler, or this cast throws
            // ClassCastException.
            if (fallback != null) {
                ((FallbackHandler) fallback).onFailure();
            }
        }
    }


    public interface Fallback {
    }

    /**
     * Returns the file where events are saved.
     *
     * @return events file
     */
    public File getEventsFile() {

        // From API 21 data goes to the no-backup directory, so it is left out of backups.
        // OguryAnalytics moves files found in the files directory here. All five file getters
        // follow this rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), eventsFileName);
        } else
            return new File(context.getFilesDir(), eventsFileName);
    }

    /**
     * Returns the file where session data are saved.
     *
     * @return session file
     */
    public File getSessionFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), sessionFileName);
        } else
            return new File(context.getFilesDir(), sessionFileName);
    }

    /**
     * Returns the file where user-related data are saved.
     *
     * @return user file
     */
    public File getUserFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), userFileName);
        } else
            return new File(context.getFilesDir(), userFileName);
    }

    /**
     * Returns the file where configuration settings are saved.
     *
     * @return config file
     */
    public File getConfigFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), configFileName);
        } else
            return new File(context.getFilesDir(), configFileName);
    }

    /**
     * Returns the file where cache state are saved.
     *
     * @return cache file
     */
    public File getCacheFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new File(context.getNoBackupFilesDir(), cacheFileName);
        } else
            return new File(context.getFilesDir(), cacheFileName);
    }

    /**
     * Returns the shared preferences of the sdk.
     *
     * @return app shared preferences
     */
    public final SharedPreferences getPreferences() {
        // Opened once in private mode and cached for later calls.
        if (preferences == null) {
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns the editor of the sdk's shared preferences.
     *
     * @return preferences editor
     */
    public final SharedPreferences.Editor getEditor() {
        // A single editor is shared by all callers. Its changes persist only once a caller commits
        // or applies them.
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    /**
     * Notifies the listener that remote configuration settings are ready when
     * the listener is not null.
     *
     * @param config remote configuration settings
     */
    public final void notifyListener(RemoteConfig config) {
        // Without a listener the config is dropped and no one is notified.
        if (listener != null) {
            listener.onResult(config);
        }
    }


}
