/*
 * Wraps an input device and tags it with a controller type. A name containing
 * KEYPAD_PS3_CONTROLLER, in any letter case, gives CONTROLLER_ID_PS3, and anything else, including
 * a null device, gives CONTROLLER_ID_JOYSTICK. A null device also yields the ID -1 and the name
 * "Unknown".
 */
package com.utils;

import android.util.Log;
import android.view.InputDevice;

class GameController {
    public static final String KEYPAD_PS3_CONTROLLER = "PLAYSTATION(R)3";

    public static final int CONTROLLER_ID_UNKNOWN = 0;
    public static final int CONTROLLER_ID_PS3 = 1;
    public static final int CONTROLLER_ID_JOYSTICK = 6;

    public InputDevice mDevice;
    public int mType;

    public GameController(InputDevice dev) {
        mDevice = dev;

        mType = CONTROLLER_ID_JOYSTICK;

        if (mDevice != null) {
            if (mDevice.getName().toLowerCase().contains(KEYPAD_PS3_CONTROLLER.toLowerCase())) {
                Log.i("xgame", "java - controller found - KEYPAD_PS3_CONTROLLER");
                mType = CONTROLLER_ID_PS3;
            }
        }
    }

    public int getId() {
        return (mDevice != null) ? mDevice.getId() : -1;
    }

    public String getName() {
        return (mDevice != null) ? mDevice.getName() : "Unknown";
    }
}
