/*
 * Wraps the Cocos2dxAccelerometer singleton, which getInstance fetches once and keeps. Data and
 * availability queries pass straight through to it. Exceptions from enable and disable are logged
 * under the "game" tag and not rethrown. mDebugMode starts as true, so each availability check is
 * also logged.
 */
package com.utils;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxAccelerometer;

public class CCMotion {

    private static CCMotion _instance = null;

    private boolean mDebugMode = true;

    private void _log(String message) {
        if (mDebugMode)
            Log.i("game", "CCMotion - " + message);
    }

    public static CCMotion getInstance() {
        if (_instance == null) {
            _instance = new CCMotion();
            _instance.mAccelerometer = Cocos2dxAccelerometer.getInstance();
        }
        return _instance;
    }

    private Cocos2dxAccelerometer mAccelerometer = null;

    /**
     * Uses the stored accelerometer directly, so the instance must come from getInstance.
     */
    public float[] getAccelerationData() {
        return mAccelerometer.getAccelerationData();
    }

    public boolean isAccelerometerAvailable() {
        _log("isAccelerometerAvailable() - " + mAccelerometer.isAccelerometerAvailable());
        return mAccelerometer.isAccelerometerAvailable();
    }

    public void startAccelerometerUpdate(float interval) {
        try {
            mAccelerometer.enable(interval);
        } catch (Exception e) {
            Log.i("game", "startAccelerometerUpdate - exception - " + e.toString());
        }
    }

    public void stopAccelerometerUpdate() {
        try {
            mAccelerometer.disable();
        } catch (Exception e) {
            Log.i("game", "stopAccelerometerUpdate - exception - " + e.toString());
        }
    }

}
