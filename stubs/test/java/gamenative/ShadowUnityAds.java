/* Stand-in for the game's native side of com.utils.UnityAds (see NativeCalls). */
package gamenative;

import com.utils.UnityAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UnityAds.class)
public class ShadowUnityAds {
    @Implementation
    protected void onRewardEarned() {
        NativeCalls.record("onRewardEarned");
    }

    @Implementation
    protected void onAdFinished() {
        NativeCalls.record("onAdFinished");
    }
}
