/*
 * Obtains an advertising identifier and a limit-tracking flag for the device, and delivers them
 * asynchronously through FetchCallback. execute stores the callback and starts a FetchTask; its
 * background step calls fetchInfo, and its post-execute step reports either success or the
 * captured exception. fetchInfo picks a source by device. When MODEL contains MODEL_MARKER and
 * MANUFACTURER matches AMAZON_MANUFACTURER, it reads system settings; otherwise it binds a remote
 * service through BlockingServiceConnection and queries it with AdvertisingInfoProxy. A source
 * that fails or is absent falls back to deriveIdFromInstallTime, which hashes the first install
 * time of one system package into a UUID, or returns FALLBACK_ID.
 */
package com.ogury.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AdvertisingInfoFetcher {
    public static final String AD_ID_SETTING_KEY = AdvertisingIdStrings.AD_ID_SETTING_KEY;
    public static final String AMAZON_MANUFACTURER = AdvertisingIdStrings.AMAZON_MANUFACTURER;
    public static final String FALLBACK_ID = AdvertisingIdStrings.FALLBACK_ID;
    public static final String GMS_PACKAGE = AdvertisingIdStrings.GMS_PACKAGE;
    public static final String LIMIT_TRACKING_SETTING_KEY = AdvertisingIdStrings.LIMIT_TRACKING_SETTING_KEY;
    public static final String MODEL_MARKER = AdvertisingIdStrings.MODEL_MARKER;
    public static final String SERVICE_ACTION = AdvertisingIdStrings.SERVICE_ACTION;
    public static final String SERVICE_PACKAGE = AdvertisingIdStrings.SERVICE_PACKAGE;
    /**
     * Set by execute and read by FetchTask only when it finishes. Calling execute again before an
     * earlier task completes sends that task's result to the newer callback.
     */
    public FetchCallback callback;
    public Context context;

    public interface FetchCallback {
        void onError(AdvertisingInfoFetcher advertisingInfoFetcher, Exception exception, int i);

        void onSuccess(AdvertisingInfoFetcher advertisingInfoFetcher, AdvertisingInfo advertisingInfo);
    }

    public class FetchTask extends BaseAsyncTask {
        /**
         * Written by doInBackground when fetchInfo throws, and read by onPostExecute to pass to
         * onError.
         */
        public Exception error;
        public final AdvertisingInfoFetcher fetcher;

        public FetchTask() {
            this.fetcher = AdvertisingInfoFetcher.this;
        }

        @Override
        public void onPostExecute(Object result) {
            // doInBackground returns null only when fetchInfo threw, and in that case error holds
            // the exception.
            AdvertisingInfo advertisingInfo = (AdvertisingInfo) result;
            if (advertisingInfo != null) {
                if (this.fetcher.callback != null) {
                    this.fetcher.callback.onSuccess(this.fetcher, advertisingInfo);
                }
            } else if (this.fetcher.callback != null) {
                // Code 1 marks a failure inside the background step; execute uses code 0 for a
                // failure to start.
                this.fetcher.callback.onError(this.fetcher, this.error, 1);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            AdvertisingInfo advertisingInfo;
            try {
                // Any exception, including unchecked ones from package lookups or binding, is
                // caught here instead of escaping the background thread.
                advertisingInfo = AdvertisingInfoFetcher.fetchInfo(this.fetcher);
            } catch (Exception e) {
                this.error = e;
                advertisingInfo = null;
            }
            return advertisingInfo;
        }
    }

    public class PackageComparator implements Comparator<ApplicationInfo> {
        @Override
        public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
            // Uses String.compareTo, so the order is case-sensitive by UTF-16 code unit.
            // findSystemApplicationInfo filters out null package names before sorting, because
            // this line would otherwise throw.
            return lhs.packageName.compareTo(rhs.packageName);
        }
    }

    public AdvertisingInfoFetcher(Context context) {
        this.context = context;
    }

    /**
     * Blocks while waiting for the service binder, which is why it runs from FetchTask's
     * background step rather than being called directly.
     */
    public static AdvertisingInfo fetchInfo(AdvertisingInfoFetcher advertisingInfoFetcher) {
        if (advertisingInfoFetcher == null) {
            throw new NullPointerException();
        } else if (Build.MODEL != null && Build.MODEL.contains(MODEL_MARKER) && Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(AMAZON_MANUFACTURER)) {
            try {
                String advertisingId = Settings.Secure.getString(advertisingInfoFetcher.context.getContentResolver(), AD_ID_SETTING_KEY);
                // getInt without a default throws SettingNotFoundException when the limit setting
                // is missing. In that case an id that was read successfully is still dropped, and
                // the derived id is used.
                boolean limitTracking = Settings.Secure.getInt(advertisingInfoFetcher.context.getContentResolver(), LIMIT_TRACKING_SETTING_KEY) == 1;
                // A missing id setting yields null, which also falls through to the derived id.
                if (advertisingId != null) {
                    return new AdvertisingInfo(advertisingId, limitTracking, false);
                }
            } catch (Settings.SettingNotFoundException e) {
                // falls back to the install-time derived id below
            }
            return advertisingInfoFetcher.deriveIdFromInstallTime();
        } else {
            boolean serviceInstalled;
            try {
                // A presence check only: flags 0 requests no extra package data, and
                // NameNotFoundException means the package is absent.
                advertisingInfoFetcher.context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
                serviceInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                serviceInstalled = false;
            }
            if (serviceInstalled) {
                BlockingServiceConnection blockingServiceConnection = new BlockingServiceConnection();
                Intent intent = new Intent(SERVICE_ACTION);
                intent.setPackage(SERVICE_PACKAGE);
                // When bindService returns false, nothing was bound, so no unbind is needed and
                // the derived id is returned below.
                if (advertisingInfoFetcher.context.getApplicationContext().bindService(intent, blockingServiceConnection, Context.BIND_AUTO_CREATE)) {
                    AdvertisingInfo advertisingInfo;
                    try {
                        // takeBinder waits without a timeout until onServiceConnected delivers the
                        // binder. The hint true is sent as 1 in the transaction.
                        AdvertisingInfoProxy advertisingInfoProxy = new AdvertisingInfoProxy(blockingServiceConnection.takeBinder());
                        advertisingInfo = new AdvertisingInfo(advertisingInfoProxy.getAdvertisingId(), advertisingInfoProxy.isLimitTrackingEnabled(true), false);
                    } catch (RemoteException | InterruptedException e) {
                        // Only these two exceptions fall back here. Other runtime exceptions still
                        // pass through finally and then reach FetchTask's catch.
                        advertisingInfo = advertisingInfoFetcher.deriveIdFromInstallTime();
                    } finally {
                        // Runs on every path after a successful bind, including the fallback path,
                        // so the connection is always released.
                        advertisingInfoFetcher.context.getApplicationContext().unbindService(blockingServiceConnection);
                    }
                    return advertisingInfo;
                }
            }
            return advertisingInfoFetcher.deriveIdFromInstallTime();
        }
    }

    /**
     * Every result built here has limit tracking false and the third flag true. The settings and
     * service results use false for that flag.
     */
    public final AdvertisingInfo deriveIdFromInstallTime() {
        try {
            ApplicationInfo systemApp = findSystemApplicationInfo();
            if (systemApp == null) {
                return new AdvertisingInfo(FALLBACK_ID, false, true);
            }
            // For example, a firstInstallTime of 1500000000000 becomes the string "1500000000000".
            // Its bytes are hashed by UUID.nameUUIDFromBytes, so the same install time always
            // gives the same UUID.
            return new AdvertisingInfo(UUID.nameUUIDFromBytes(String.valueOf(this.context.getPackageManager().getPackageInfo(systemApp.packageName, PackageManager.GET_META_DATA).firstInstallTime).getBytes()).toString(), false, true);
        } catch (Exception e) {
            return new AdvertisingInfo(FALLBACK_ID, false, true);
        }
    }

    // Returns the system application with the alphabetically first package name.
    public final ApplicationInfo findSystemApplicationInfo() {
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedApplications.isEmpty()) {
            return null;
        }
        ArrayList<ApplicationInfo> systemApps = new ArrayList<>();
        for (ApplicationInfo applicationInfo : installedApplications) {
            // Keeps only apps with FLAG_SYSTEM set and a non-null package name, since the
            // comparator dereferences packageName.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && applicationInfo.packageName != null) {
                systemApps.add(applicationInfo);
            }
        }
        if (systemApps.isEmpty()) {
            return null;
        }
        // Sorting makes the choice depend only on the set of system package names, so repeated
        // calls pick the same package and derive the same id.
        Collections.sort(systemApps, new PackageComparator());
        return systemApps.get(0);
    }

    public void execute(Request request, boolean failSafe, FetchCallback callback) {
        // Checked before any state changes, so a rejected call leaves the previous callback in
        // place.
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callback;
        try {
            FetchTask fetchTask = new FetchTask();
            // request and failSafe are passed through to BaseAsyncTask.execute, which decides what
            // they mean.
            fetchTask.execute(request, failSafe, new Void[0]);
        } catch (AbortSignal e) {
            if (this.callback != null) {
                this.callback.onError(this, e, 0);
            }
        }
    }
}
