/* Stand-in for the game's native side of com.utils.GPlayService (see NativeCalls). */
package gamenative;

import com.utils.GPlayService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every method here only records its call; a sign-in, loaded cloud data or leaderboard scores
 * reach no native game code.
 */
@Implements(GPlayService.class)
public class ShadowGPlayService {
    @Implementation
    protected void onSignedInCallback() {
        NativeCalls.record("onSignedInCallback");
    }

    @Implementation
    protected static void onCloudDataLoadedCallback(int callbackID, boolean success, byte[] data, int errCode, String devName) {
        NativeCalls.record("onCloudDataLoadedCallback", callbackID, success, data, errCode, devName);
    }

    @Implementation
    protected static void onCloudDataSavedCallback(int callbackID, boolean success) {
        NativeCalls.record("onCloudDataSavedCallback", callbackID, success);
    }

    @Implementation
    protected static void onGetLeaderboardScoresFinished(String leaderboardId, int errCode, Object[] scoresArray) {
        NativeCalls.record("onGetLeaderboardScoresFinished", leaderboardId, errCode, scoresArray);
    }

    @Implementation
    protected static void onLoadFriendsFinished(int errCode, Object[] playersArray) {
        NativeCalls.record("onLoadFriendsFinished", errCode, playersArray);
    }
}
