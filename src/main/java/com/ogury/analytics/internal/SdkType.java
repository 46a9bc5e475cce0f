/*
 * Reads an int from the host app's manifest meta-data under META_DATA_KEY. It returns 0 when there
 * is no meta-data bundle, no such key, or the package lookup fails.
 */
package com.ogury.analytics.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The host app's integration type, read from its manifest meta-data; 0 when it declares none.
 */
public class SdkType {
    public static final String META_DATA_KEY = "com.ogury.analytics.SDK_TYPE";
    public Context context;

    public SdkType(Context context) {
        this.context = context;
    }

    public int getType() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt also returns the default 0 when the key holds a value of another type.
            return info.metaData == null ? 0 : info.metaData.getInt(META_DATA_KEY, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
