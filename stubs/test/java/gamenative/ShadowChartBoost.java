/* Stand-in for the game's native side of com.utils.ChartBoost (see NativeCalls). */
package gamenative;

import com.utils.ChartBoost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call is only recorded in NativeCalls; no native game code runs.
 */
@Implements(ChartBoost.class)
public class ShadowChartBoost {
    @Implementation
    protected void onInterstitialFinished() {
        NativeCalls.record("onInterstitialFinished");
    }

    @Implementation
    protected void onDidShowRewardedVideoAd(String location, int reward) {
        NativeCalls.record("onDidShowRewardedVideoAd", location, reward);
    }
}
