// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): one row of a
// leaderboard, as LeaderboardsClient answers it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {

    Player getScoreHolder();

    String getScoreHolderDisplayName();

    long getRank();

    /** The score as text. */
    String getDisplayScore();

    long getRawScore();
}
