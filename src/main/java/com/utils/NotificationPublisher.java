/*
 * Receives the alarm broadcast set by DeviceAndSystem.addLocalNotification and posts the
 * notification carried in its extras. The hashCode of the string identifier is the notify ID, so a
 * later alarm with the same identifier replaces the notification already shown. The sender must
 * fill the intent using these same NOTIFICATION_ID and NOTIFICATION keys, and an intent without an
 * identifier is ignored.
 */
package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    private final boolean mDebugMode = false;

    private void _log(String msg) {
        if (!mDebugMode) return;
        Log.i("xgame", "NotificationPublisher " + msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        String notificationId = intent.getStringExtra(NOTIFICATION_ID);
        _log("showLocalNotification intent=" + intent.toUri(0));
        if (notificationId != null) {
            _log("showLocalNotification id=" + notificationId + " data = " + (notification != null ? notification.toString() : "---"));
            notificationManager.notify(notificationId.hashCode(), notification);
        }
    }
}
