/*
 * Checks DeviceAndSystem's device facts: the device ID with its fallbacks, type, OS, country,
 * local addresses, clipboard text, vibrator and network state. It also checks that OpenURL opens a
 * link only when online and shows a toast otherwise. The wake lock must follow the auto power save
 * setting and the activity's start and stop, and repeated requests for high performance wifi must
 * hold only one lock.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

public class DeviceAndSystemTest extends AppTest {
    /**
     * An active network that is present but disconnected, so the tests below cover that case as
     * well as having no network at all.
     */
    private void offline() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    @Test
    public void deviceFacts() {
        var das = DeviceAndSystem.getInstance();
        var tm = shadowOf(activity.getSystemService(TelephonyManager.class));
        tm.setDeviceId("35AB");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "QX7");
        // A device ID is lowercased behind an imei prefix, so 35AB gives imei35ab.
        assertEquals("imei35ab", das.GetDeviceID());
        tm.setDeviceId(null);
        // With no device ID the serial is used instead, lowercased behind ser, so QX7 gives
        // serqx7.
        assertEquals("serqx7", das.GetDeviceID());
        tm.setDeviceId("0");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
        // Device IDs and serials of the forms set here are rejected and give invalid id.
        assertEquals("invalid id", das.GetDeviceID());
        tm.setDeviceId("000000000000000");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        assertEquals("invalid id", das.GetDeviceID());

        assertEquals(Build.DEVICE + " " + Build.MODEL, das.GetDeviceType());
        assertEquals("android 35", das.getOS());
        Locale.setDefault(Locale.JAPAN);
        // The country code follows the default locale's country.
        assertEquals("JP", das.getCountryCode());
        // The IPv4 text has no colons, and the IPv6 text carries no zone suffix after a percent
        // sign.
        assertFalse(das.getLocalIp4Address().contains(":"));
        assertFalse(das.getLocalIp6Address().contains("%"));
        var clipboard = activity.getSystemService(ClipboardManager.class);
        // With nothing on the clipboard the text is empty rather than null.
        assertEquals("", das.getClipBoardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "level 42 code XJ-7"));
        assertEquals("level 42 code XJ-7", das.getClipBoardText());

        assertTrue(das.HasVibrator());
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        assertFalse(das.HasVibrator());

        // All three network states are read fresh on each call.
        assertTrue(das.isActiveNetworkConnection());
        offline();
        assertFalse(das.isActiveNetworkConnection());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(das.isActiveNetworkConnection());
    }

    @Test
    public void openUrlOnlineOrToastOfflineAndVibrate() {
        var das = DeviceAndSystem.getInstance();
        // Online, OpenURL returns true and starts an ACTION_VIEW intent for that exact Uri.
        assertTrue(das.OpenURL("https://example.com/x"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/x"), view.getData());

        offline();
        assertFalse(das.OpenURL("https://example.com/y"));
        // The toast is posted to the main looper, so it is only readable after an idle, and no
        // activity is started.
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("internet connection"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        das.Vibrate();
        // Vibrate runs the vibrator for 250 ms.
        assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void wakeLockFollowsPowerSaveAndActivityAndWifiLock() {
        var das = DeviceAndSystem.getInstance();
        // Turning auto power save off takes a wake lock. Stopping the activity releases it and
        // starting it again takes it back.
        das.SetAutoPowerSave(false);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        app.pause().stop();
        assertFalse(lock.isHeld());
        app.start().resume();
        assertTrue(lock.isHeld());

        das.SetAutoPowerSave(true);
        // With auto power save on, the lock is still held at 14 seconds and released after 15. A
        // later stop and start cycle does not take it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lock.isHeld());
        app.pause().stop().start().resume();
        assertFalse(lock.isHeld());

        var wifi = shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class));
        das.SetHighPerformanceWifiMode(true);
        das.SetHighPerformanceWifiMode(true);
        // Two requests in a row still hold one wifi lock, and turning the mode off releases it.
        assertEquals(1, wifi.getActiveLockCount());
        das.SetHighPerformanceWifiMode(false);
        assertEquals(0, wifi.getActiveLockCount());
    }
}
