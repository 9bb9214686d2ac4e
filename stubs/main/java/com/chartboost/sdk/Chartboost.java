// Stand-in for the Chartboost SDK (lives in stubs/, not the real SDK). In-memory only: cache/show of
// interstitials and rewarded videos per location, reported to the delegate on the main looper.
// A shown ad stays on screen for ON_SCREEN_MILLIS of main-looper time, then closes by itself.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static final long ON_SCREEN_MILLIS = 2000;
    private static final int DEFAULT_REWARD = 1;
    private static final ChartboostDelegate NO_DELEGATE = new ChartboostDelegate() { };

    private static boolean started = false;
    private static ChartboostDelegate delegate = NO_DELEGATE;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static OnScreen onScreen = null;
    private static int reward = DEFAULT_REWARD;

    /** The ad on screen; run() is its self-close, posted with ON_SCREEN_MILLIS delay. */
    private static final class OnScreen implements Runnable {
        final String location;
        final boolean rewarded;
        final Handler handler = new Handler(Looper.getMainLooper());

        OnScreen(String location, boolean rewarded) {
            this.location = location;
            this.rewarded = rewarded;
        }

        @Override
        public void run() {
            onScreen = null;
            close(this, true);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The app id and signature are ignored and nothing is contacted. Any values start the session
     * at once, whereas the real SDK has to initialize with its service first.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Closes the ad on screen at once (a rewarded video closed this way earns nothing). */
    public static boolean onBackPressed() {
        OnScreen ad = onScreen;
        if (ad == null) {
            return false;
        }
        onScreen = null;
        ad.handler.removeCallbacks(ad);
        ad.handler.post(() -> close(ad, false));
        return true;
    }

    public static void cacheInterstitial(String location) {
        post(() -> {
            if (!started) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else if (delegate.shouldRequestInterstitial(location)) {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        post(() -> {
            if (interstitials.contains(location) && delegate.shouldDisplayInterstitial(location)) {
                interstitials.remove(location);
                display(location, false);
                delegate.didDisplayInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(String location) {
        post(() -> {
            if (!started) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        post(() -> {
            if (rewardedVideos.contains(location) && delegate.shouldDisplayRewardedVideo(location)) {
                rewardedVideos.remove(location);
                display(location, true);
                // Unlike the real SDK, no willDisplayVideo is sent before didDisplayRewardedVideo,
                // so a delegate that waits for it never sees it.
                delegate.didDisplayRewardedVideo(location);
            }
        });
    }

    private static void display(String location, boolean rewarded) {
        onScreen = new OnScreen(location, rewarded);
        onScreen.handler.postDelayed(onScreen, ON_SCREEN_MILLIS);
    }

    private static void close(OnScreen ad, boolean completed) {
        if (ad.rewarded) {
            if (completed) {
                delegate.didCompleteRewardedVideo(ad.location, reward);
            }
            delegate.didCloseRewardedVideo(ad.location);
            delegate.didDismissRewardedVideo(ad.location);
        } else {
            delegate.didCloseInterstitial(ad.location);
            delegate.didDismissInterstitial(ad.location);
        }
    }

    /** Test-facing: the reward reported by didCompleteRewardedVideo (default 1). */
    public static void setRewardedVideoReward(int value) {
        reward = value;
    }

    /** Test-facing: clears all static state (started flag, delegate, cache, on-screen ad, reward). */
    public static void resetStandIn() {
        if (onScreen != null) {
            onScreen.handler.removeCallbacks(onScreen);
        }
        onScreen = null;
        started = false;
        delegate = NO_DELEGATE;
        interstitials.clear();
        rewardedVideos.clear();
        reward = DEFAULT_REWARD;
    }
}
