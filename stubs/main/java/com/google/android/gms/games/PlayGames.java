// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK). Hands out the in-memory
// clients and holds all of their state in static fields, for one local player who is signed in.
// The public static calls below the client getters are for tests: they set that state up and read
// it back.
package com.google.android.gms.games;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayGames {

    /** Actions of the plain Intents the clients answer, and the compare-profile player id extra. */
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.standin.ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.standin.LEADERBOARDS";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.standin.SELECT_SNAPSHOT";
    public static final String ACTION_COMPARE_PROFILE = "com.google.android.gms.games.standin.COMPARE_PROFILE";
    public static final String ACTION_FRIENDS_CONSENT = "com.google.android.gms.games.standin.FRIENDS_CONSENT";
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.standin.PLAYER_ID";

    private static final String DEFAULT_NAME = "Local Player";
    private static final String DEFAULT_ID = "local-player";

    /**
     * Unlike the SDK, where the player comes from the signed-in account, tests set these, starting
     * from the defaults.
     */
    static String localName = DEFAULT_NAME;
    static String localId = DEFAULT_ID;
    static final Set<String> unlocked = new LinkedHashSet<>();
    static final Map<String, Integer> steps = new HashMap<>();
    /** leaderboard id -> player id -> score, in the order the players first scored. */
    static final Map<String, Map<String, Long>> scores = new HashMap<>();
    /** player id -> name given with addLeaderboardEntry. */
    static final Map<String, String> scoreNames = new HashMap<>();
    static final List<Player> friends = new ArrayList<>();
    static int friendsLoaded;
    static boolean friendsConsentMissing;
    static final Map<String, byte[]> snapshotData = new HashMap<>();
    static final Map<String, SnapshotsClient.Metadata> snapshotMeta = new HashMap<>();
    static final Set<String> snapshotConflicts = new HashSet<>();

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity);
    }

    static Player localPlayer() {
        return newPlayer(localName, localId, null);
    }

    static Map<String, Long> board(String leaderboardId) {
        return scores.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
    }

    static boolean isFriend(String playerId) {
        for (Player friend : friends) {
            if (friend.getPlayerId().equals(playerId)) return true;
        }
        return false;
    }

    // ---- test-facing

    /** Sets the signed-in local player. */
    public static void setLocalPlayer(String name, String id) {
        localName = name;
        localId = id;
    }

    /** Builds a Player, e.g. for setFriends; icon may be null. */
    public static Player newPlayer(String name, String id, Uri icon) {
        return new PlayerImpl(name, id, icon);
    }

    /** Gives another player's score on a leaderboard (replaces that player's earlier one). */
    public static void addLeaderboardEntry(String leaderboardId, String playerName, String playerId, long score) {
        board(leaderboardId).put(playerId, score);
        scoreNames.put(playerId, playerName);
    }

    /** Sets the local player's friends list, served by loadFriends/loadMoreFriends from its start. */
    public static void setFriends(List<Player> players) {
        friends.clear();
        friends.addAll(players);
        friendsLoaded = 0;
    }

    /** While true, loadFriends fails with FriendsResolutionRequiredException. */
    public static void setFriendsConsentMissing(boolean missing) {
        friendsConsentMissing = missing;
    }

    /** While true, opening that snapshot with RESOLUTION_POLICY_MANUAL answers a conflict. */
    public static void setSnapshotConflict(String name, boolean conflict) {
        if (conflict) snapshotConflicts.add(name);
        else snapshotConflicts.remove(name);
    }

    /** Ids of the achievements unlocked so far, in unlock order. */
    public static Set<String> getUnlockedAchievements() {
        return new LinkedHashSet<>(unlocked);
    }

    /** Steps last set on an achievement, 0 if never set. */
    public static int getAchievementSteps(String id) {
        Integer n = steps.get(id);
        return n == null ? 0 : n;
    }

    /** Description of the last commit of a snapshot, null if it was never committed. */
    public static String getSnapshotDescription(String name) {
        SnapshotsClient.Metadata meta = snapshotMeta.get(name);
        return meta == null ? null : meta.description;
    }

    /** Clears all state back to the defaults. */
    public static void resetStandIn() {
        setLocalPlayer(DEFAULT_NAME, DEFAULT_ID);
        unlocked.clear();
        steps.clear();
        scores.clear();
        scoreNames.clear();
        friends.clear();
        friendsLoaded = 0;
        friendsConsentMissing = false;
        snapshotData.clear();
        snapshotMeta.clear();
        snapshotConflicts.clear();
    }

    private static final class PlayerImpl implements Player {
        private final String name;
        private final String id;
        private final Uri icon;

        PlayerImpl(String name, String id, Uri icon) {
            this.name = name;
            this.id = id;
            this.icon = icon;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public Uri getIconImageUri() {
            return icon;
        }
    }
}
