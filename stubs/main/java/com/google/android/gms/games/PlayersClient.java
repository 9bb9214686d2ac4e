// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): answers the local
// player, the compare-profile Intent, and the friends list (set by a test) in pages.
package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(PlayGames.localPlayer());
    }

    /**
     * forceReload is ignored here; the SDK uses it to bypass its cached data.
     */
    public Task<AnnotatedData<Player>> getCurrentPlayer(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(PlayGames.localPlayer()));
    }

    public Task<Intent> getCompareProfileIntent(String otherPlayerId) {
        return Tasks.forResult(new Intent(PlayGames.ACTION_COMPARE_PROFILE)
                .putExtra(PlayGames.EXTRA_PLAYER_ID, otherPlayerId));
    }

    /** The first page of friends. */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (PlayGames.friendsConsentMissing) {
            PendingIntent consent = PendingIntent.getActivity(activity, 0,
                    new Intent(PlayGames.ACTION_FRIENDS_CONSENT), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new FriendsResolutionRequiredException(consent));
        }
        PlayGames.friendsLoaded = 0;
        return loadMoreFriends(pageSize);
    }

    /** The friends loaded so far with the next page added. */
    public Task<AnnotatedData<PlayerBuffer>> loadMoreFriends(int pageSize) {
        int total = PlayGames.friends.size();
        PlayGames.friendsLoaded = Math.min(total, PlayGames.friendsLoaded + pageSize);
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(
                PlayGames.friends.subList(0, PlayGames.friendsLoaded), PlayGames.friendsLoaded < total)));
    }
}
