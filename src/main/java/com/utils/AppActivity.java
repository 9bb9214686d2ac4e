/*
 * Starts the game and connects its Java helpers to this activity. onCreate brings up the file,
 * audio, device, share and rating helpers first. It then brings up the native bridge, Play Games,
 * purchases and both ad libraries, and ends by marking the bridge, purchases and Play Games as
 * natively initialised. Later lifecycle callbacks go to fixed subsets of those singletons.
 * Activity results go to the bridge, and also to GPlayService when the code is in its range.
 * ChartBoost gets the back press first.
 */
package com.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.GPServiceNative;

import org.cocos2dx.lib.Cocos2dxActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's launcher activity: creates every helper, hands it the activity and forwards the
 * activity's lifecycle, results and back press to them.
 */
public class AppActivity extends Cocos2dxActivity implements IShareHelper {

    /**
     * Each line goes to the xgame tag with an AppActivity prefix, so the startup steps can be
     * filtered together in logcat.
     */
    private void _log(String msg) {
        Log.i("xgame", "AppActivity " + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileHelper.getInstance().setContext(this);
        AudioHelper.getInstance().setContext(this);
        DeviceAndSystem.getInstance().Init(this, AppActivity.class, R.drawable.icon);
        // The activity is passed twice: once as a context and once as the IShareHelper whose three
        // methods at the end of this class report the GL surface size and current GL.
        ShareInterface.getInstance().Init(this, this, R.string.file_provider_authority);
        AppRater.getInstance().init(this, getString(R.string.app_name));
        // Counts this launch toward the rating prompt. AppRaterTest shows this first launch stored
        // as count 1, and the prompt's rate choice opening this store link.
        AppRater.getInstance().appLaunched(getString(R.string.store_link));
        _log("file, audio, device, share and rater helpers are up");

        GPServiceNative.getInstance().onCreate(this, savedInstanceState);
        GPlayService.getInstance().init(this);
        InappPurchase.getInstance().init(this, false);
        UnityAds.getInstance().init(this, getString(R.string.unity_game_id));
        UnityAds.getInstance().nativeInit(getString(R.string.unity_rewarded_id), getString(R.string.unity_interstitial_id));
        // Takes the Cocos2d-x GL view from the superclass. AdsTest sees Chartboost's finish
        // callbacks reach the native side on the GL thread.
        ChartBoost.getInstance().init(this, mGLSurfaceView, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));
        _log("native bridge, play games, purchases and ads are up");

        // As the game's native side does once it is loaded.
        GPServiceNative.getInstance().setNativeInit();
        InappPurchase.getInstance().setNativeInit();
        GPlayService.getInstance().setNativeInit();
        _log("native side initialised");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChartBoost.getInstance().onStart();
        GPlayService.getInstance().onStart();
        // DeviceAndSystemTest shows a held wake lock released by onStop and taken again by
        // onStart.
        DeviceAndSystem.getInstance().onStart();
        GPServiceNative.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChartBoost.getInstance().onResume();
        AudioHelper.getInstance().onResume();
        GPServiceNative.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy tell the helpers before calling super. Start and resume do the
        // reverse and call super first.
        ChartBoost.getInstance().onPause();
        AudioHelper.getInstance().onPause();
        GPServiceNative.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ChartBoost.getInstance().onStop();
        DeviceAndSystem.getInstance().onStop();
        GPServiceNative.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ChartBoost.getInstance().onDestroy();
        GPServiceNative.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GPServiceNative.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GPServiceNative.getInstance().onActivityResult(requestCode, resultCode, data);
        // Both bounds are inclusive. AppActivityTest sends 10005, which reaches GPlayService, and
        // 10008, which reaches only the native bridge.
        if (requestCode >= GPlayService.START_OF_CODES && requestCode <= GPlayService.END_OF_CODES) {
            GPlayService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad on screen, if any, takes the back press.
        if (!ChartBoost.getInstance().onBackPressed()) {
            // ChartBoost returns true when an ad used the press, and the activity keeps running.
            // Otherwise the default handling finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    public int getGLSurfaceWidth() {
        return mGLSurfaceView.getWidth();
    }

    @Override
    public int getGLSurfaceHeight() {
        return mGLSurfaceView.getHeight();
    }

    @Override
    public GL10 getCurrentGL() {
        return mGLSurfaceView.getCurrentGL();
    }
}
