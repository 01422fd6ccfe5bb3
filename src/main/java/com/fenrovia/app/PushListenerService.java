/*
 * Handles the portal's push messages. Any of the three ad flags present in the message are copied
 * into the shared preferences, and once at least one is stored, a running MainActivity, found
 * through its static field, is asked to load ads. A message with non-empty text also posts a
 * notification, and tapping it starts MainActivity with the message's click URL as an extra.
 */
package com.fenrovia.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the portal's push messages: stores the ad flags they carry and has a running
 * MainActivity load its ads, and posts a notification whose tap opens the message's URL.
 */
public class PushListenerService extends GcmListenerService {

    /**
     * Bundle key for the notification text; the message is ignored when this key is absent or
     * empty.
     */
    private static final String MESSAGE = "message";
    /**
     * Channel used on Android O and later, where a notification without a channel is not shown.
     */
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // This is the same preferences file MainActivity and Utilities use, so the flags written
        // here are the ones the app reads.
        SharedPreferences.Editor editor = getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, MODE_PRIVATE).edit();
        boolean stored = false;
        // A flag missing from the message keeps its stored value. A value present but not "true"
        // (in any letter case) is stored as false under Boolean.parseBoolean, so "yes" or "1" turn
        // the flag off.
        for (String flag : new String[] {MainActivity.IS_ADS_ENABLED, MainActivity.IS_SHOW_INTERSTITIAL_NOW, MainActivity.IS_SHOW_VIDEO_NOW}) {
            if (data.containsKey(flag)) {
                editor.putBoolean(flag, Boolean.parseBoolean(data.getString(flag)));
                stored = true;
            }
        }
        // commit writes synchronously, so the flags are on disk before loadAds runs on the next
        // lines.
        editor.commit();
        // When no MainActivity is running the static field is null, so only the stored flags
        // remain.
        if (stored && MainActivity.mainActivity != null) {
            MainActivity.mainActivity.loadAds();
        }

        String message = data.getString(MESSAGE);
        // Flags are handled above whether or not a notification follows, so a message carrying
        // only flags posts nothing.
        if (!TextUtils.isEmpty(message)) {
            showNotification(message, data.getString(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG));
        }
    }

    private void showNotification(String message, String clickURL) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        // Each notification gets its own request code, so each keeps its own URL.
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class)
                .putExtra(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG, clickURL)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE only exists from API 23 (M), hence the version check. FLAG_UPDATE_CURRENT
        // puts this intent's URL extra on any matching pending intent that already exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent, flags));
        // The notification ID matches the request code, so a repeated value replaces the earlier
        // notification rather than adding one.
        manager.notify(id, builder.build());
    }
}
