/*
 * Checks local notifications made through DeviceAndSystem, using Robolectric's alarm and
 * notification shadows. A notification is held until POST_NOTIFICATIONS is granted, then scheduled
 * as an RTC_WAKEUP broadcast to NotificationPublisher. The publisher posts it under the hash of
 * its id, it can be cancelled by id, and UpdateReceiver clears it when this app's own package is
 * replaced.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;

public class NotificationTest extends AppTest {

    @Test
    public void heldUntilPermissionGrantedThenScheduledPublishedAndCancelled() {
        var alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Both are added before permission is granted; once it arrives only daily is scheduled,
        // and the held old one is not.
        DeviceAndSystem.getInstance().addLocalNotification("old", 5, "Old", "Gone");
        DeviceAndSystem.getInstance().addLocalNotification("daily", 60, "Come back", "Lives are full");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        var req = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, req.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The timestamps bracket the call, so the 60 delay must land between before + 60000 and
        // after + 60000 ms, which shows it is counted in seconds from now.
        long before = System.currentTimeMillis();
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        long after = System.currentTimeMillis();
        assertEquals(1, alarms.getScheduledAlarms().size());
        var alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), fired.getComponent().getClassName());

        new NotificationPublisher().onReceive(activity, fired);
        // Posted with "daily".hashCode() as its notification id.
        Notification shown = shadowOf(nm).getNotification("daily".hashCode());
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lives are full", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel the notification names must exist, since Android 8 and later shows no
        // notification without one.
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));

        DeviceAndSystem.getInstance().cancelLocalNotifications("daily");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void grantedUpfrontSchedulesAtOnceAndUpdateClearsNotifications() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DeviceAndSystem.getInstance().addLocalNotification("gift", 1, "Gift", "Open it");
        // Permission is already granted, so no request is made and the alarm is set at once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        var alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        new NotificationPublisher().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Another package's replacement leaves the shown notification in place; only
        // ACTION_MY_PACKAGE_REPLACED clears it.
        new UpdateReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(1, shadowOf(nm).size());
        new UpdateReceiver().onReceive(activity, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, shadowOf(nm).size());
    }
}
