/*
 * Exercises the Unity Ads and Chartboost wrappers inside the app started by AppTest. It checks
 * that an ad shows only once cached and is reloaded after showing. It checks that reward and
 * finish callbacks reach the native side, Chartboost's on the GL thread, and that turning display
 * off blocks showing.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import gamenative.NativeCalls;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class AdsTest extends AppTest {

    /**
     * nativeNames returns a new list, so retainAll filters only this copy; it keeps recorded order
     * and repeats.
     */
    static List<String> unityCalls() {
        List<String> names = nativeNames();
        names.retainAll(List.of("onRewardEarned", "onAdFinished"));
        return names;
    }

    /**
     * Advances the main looper's clock two seconds, so callbacks the ad library schedules with a
     * delay can fire.
     */
    static void adTime() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void unityRewardedThenInterstitialReachNativeAndReload() {
        UnityAds u = UnityAds.getInstance();
        // Already true because the startup idle in AppTest let the rewarded ad load that init
        // began.
        assertTrue(u.hasCachedRewardedAd());
        u.showRewardedAd();
        idle();
        assertEquals(List.of("onRewardEarned", "onAdFinished"), unityCalls());
        NativeCalls.clear();
        assertTrue(u.showInterstitial());
        idle();
        assertEquals(List.of("onAdFinished"), unityCalls());
        // True again because the wrapper loaded a new interstitial during the idle after the first
        // one finished.
        assertTrue(u.showInterstitial());
    }

    @Test
    public void unityLoadsWhenAskedAndNothingBeforeInit() {
        UnityAds u = UnityAds.getInstance();
        // With both ready flags cleared, showInterstitial returns false and hasCachedRewardedAd
        // returns false. After one idle both report true, so each of those calls started a load.
        u.mInterstitialAdReady = u.mRewardedAdReady = false;
        assertFalse(u.showInterstitial());
        assertFalse(u.hasCachedRewardedAd());
        idle();
        assertTrue(u.hasCachedRewardedAd());
        assertTrue(u.showInterstitial());

        // A separate instance, not the singleton. Even after its init, nativeInit, loads and
        // idles, neither ready flag turns true and nothing can be shown.
        u = new UnityAds();
        u.init(activity, "");
        u.nativeInit("r", "i");
        idle();
        u.showRewardedAd();
        u.loadRewardedAd();
        u.loadInterstitial();
        assertFalse(u.showInterstitial() || u.hasCachedRewardedAd());
        idle();
        assertFalse(u.mRewardedAdReady || u.mInterstitialAdReady);
    }

    @Test
    public void chartboostInterstitialCachesThenShowsAndFinishesOnGlThread() throws Exception {
        ChartBoost c = ChartBoost.getInstance();
        // Nothing is cached yet, so the first show fails. After an idle it has cached, and the
        // second show succeeds.
        assertFalse(c.showInterstitial("L"));
        idle();
        assertTrue(c.showInterstitial("L"));
        idle();
        // The finish callback is not sent by the idle alone; it arrives only after adTime's two
        // seconds, on the GL thread.
        assertFalse(nativeNames().contains("onInterstitialFinished"));
        adTime();
        assertEquals("GLThread", awaitNative("onInterstitialFinished").thread);
    }

    @Test
    public void chartboostRewardedReportsRewardOrZeroOnGlThread() throws Exception {
        ChartBoost c = ChartBoost.getInstance();
        // The library is set to reward 7 before caching, and the callback then carries location R
        // with 7.
        Chartboost.setRewardedVideoReward(7);
        c.cacheRewardedVideoAd("R");
        idle();
        c.showRewardedVideoAd("R");
        adTime();
        NativeCalls.Call call = awaitNative("onDidShowRewardedVideoAd");
        assertArrayEquals(new Object[]{"R", 7}, call.args);
        assertEquals("GLThread", call.thread);

        NativeCalls.clear();
        // A null location is reported as Default with reward 0, and an ad for null is cached
        // afterwards.
        c.showRewardedVideoAd(null);
        assertArrayEquals(new Object[]{"Default", 0}, awaitNative("onDidShowRewardedVideoAd").args);
        assertTrue(c.hasCachedRewardedVideoAd(null));
    }

    @Test
    public void chartboostDisplayOffShowsNothing() {
        ChartBoost c = ChartBoost.getInstance();
        c.cacheInterstitial("L");
        c.cacheRewardedVideoAd("R");
        idle();
        c.setDisplayInterstitial(false);
        c.showInterstitial("L");
        c.showRewardedVideoAd("R");
        idle();
        // With display off, neither show call puts an ad on screen. So back press is not consumed
        // and both ads stay cached.
        assertFalse(c.onBackPressed());
        assertTrue(c.hasCachedInterstitial("L") && c.hasCachedRewardedVideoAd("R"));

        // A fresh instance that was never initialised must get through every lifecycle callback
        // without throwing.
        c = new ChartBoost();
        c.onStart();
        c.onResume();
        c.onPause();
        c.onStop();
        c.onDestroy();
    }
}
