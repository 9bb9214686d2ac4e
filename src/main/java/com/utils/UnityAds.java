/*
 * Bridges the Unity Ads SDK to native code through one shared instance. init starts the SDK and
 * nativeInit supplies the rewarded and interstitial placement IDs. Loads run once the SDK reports
 * initialization and an ID is set, whichever of the two arrives first. Three listeners keep
 * mInitialized and the ready flags in step with SDK callbacks, and show results go back to native
 * code through the two native methods. Loading and showing do nothing until initialization
 * completes.
 */
package com.utils;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Objects;

public class UnityAds {

    /**
     * Implemented in native code and called only from onVideoAdFinishedCb, reward first and then
     * finish.
     */
    public native void onRewardEarned();
    public native void onAdFinished();

    private static UnityAds mInstance = null;
    public Activity mActivity = null;
    /**
     * mTestMode is passed to SDK initialize as its test-mode argument, mDebugMode gates all _log
     * output, and mDisabled makes init skip SDK initialization, which leaves mInitialized false.
     */
    boolean mTestMode = false;
    boolean mDebugMode = false;
    boolean mDisabled = false;

    private String mRewardedAdUnitID;
    private String mInterstitialAdUnitID;
    /**
     * Set only by the initialization listener. The ready flags are set by loadListener and cleared
     * as soon as a show is started.
     */
    boolean mInitialized = false;
    boolean mRewardedAdReady = false;
    boolean mInterstitialAdReady = false;

    private void _log(String message) {
        if (mDebugMode) {
            Log.i("xgame", "UnityAds - " + message);
        }
    }

    /**
     * Creates the shared instance on the first call, so flags and IDs persist across all callers.
     */
    public static UnityAds getInstance(){
        if(mInstance == null){
            mInstance = new UnityAds();
        }
        return mInstance;
    }

    private IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
        @Override
        public void onInitializationComplete() {
            _log("initialization complete");
            mInitialized = true;
            // Loads are tried here in case nativeInit already set the IDs. If it has not, the null
            // checks in the load methods skip them and nativeInit loads later.
            loadInterstitial();
            loadRewardedAd();
        }

