// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): a player, built by
// PlayGames (the local player, friends, leaderboard score holders).
package com.google.android.gms.games;

import android.net.Uri;

/**
 * Three getters only; the SDK's Player also has others, such as getTitle.
 */
public interface Player {

    String getDisplayName();

    String getPlayerId();

    Uri getIconImageUri();
}
