/*
 * The start, in the stand-in for the Android host (Robolectric; stubs/, not a device): builds the
 * game's activity through create, start and resume, runs its main looper until the native side
 * has seen the activity and the sign-in, then pauses, stops and destroys it. android.util.Log goes
 * to stdout. Run it with the README's start command; `mvn test` leaves it out.
 */
package gamenative;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utils.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        for (String call : new String[]{"nativeOnActivityCreated", "onSignedInCallback"}) {
            long end = System.currentTimeMillis() + 5000;
            while (NativeCalls.waitFor(call, 50) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native calls: " + NativeCalls.calls().size());
    }
}
