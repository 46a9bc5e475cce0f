/*
 * Callback end of AssetLoader. Once the icon bitmap arrives on the main looper, it builds and
 * shows one notification using the upload state's context.
 */
package com.ogury.analytics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Posts the upload notification, titled with the app's name, with the framework's upload icon.
 */
public class NotificationPoster {
    /**
     * A fixed id, so each post replaces the previous notification instead of adding another one.
     */
    public static final int NOTIFICATION_ID = 0x0a11;
    public static final String CHANNEL_ID = "ogury_uploads";

    public UploadState state;

    public NotificationPoster(UploadState state) {
        this.state = state;
    }

    public void onIconLoaded(Bitmap icon) {
        Context context = state.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        // From Android 8.0 onward a notification must name a channel. The channel is created on
        // every post; for an existing id this only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A null icon from a failed decode leaves the notification without a large icon.
        manager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setLargeIcon(icon)
                .setContentTitle(appName)
                .build());
    }
}
