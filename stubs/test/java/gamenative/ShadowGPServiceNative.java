/* Stand-in for the game's native side of com.google.android.gms.GPServiceNative (see NativeCalls). */
package gamenative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.GPFileItem;
import com.google.android.gms.GPServiceNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each body only records the call and its arguments in NativeCalls; the game's native code for
 * lifecycle events, activity results and downloads does not run here.
 */
@Implements(GPServiceNative.class)
public class ShadowGPServiceNative {
    @Implementation
    protected static void nativeOnActivityCreated(Activity activity, Bundle state, boolean hc) {
        NativeCalls.record("nativeOnActivityCreated", activity, state, hc);
    }

    @Implementation
    protected static void nativeOnActivityResult(Activity activity, int reqCode, int resCode, Intent data) {
        NativeCalls.record("nativeOnActivityResult", activity, reqCode, resCode, data);
    }

    @Implementation
    protected static void nativeOnActivityDestroyed(Activity activity) {
        NativeCalls.record("nativeOnActivityDestroyed", activity);
    }

    @Implementation
    protected static void nativeOnActivityPaused(Activity activity) {
        NativeCalls.record("nativeOnActivityPaused", activity);
    }

    @Implementation
    protected static void nativeOnActivityResumed(Activity activity) {
        NativeCalls.record("nativeOnActivityResumed", activity);
    }

    @Implementation
    protected static void nativeOnActivityStopped(Activity activity) {
        NativeCalls.record("nativeOnActivityStopped", activity);
    }

    @Implementation
    protected static void nativeOnActivityStarted(Activity activity) {
        NativeCalls.record("nativeOnActivityStarted", activity);
    }

    @Implementation
    protected static void nativeOnActivitySaveInstanceState(Activity activity, Bundle outState) {
        NativeCalls.record("nativeOnActivitySaveInstanceState", activity, outState);
    }

    @Implementation
    protected static void onFileDownloadFinished(GPFileItem file, int res) {
        NativeCalls.record("onFileDownloadFinished", file, res);
    }

    @Implementation
    protected static void nativeShowPlayerSelectUI(int minPl, int maxPl, boolean aMatch) {
        NativeCalls.record("nativeShowPlayerSelectUI", minPl, maxPl, aMatch);
    }

    @Implementation
    protected static void nativeShowTurnedBaseMatchUI() {
        NativeCalls.record("nativeShowTurnedBaseMatchUI");
    }
}
