/*
 * Checks CCMotion and GameController. The accelerometer counts as available only when the sensor
 * manager has one, and readings reach getAccelerationData only between start and stop. A
 * controller is typed PS3 by its device name and joystick otherwise, and a null device gives fixed
 * defaults.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.*;

import org.junit.Test;
import org.robolectric.shadows.*;

public class DeviceInputTest extends AppTest {

    @Test
    public void accelerometerUpdatesReachTheGameOnlyWhileStarted() {
        CCMotion motion = CCMotion.getInstance();
        var sm = shadowOf(activity.getSystemService(SensorManager.class));
        // No accelerometer yet; adding one makes the next call true, so availability is checked on
        // each call.
        assertFalse(motion.isAccelerometerAvailable());
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        assertTrue(motion.isAccelerometerAvailable());

        motion.startAccelerometerUpdate(0.02f);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{1f, -2f, 9.8f}).build());
        assertArrayEquals(new float[]{1f, -2f, 9.8f}, motion.getAccelerationData(), 0);
        motion.stopAccelerometerUpdate();
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[3]).build());
        // After stop the zero reading is ignored and the last values remain.
        assertArrayEquals(new float[]{1f, -2f, 9.8f}, motion.getAccelerationData(), 0);
    }

    @Test
    public void controllersArePs3PadsByNameOrJoysticks() {
        var ps3 = ShadowInputDevice.makeInputDeviceNamed("Sony PlayStation(R)3 Controller");
        GameController pad = new GameController(ps3);
        assertEquals(GameController.CONTROLLER_ID_PS3, pad.mType);
        assertEquals(ps3.getId(), pad.getId());
        assertEquals(ps3.getName(), pad.getName());
        // Any name not matched as PS3 becomes a joystick.
        assertEquals(GameController.CONTROLLER_ID_JOYSTICK, new GameController(ShadowInputDevice.makeInputDeviceNamed("Xbox Wireless")).mType);
        GameController none = new GameController(null);
        // Without a device the ID is -1 and the name Unknown.
        assertEquals(-1, none.getId());
        assertEquals("Unknown", none.getName());
    }
}
