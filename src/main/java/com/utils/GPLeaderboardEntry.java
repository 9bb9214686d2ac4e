/*
 * One leaderboard row: player, raw and formatted score, and rank.
 */
package com.utils;

class GPLeaderboardEntry {
    public String mPlayerID;
    public String mPlayerName;
    public int mScore;
    public int mRank;
    public String mFormattedScore;
}