        @Override
        public void onInitializationFailed(com.unity3d.ads.UnityAds.UnityAdsInitializationError error, String message) {
            _log("initialization failed with error: [" + error + "] " + message);
        }
    };

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            _log("onUnityAdsAdLoaded: " + placementId);
            // The rewarded ID is checked first, so if both IDs are the same string only the
            // rewarded flag becomes true.
            if (Objects.equals(placementId, mRewardedAdUnitID)) {
                mRewardedAdReady = true;
            } else if (Objects.equals(placementId, mInterstitialAdUnitID)) {
                mInterstitialAdReady = true;
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, com.unity3d.ads.UnityAds.UnityAdsLoadError error, String message) {
            // A failed load is only logged and the ready flag stays false, so the next
            // hasCachedRewardedAd or showInterstitial call retries the load.
            _log("Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    private void onVideoAdFinishedCb(boolean rewarded)
    {
        // If a native method is not registered, the error is logged and swallowed. A missing
        // onRewardEarned also skips onAdFinished.
        try {
            if (rewarded)
            {
                onRewardEarned();
            }
            onAdFinished();
        } catch (UnsatisfiedLinkError e) {
            _log("onVideoAdFinished not found " + e);
        }
    }

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, com.unity3d.ads.UnityAds.UnityAdsShowError error, String message) {
            _log("failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            // A failed show still reports finish, without a reward, and does not reload the
            // placement.
            onVideoAdFinishedCb(false);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            _log("onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            _log("onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, com.unity3d.ads.UnityAds.UnityAdsShowCompletionState state) {
            _log("onUnityAdsShowComplete: " + placementId + "state: " + state);
            // A reward is reported only if the placement played to COMPLETED and is the rewarded
            // one. For example, a SKIPPED rewarded ad or a completed interstitial gives
            // onAdFinished alone.
            onVideoAdFinishedCb(state.equals(com.unity3d.ads.UnityAds.UnityAdsShowCompletionState.COMPLETED) && placementId.equals(mRewardedAdUnitID));
            // Reloads the placement just shown, because the show methods cleared its ready flag.
            com.unity3d.ads.UnityAds.load(placementId, new UnityAdsLoadOptions(), loadListener);
        }
    };

    public boolean hasCachedRewardedAd() {
        _log("hasCachedRewardedAd - mInitialized:" + mInitialized);
        if (!mInitialized) {
            return false;
        }
        if (!mRewardedAdReady) {
            // Readiness changes only when loadListener reports the placement, so this call returns
            // the flag as it stood and a later call can see the finished load.
            loadRewardedAd();
        }
        return mRewardedAdReady;
    }

    public void init(Activity activity, String gameId)
    {

        _log("init - " + gameId + " testMode : " + mTestMode);
        // The activity is stored even when disabled, and both show methods pass it to the SDK.
        mActivity = activity;
        if (mDisabled)
        {
            Log.i("xgame","UnityAds Java - DISABLED");
        }
        else {
            try {
                com.unity3d.ads.UnityAds.initialize(activity, gameId, mTestMode, initializationListener);
            } catch (Exception e) {
                // After an exception mInitialized stays false, so every later load and show call
                // is a no-op.
                _log("init - exception - " + e.toString());
            }
        }
    }

    public boolean showInterstitial() {
        _log("showInterstitial - mInitialized:" + mInitialized);
        if (!mInitialized) {
            return false;
        }
        if (mInterstitialAdReady) {
            com.unity3d.ads.UnityAds.show(mActivity, mInterstitialAdUnitID, new UnityAdsShowOptions(), showListener);
            // The flag is cleared at once so a repeat call cannot show the same ad, and
            // onUnityAdsShowComplete reloads it.
            mInterstitialAdReady = false;
            return true;
        }
        else{
            loadInterstitial();
            return false;
        }
    }

    /**
     * Unlike showInterstitial, this returns nothing and does not start a load when no ad is ready.
     * When an ad is shown, the outcome arrives through the native callbacks.
     */
    public void showRewardedAd() {
        _log("showRewardedAd - mInitialized:" + mInitialized);
        if (!mInitialized) {
            return;
        }
        if (mRewardedAdReady) {
            com.unity3d.ads.UnityAds.show(mActivity, mRewardedAdUnitID, new UnityAdsShowOptions(), showListener);
            mRewardedAdReady = false;
        }
    }

    public void loadInterstitial() {
        _log("loadInterstitial - mInitialized:" + mInitialized);
        if (!mInitialized) {
            return;
        }
        // Skips the load when nativeInit has not set the ID yet, or when an ad is already loaded,
        // which avoids a duplicate load.
        if (mInterstitialAdUnitID != null && !mInterstitialAdReady) {
            _log("loadInterstitial");
            com.unity3d.ads.UnityAds.load(mInterstitialAdUnitID, new UnityAdsLoadOptions(),loadListener);
        }
    }

    public void loadRewardedAd()
    {
        _log("loadRewardedAd - mInitialized:" + mInitialized);
        if (!mInitialized)
        {
            return;
        }
        if(mRewardedAdUnitID != null && !mRewardedAdReady) {
            _log("loadRewardedAd");
            com.unity3d.ads.UnityAds.load(mRewardedAdUnitID, new UnityAdsLoadOptions(),loadListener);
        }
    }

    public void nativeInit(String rewardedAdUnitID, String interstitialAdUnitID)
    {
        _log("nativeInit: " + "rewardedAdUnitID:" + rewardedAdUnitID + "   interstitialAdUnitID:" + interstitialAdUnitID);
        mRewardedAdUnitID = rewardedAdUnitID;
        mInterstitialAdUnitID = interstitialAdUnitID;

        // If the SDK finished first, its listener found null IDs, so loading happens here instead.
        if (mInitialized) {
            loadInterstitial();
            loadRewardedAd();
        }
    }
}
