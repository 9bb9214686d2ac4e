/*
 * Gives the app one shared object for device facts and system services. These cover the device ID
 * and type, network state and local IP, the clipboard, vibration, opening URLs, wake and Wi-Fi
 * locks, and scheduled local notifications. Init must run first, because almost every method
 * reaches the system through the static activity it stores. A notification goes from
 * addLocalNotification into an AlarmManager broadcast, which NotificationPublisher turns into a
 * posted notification. On API 33+ a request made without permission is parked in the pending
 * fields and replayed by the permission callback registered in Init, while wake-lock state set by
 * SetAutoPowerSave is reapplied by onStart and onStop.
 */
package com.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceAndSystem {
    /**
     * Cleared after the first permission prompt, so hasNotificationPermission asks the user at
     * most once per instance.
     */
    private boolean mAskNotificationPermission = true;

    /**
     * The same ID is used to create the channel and to build each notification; on API 26+ the two
     * must match for notifications to appear.
     */
    private String NOTIFICATION_CHANNEL_ID = "DEFAULT_CHANNEL_ID";
    private String NOTIFICATION_CHANNEL_NAME = "Default Category";

    /**
     * Lets createNotificationChannel do its work once per instance.
     */
    private boolean createdNotificationChannel = false;
    // This is the launcher for requesting notification permission
    private ActivityResultLauncher<String> mRequestPermissionLauncher;

    /// When we want to schedule a local notification and don't have permissions,
    /// then put it on hold until we get permission. we only process 1 notification request at a time
    private String mPendingNotificationIdentifier;
    /**
     * A non-null mPendingNotificationIdentifier is what marks a request as waiting; the other
     * three fields are read only then, and a newer parked request overwrites all four.
     */
    private int mPendingNotificationTime;
    private String mPendingNotificationTitle;
    private String mPendingNotificationMessage;

    /**
     * On API 31 and up a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
     * there: FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, and below API 31 it
     * is returned unchanged.
     */
    private int modifyPendingIntentFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Set by Init and shared by every instance; nearly all methods call system services through
     * it, so they fail if used before Init.
     */
    public static ComponentActivity activity;
    /**
     * Activity class opened when the user taps a posted notification.
     */
    private static Class<?> mainClass;

    /**
     * Drawable resource used as the notification small icon; it stays 0 until Init supplies one.
     */
    private int icon = 0;

    /**
     * True means this object does not hold the wake lock; SetAutoPowerSave(false) flips it and
     * acquires the lock.
     */
    private boolean mAutoPowerSave = true;
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    /**
     * Constant false, so _log prints nothing.
     */
    private final boolean mDebugMode = false;

    private void _log(String msg) {
        if (!mDebugMode) return;
        Log.i("xgame", "DeviceAndSystem " + msg);
    }

    /**
     * The flag is set before the version check, so below API 26 every later call also returns at
     * once.
     */
    private void createNotificationChannel() {
        if (createdNotificationChannel) {
            return;
        }
        createdNotificationChannel = true;

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            // Register the channel with the system
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static DeviceAndSystem instance = null;

    /**
     * Built on the first call; every caller then gets the same object, so the permission,
     * pending-notification and lock state are shared.
     */
    public static DeviceAndSystem getInstance() {
        if (instance == null) {
            instance = new DeviceAndSystem();
        }
        return instance;
    }

    /**
     * Tries the telephony device ID first, then the build serial, each with a prefix marking its
     * source, and falls back to "invalid id". The result is lowercased, so a telephony ID "ABC123"
     * comes back as "imeiabc123".
     */
    public String GetDeviceID() {
        String result = null;

        // Exceptions here, such as a SecurityException without phone-state permission, are only
        // logged and leave result null, so the serial fallback runs.
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result = tm.getDeviceId();

                // Empty, "0" and the listed all-digit string count as having no ID.
                if ((result != null && result.length() == 0) ||
                        result.equals("000000000000000") || result.equals("0")) {
                    result = null;
                } else {
                    result = "IMEI" + result;
                }
            }
        } catch (Exception ex) {
            Log.i("xgame", "TelephonyManager error ex: " + ex);
        }

        if (result == null) {
            // Build.VERSION.SDK is the API level as a string; Build.SERIAL is read only from
            // Gingerbread on.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                String serial = Build.SERIAL;
                // Besides the values the telephony check rejects, "unknown" is rejected here too.
                if ((serial != null && serial.length() == 0) ||
                        serial.equals("000000000000000") || serial.equals("0")
                        || serial.equals("unknown")) {
                    serial = null;
                }

                if (serial != null) {
                    result = "SER" + serial;
                }
            }
        }

        if (result == null) {
            result = "invalid id";
        }

        result = result.toLowerCase();

        return result;
    }

    public String GetDeviceType() {
        // Device code name and model, joined by one space.
        return Build.DEVICE + " " + Build.MODEL;
    }

    public boolean HasVibrator() {

        // Vibrator.hasVibrator does not exist below Honeycomb, so a vibrator is assumed there.
        if ( Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB ) {
            return true;
        }

        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        return v.hasVibrator();

    }

    /**
     * Must be called before the other methods. On API 33+ it also registers the permission
     * callback, which replays a parked notification once permission is granted and then clears the
     * identifier so the notification is scheduled only once.
     */
    public void Init( ComponentActivity mainActivity, Class<?> mainEntry, int iconResId ) {
        activity = mainActivity;

        this.icon = iconResId;

        mainClass = mainEntry;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _log("notification: registerForActivityResult");
            // If registration throws, the exception is only logged and the launcher stays null, so
            // hasNotificationPermission never prompts.
            try {
                mRequestPermissionLauncher = activity.registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        isGranted -> {
                            if (isGranted) {
                                _log("notification permission granted");
                                if (mPendingNotificationIdentifier != null) {
                                    addLocalNotification(mPendingNotificationIdentifier, mPendingNotificationTime, mPendingNotificationTitle, mPendingNotificationMessage);
                                    mPendingNotificationIdentifier = null;
                                }
                            } else {
                                _log("notification permission not granted");
                            }
                        });
            } catch (Exception excep) {
                _log("registerForActivityResult e:" + excep);
            }
        }

        Log.i("xgame", "DeviceAndSysetem - Init/icon: " + this.icon);

    }

    public boolean isActiveNetworkConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // A null active network gives false, the same as a network that exists but is not
        // connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Opens url only when a network is connected, and returns true in that case even if starting
     * the activity throws, because that exception is swallowed. With no connection it shows a
     * toast and returns false.
     */
    public boolean OpenURL(String url) {
        if (isActiveNetworkConnection()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            } catch (Exception excep) {
            }
            return true;
        } else {
            // Toasts must be shown from the UI thread, and this method may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Unfortunately, the requested url is not available. Please, check your internet connection!", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    /**
     * Re-acquires the wake lock when the app returns, but only while auto power save is off;
     * onStop releases it under the same condition.
     */
    public void onStart() {
        if (mWakeLock != null && !mAutoPowerSave) {
            mWakeLock.acquire();
        }
    }


    public void onStop() {
        if (mWakeLock != null && !mAutoPowerSave) {
            mWakeLock.release();
        }
    }


    /**
     * Turning auto power save off acquires a screen-bright wake lock, created on first use, and
     * turning it on releases the lock 15 seconds later. The early return on an unchanged value
     * keeps acquires and releases paired.
     */
    public void SetAutoPowerSave(boolean autoPSOn) {
        _log("SetAutoPowerSave " + autoPSOn);
        if (mAutoPowerSave == autoPSOn) return;
        mAutoPowerSave = autoPSOn;
        try {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My WakeLock");
            }
            _log("SetAutoPowerSave " + mWakeLock);

            if (!autoPSOn) {
                mWakeLock.acquire();
                _log("SetAutoPowerSave wakeLockIsHeld" + mWakeLock.isHeld());
            } else {
                // The Handler is created inside the UI-thread runnable, so it binds to the main
                // looper, and the release runs there after 15000 ms.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        mWakeLock.release();
                                    } catch (Exception excep) {
                                        Log.i("xgame", "SetAutoPowerSave - excep - " + excep.toString());
                                    }
                                }
                            }, 15000);
                        } catch (Exception excep) {
                            Log.i("xgame", "SetAutoPowerSave - excep - " + excep.toString());
                        }
                    }
                });
            }
        } catch (Exception excep) {
            Log.i("xgame", "SetAutoPowerSave - excep - " + excep.toString());
        }
    }

    public void SetHighPerformanceWifiMode(boolean theHighPMode) {
        // A non-null mWifiLock means the mode is on, so work happens only when the request differs
        // from that. For example, true with no lock creates and acquires one, and false with a
        // lock releases it and clears the field.
        if (theHighPMode != (mWifiLock != null)) {
            try {
                if (mWifiLock == null) {
                    WifiManager lockManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                    int highPModeType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                    // From API 29 the low-latency lock mode replaces the full high-performance
                    // mode.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        highPModeType = WifiManager.WIFI_MODE_FULL_LOW_LATENCY;
                    }
                    mWifiLock = lockManager.createWifiLock(highPModeType, "My WifiLock");
                    mWifiLock.acquire();
                    _log("wifilock acquired. isHeld()" + mWifiLock.isHeld());
                } else {
                    mWifiLock.release();
                    _log("wifilock released. isHeld()" + mWifiLock.isHeld());
                    mWifiLock = null;
                }
            } catch (Exception excep) {
                Log.i("xgame", "SetHighPerformanceWifiMode - excep - " + excep.toString());
            }
        }
    }

    public void Vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 250 milliseconds.
        vibrator.vibrate(250);
    }

    /**
     * Returns the first clipboard item as text, coercing a URI or intent item to a string, or ""
     * when there is no clip or it has no items.
     */
    public String getClipBoardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        return clip.getItemAt(0).coerceToText(activity).toString();
    }


    public String getOS() {
        // For example "android 33" on API 33.
        return "android " + Build.VERSION.SDK_INT;
    }

    public String getCountryCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }


    /**
     * Walks every network interface, skips loopback addresses and returns the first address of the
     * requested family. It returns "" when nothing matches or enumeration throws, and null before
     * Init.
     */
    public String getLocalIpAddress(boolean ipv4) {
        if (activity == null) {
            return null;
        }

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String address = inetAddress.getHostAddress();
                        // The family is judged from the text: only IPv6 host addresses contain
                        // ':'.
                        boolean isIPv4 = address.indexOf(':') < 0;

                        if (ipv4) {
                            if (isIPv4)
                                return address;
                        } else {
                            if (!isIPv4) {
                                // Only globally routable IPv6 addresses qualify; link-local,
                                // site-local and multicast ones are skipped.
                                if (!inetAddress.isLinkLocalAddress() && !inetAddress.isSiteLocalAddress() && !inetAddress.isMulticastAddress()) {

                                    // Strips any scope suffix and uppercases, so
                                    // "2001:db8::a%wlan0" becomes "2001:DB8::A".
                                    int index = address.indexOf('%');
                                    return index < 0 ? address.toUpperCase() : address.substring(0, index).toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";
    }

    public String getLocalIp4Address() {
        return getLocalIpAddress(true);
    }

    public String getLocalIp6Address() {
        return getLocalIpAddress(false);
    }

    /**
     * Schedules a notification to post sec seconds from now. On API 33+ without permission it
     * parks the request and returns; the permission check may itself launch the prompt, and a
     * grant replays the request through the Init callback.
     */
    public void addLocalNotification(String identifier, int sec, String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasNotificationPermission()) {
                _log("addLocalNotification: don't have notification permission. stored as pending");
                mPendingNotificationIdentifier = identifier;
                mPendingNotificationTime = sec;
                mPendingNotificationTitle = title;
                mPendingNotificationMessage = message;
                return;
            }
        }

        _log("addLocalNotification id=" + identifier + "  time = " + sec + " title = " + title + " message = " + message);

        createNotificationChannel();

        // Tapping the notification opens mainClass.
        Intent i = new Intent(activity, mainClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, i,
                modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .build();

        // Adds the default sound on top of the builder's settings.
        notification.defaults |= Notification.DEFAULT_SOUND;

        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, identifier);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        _log("addLocalNotification intent=" + notificationIntent.toUri(0));
        // Using identifier.hashCode() as the request code gives each identifier its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a repeat call for the same identifier updates
        // its extras, and the alarm set below replaces the earlier one.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(activity, identifier.hashCode(),
                notificationIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        Calendar c = Calendar.getInstance();
        // For example, sec = 60 puts the trigger one minute from now; RTC_WAKEUP wakes the device
        // at that wall-clock time.
        c.add(Calendar.SECOND, sec);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent2);
    }

    /**
     * Rebuilds a PendingIntent matching the one addLocalNotification made for this identifier,
     * with the same receiver and request code; extras play no part in matching, so the alarm is
     * found and cancelled. A notification already shown is not removed.
     */
    public void cancelLocalNotifications(String identifier) {
        _log("cancelLocalNotifications id=" + identifier);
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, identifier.hashCode(),
                notificationIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Only on API 33+, and only as a side effect of the check, which launches the one-time prompt;
     * the answer reaches the callback registered in Init.
     */
    public void askPermissionForNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasNotificationPermission();
        }
    }

    /**
     * Returns true only when POST_NOTIFICATIONS is granted. Otherwise it launches the request at
     * most once, if the launcher exists, and still returns false; a grant arrives later through
     * the Init callback.
     */
    public boolean hasNotificationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (mAskNotificationPermission) {
                // Directly ask for the permission
                if (mRequestPermissionLauncher != null) {
                    mAskNotificationPermission = false;
                    mRequestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }

        return false;
    }


}
