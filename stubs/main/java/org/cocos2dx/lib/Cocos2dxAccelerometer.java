/*
 * Stand-in for the Cocos2d-x engine's accelerometer (stubs/, not the engine): listens to the
 * accelerometer through Android's SensorManager and keeps the last x, y, z it received.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Cocos2dxAccelerometer implements SensorEventListener {
    private static Cocos2dxAccelerometer sInstance = null;
    private final float[] mData = new float[3];

    public static Cocos2dxAccelerometer getInstance() {
        if (sInstance == null) {
            sInstance = new Cocos2dxAccelerometer();
        }
        return sInstance;
    }

    private SensorManager sensorManager() {
        return (SensorManager) Cocos2dxActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean isAccelerometerAvailable() {
        return sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /** interval: seconds between updates. */
    public void enable(float interval) {
        SensorManager sm = sensorManager();
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), (int) (interval * 1000000));
    }

    public void disable() {
        sensorManager().unregisterListener(this);
    }

    public synchronized float[] getAccelerationData() {
        return mData.clone();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // Keeps the raw axes as given, while the engine's class adjusts them for the screen's
        // orientation and hands them to native code.
        System.arraycopy(event.values, 0, mData, 0, 3);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
