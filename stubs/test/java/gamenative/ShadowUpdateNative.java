/*
 * Stand-in for the game's native side of m.i.n.i (see NativeCalls), and for the library that its
 * static block loads.
 */
package gamenative;

import android.content.Context;

import m.i.n.i;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(i.class)
public class ShadowUpdateNative {
    /**
     * This empty body takes the place of the class's static initializer, so none of its static
     * block runs here, unlike on a device.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void updateIgnore(Context context) {
        NativeCalls.record("updateIgnore", context);
    }

    @Implementation
    protected static void updateOpen(Context context, String url) {
        NativeCalls.record("updateOpen", context, url);
    }
}
