// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the rows of a
// leaderboard loaded so far; LeaderboardsClient builds them.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {

    protected LeaderboardScoreBuffer(List<LeaderboardScore> scores, boolean hasNextPage) {
        super(scores, hasNextPage);
    }
}
