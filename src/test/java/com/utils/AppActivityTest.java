/*
 * Checks AppActivity as AppTest starts it. The activity reaches RESUMED, and the native side gets
 * the created call with this activity on the GL thread, then a sign-in callback. Every activity
 * result reaches the native side, but only those in GPlayService's code range reach GPlayService.
 * A back press first closes a shown ad, and only the next press finishes the activity.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;


import gamenative.NativeCalls;

import org.junit.Test;

public class AppActivityTest extends AppTest {

    @Test
    public void startReachesResumedAndTheNativeSide() throws Exception {
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        NativeCalls.Call created = awaitNative("nativeOnActivityCreated");
        assertSame(activity, created.args[0]);
        assertEquals("GLThread", created.thread);
        awaitNative("onSignedInCallback");
    }

    @Test
    public void playGamesResultsReachGPlayServiceAndAllResultsReachNative() throws Exception {
        // 10005 is inside GPlayService's range, so a cancelled result gives a friends callback
        // with status 2004. The native result call carries the request code as its second
        // argument.
        activity.onActivityResult(10005, Activity.RESULT_CANCELED, null);
        NativeCalls.Call friends = awaitNative("onLoadFriendsFinished");
        assertEquals(2004, friends.args[0]);
        assertEquals(10005, awaitNative("nativeOnActivityResult").args[1]);

        NativeCalls.clear();
        activity.onActivityResult(10008, Activity.RESULT_CANCELED, null);
        assertEquals(10008, awaitNative("nativeOnActivityResult").args[1]);
        // 10008 is outside the range, so only the native result call is recorded.
        assertFalse(nativeNames().contains("onLoadFriendsFinished"));
    }

    @Test
    public void backPressClosesAnAdOnScreenBeforeTheActivity() throws Exception {
        ChartBoost.getInstance().cacheInterstitial(null);
        idle();
        assertTrue(ChartBoost.getInstance().showInterstitial(null));
        idle();
        activity.onBackPressed();
        // The first press is taken by the ad, so the activity is not finishing, and the ad's
        // finish callback follows.
        assertFalse(activity.isFinishing());
        awaitNative("onInterstitialFinished");

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
