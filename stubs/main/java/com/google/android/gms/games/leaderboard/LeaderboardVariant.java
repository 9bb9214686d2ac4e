// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the collection and
// time span values that LeaderboardsClient's loads take.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int COLLECTION_PUBLIC = 0;
    int COLLECTION_FRIENDS = 3;

    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_WEEKLY = 1;
    int TIME_SPAN_ALL_TIME = 2;
}
