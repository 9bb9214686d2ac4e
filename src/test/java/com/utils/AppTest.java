/*
 * Base class for every test here. Before each test it clears the helper singletons by reflection
 * and resets the billing, Play Games, Unity Ads and Chartboost library state. It then empties the
 * record of native calls, takes AppActivity through create, start and resume, and drains the main
 * looper. Subclasses use the activity, its controller and three helpers: idle runs posted work,
 * awaitNative waits for a named native call, and nativeNames lists recorded names in order.
 */
package com.utils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.GPServiceNative;
import com.google.android.gms.games.PlayGames;

import gamenative.NativeCalls;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as the host does: fresh singletons and stand-ins, then AppActivity resumed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> app;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        for (Class<?> c : new Class<?>[]{FileHelper.class, AudioHelper.class, AppRater.class, DeviceAndSystem.class,
                ShareInterface.class, CCMotion.class, GPlayService.class, InappPurchase.class, UnityAds.class,
                ChartBoost.class, GPServiceNative.class}) {
            for (Field f : c.getDeclaredFields()) {
                // A static field whose type is its own class is taken as the singleton slot.
                // FileHelper's slot gets a new instance and every other slot is set to null, so no
                // instance carries over from an earlier test.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, c == FileHelper.class ? new FileHelper() : null);
                }
            }
        }
        BillingClient.resetStandIn();
        PlayGames.resetStandIn();
        com.unity3d.ads.UnityAds.resetStandIn();
        Chartboost.resetStandIn();
        NativeCalls.clear();
        // setup() runs create, start and resume, so AppActivity.onCreate's whole initialisation
        // happens here.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        activity = app.get();
        // Drains work posted during startup, such as the Unity ad load that AdsTest expects to be
        // done.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first native call of that name, running the main looper while it waits for it. */
    protected static NativeCalls.Call awaitNative(String name) throws InterruptedException {
        // Up to 100 rounds, each draining the main looper and then waiting 50 ms, so about five
        // seconds in all. The looper must run between waits because some calls only fire from
        // posted main-thread work.
        for (int i = 0; i < 100; i++) {
            idle();
            NativeCalls.Call call = NativeCalls.waitFor(name, 50);
            if (call != null) {
                return call;
            }
        }
        // fail throws, so the return below it is never reached.
        fail("no native call " + name + " in " + NativeCalls.calls());
        return null;
    }

    protected static List<String> nativeNames() {
        // A new list on every call, so callers may filter it without changing the record.
        List<String> names = new ArrayList<>();
        for (NativeCalls.Call call : NativeCalls.calls()) {
            names.add(call.name);
        }
        return names;
    }
}
