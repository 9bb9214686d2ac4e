/*
 * Checks GPlayService against Play Games library state set through PlayGames. Results reach the
 * native side as NativeCalls. The tests cover sign-in and its refresh on start, achievements, and
 * leaderboard rows with the local player ranked among them. They also cover friends loaded with or
 * without photos, the consent request flow, and snapshots saved, loaded, in conflict, chosen in
 * the picker or failing offline. Calls made before init wait for sign-in, except saves.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;

import com.google.android.gms.games.*;

import gamenative.NativeCalls;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

public class GPlayServiceTest extends AppTest {

    /**
     * Requires status 0 in the second argument and renders each entry of the third as
     * name/id/score/rank followed by a comma.
     */
    private static String rows(NativeCalls.Call c) {
        assertEquals(0, c.args[1]);
        StringBuilder sb = new StringBuilder();
        for (Object o : (Object[]) c.args[2]) {
            GPLeaderboardEntry e = (GPLeaderboardEntry) o;
            sb.append(e.mPlayerName).append('/').append(e.mPlayerID).append('/').append(e.mScore).append('/').append(e.mRank).append(',');
        }
        return sb.toString();
    }

    /**
     * Idles first because the screen is started from posted work. Then it checks the next
     * started-for-result intent's action and request code.
     */
    private ShadowActivity.IntentForResult shown(String action, int code) {
        idle();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, shown.intent.getAction());
        assertEquals(code, shown.requestCode);
        return shown;
    }

    @Test
    public void signInGivesThePlayerAndStartRefreshesIt() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        // Sign-in happened during AppTest's startup, giving Local Player.
        awaitNative("onSignedInCallback");
        assertEquals("Local Player", gp.getLoggedInPlayerName());
        gp.showSignIn();
        assertEquals("local-player", gp.getLoggedInPlayerID()); // a new sign-in would have cleared it
        idle();
        PlayGames.setLocalPlayer("Renamed", "id2");
        // A stop and start cycle reloads the player from the library, picking up the new name and
        // ID.
        app.pause().stop().start().resume();
        idle();
        assertEquals("Renamed", gp.getLoggedInPlayerName());
        assertEquals("id2", gp.getLoggedInPlayerID());
    }

    @Test
    public void achievementsScreenAndProgressReachTheService() {
        GPlayService gp = GPlayService.getInstance();
        gp.showAchievements();
        // The achievements screen opens with request code 10002, and leaderboards with 10001.
        shown(PlayGames.ACTION_ACHIEVEMENTS, 10002);
        gp.unlockAchievement("a1");
        gp.setAchievementCounter("a2", 7);
        assertEquals(Set.of("a1"), PlayGames.getUnlockedAchievements());
        assertEquals(7, PlayGames.getAchievementSteps("a2"));
    }

    @Test
    public void topScoresFriendsOnlyAndNotSignedIn() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        gp.showLeaderboards();
        shown(PlayGames.ACTION_LEADERBOARDS, 10001);
        PlayGames.addLeaderboardEntry("lb", "Ann", "ann", 500);
        PlayGames.addLeaderboardEntry("lb", "Bob", "bob", 100);
        gp.setHighScore("lb", 300);
        // With last argument 0 all players are ranked, and the local score 300 falls between 500
        // and 100 at rank 2.
        assertTrue(gp.getLeaderboardScores("lb", 5, 0));
        NativeCalls.Call c = awaitNative("onGetLeaderboardScoresFinished");
        assertEquals("lb", c.args[0]);
        assertEquals("Ann/ann/500/1,Local Player/local-player/300/2,Bob/bob/100/3,", rows(c));
        PlayGames.setFriends(List.of(PlayGames.newPlayer("Bob", "bob", null)));
        NativeCalls.clear();
        assertTrue(gp.getLeaderboardScores("lb", 5, 3));
        // With last argument 3 only the local player and friends remain. Ann drops out and ranks
        // are renumbered 1 and 2.
        assertEquals("Local Player/local-player/300/1,Bob/bob/100/2,", rows(awaitNative("onGetLeaderboardScoresFinished")));
        // A new instance that never signed in returns false.
        assertFalse(new GPlayService().getLeaderboardScores("lb", 5, 0));
    }

    @Test
    public void localPlayerIsAddedWithItsRankAfterPagedTopScores() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        StringBuilder top60 = new StringBuilder();
        // 80 entries score 999 down to 920, so the local 10 ranks 81st; top60 holds the expected
        // first 60 rows.
        for (int i = 1; i <= 80; i++) {
            if (i <= 60) top60.append("P" + i + "/p" + i + "/" + (1000 - i) + "/" + i + ",");
            PlayGames.addLeaderboardEntry("lb", "P" + i, "p" + i, 1000 - i);
        }
        gp.setHighScore("lb", 10);
        // A count of 0 with last argument 0 returns false and sends nothing.
        assertFalse(gp.getLeaderboardScores("lb", 0, 0));
        idle();
        assertFalse(nativeNames().contains("onGetLeaderboardScoresFinished"));
        assertTrue(gp.getLeaderboardScores("lb", 0, 2));
        // With last argument 2 a count of 0 still returns true and sends only the local player at
        // rank 81.
        assertEquals("Local Player/local-player/10/81,", rows(awaitNative("onGetLeaderboardScoresFinished")));
        NativeCalls.clear();
        assertTrue(gp.getLeaderboardScores("lb", 30, 2));
        String all = rows(awaitNative("onGetLeaderboardScoresFinished"));
        assertTrue(all, all.startsWith("P1/p1/999/1,P2/p2/998/2,"));
        assertTrue(all, all.endsWith(",P30/p30/970/30,Local Player/local-player/10/81,"));
        // Count 30 gives P1 to P30 followed by the local player, 31 rows.
        assertEquals(31, all.split(",").length);
        NativeCalls.clear();
        assertTrue(gp.getLeaderboardScores("lb", 60, 0));
        // Count 60 with last argument 0 gives exactly the top 60 rows, with no local player row
        // added.
        assertEquals(top60.toString(), rows(awaitNative("onGetLeaderboardScoresFinished")));
    }

    @Test
    public void friendsComeInPagesAndCompareProfileOpens() throws Exception {
        List<Player> friends = new ArrayList<>();
        // 201 friends come back in one callback with status 0. Their photos were not asked for, so
        // no bitmap is loaded.
        for (int i = 0; i < 201; i++) {
            friends.add(PlayGames.newPlayer("F" + i, "f" + i, null));
        }
        PlayGames.setFriends(friends);
        GPlayService.getInstance().loadFriends(false, false);
        NativeCalls.Call c = awaitNative("onLoadFriendsFinished");
        assertEquals(0, c.args[0]);
        Object[] got = (Object[]) c.args[1];
        assertEquals(201, got.length);
        GPPlayerEntry last = (GPPlayerEntry) got[200];
        assertEquals("F200/f200/false", last.mPlayerName + "/" + last.mPlayerID + "/" + last.mBitmapLoaded);
        GPlayService.getInstance().showFriendRequestUI("f7");
        // Opens the compare profile screen with request code 10007 and the friend's ID in the
        // extra.
        assertEquals("f7", shown(PlayGames.ACTION_COMPARE_PROFILE, 10007).intent.getStringExtra(PlayGames.EXTRA_PLAYER_ID));
    }

    @Test
    public void friendsPhotosAreLoadedAsBitmaps() throws Exception {
        List<Player> friends = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            File png = new File(activity.getCacheDir(), i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Each PNG is i pixels wide and 5 high, so the decoded width shows which friend's
                // photo it is.
                Bitmap.createBitmap(i, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            friends.add(PlayGames.newPlayer("F" + i, "f" + i, Uri.fromFile(png)));
        }
        friends.add(PlayGames.newPlayer("None", "none", null));
        // A null photo Uri and a file that does not exist both leave the bitmap unloaded, yet both
        // friends are still listed.
        friends.add(PlayGames.newPlayer("Gone", "gone", Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        PlayGames.setFriends(friends);
        GPlayService.getInstance().loadFriends(false, true);
        Object[] got = (Object[]) awaitNative("onLoadFriendsFinished").args[1];
        for (int i = 0; i < 2; i++) {
            GPPlayerEntry e = (GPPlayerEntry) got[i];
            assertTrue(e.mBitmapLoaded);
            assertEquals(i + 1, e.mBitmap.getWidth());
            assertEquals(5, e.mBitmap.getHeight());
        }
        assertFalse(((GPPlayerEntry) got[2]).mBitmapLoaded);
        assertFalse(((GPPlayerEntry) got[3]).mBitmapLoaded);
    }

    @Test
    public void noFriendsWithPhotosReportsAnEmptyList() throws Exception {
        GPlayService.getInstance().loadFriends(false, true);
        NativeCalls.Call call = awaitNative("onLoadFriendsFinished");
        assertEquals(0, call.args[0]);
        // With no friends the call still succeeds, with status 0 and an empty array.
        assertEquals(0, ((Object[]) call.args[1]).length);
    }

    @Test
    public void missingConsentIsAskedOnceAndRetriedAfterIt() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        ShadowActivity sa = shadowOf(activity);
        PlayGames.setFriends(List.of(PlayGames.newPlayer("A", "a", null)));
        PlayGames.setFriendsConsentMissing(true);
        gp.loadFriends(false, true);
        idle();
        // Missing consent is asked for through an intent sender with code 10006. Cancelling it
        // reports status 2004.
        assertEquals(10006, sa.getLastIntentSenderRequest().requestCode);
        assertEquals(PlayGames.ACTION_FRIENDS_CONSENT, sa.getNextStartedActivity().getAction());
        activity.onActivityResult(10006, Activity.RESULT_CANCELED, null);
        assertEquals(2004, awaitNative("onLoadFriendsFinished").args[0]);
        NativeCalls.clear();
        gp.loadFriends(false, false);
        // With the first argument false after a refusal, nothing is asked and status 2042 comes
        // back at once.
        assertEquals(2042, awaitNative("onLoadFriendsFinished").args[0]);
        gp.loadFriends(true, false);
        idle();
        // With the first argument true a new request goes out under 10005. Once consent exists, an
        // OK result retries and delivers friend a.
        assertEquals(10005, sa.getLastIntentSenderRequest().requestCode);
        PlayGames.setFriendsConsentMissing(false);
        NativeCalls.clear();
        activity.onActivityResult(10005, Activity.RESULT_OK, null);
        NativeCalls.Call c = awaitNative("onLoadFriendsFinished");
        assertEquals(0, c.args[0]);
        assertEquals("a", ((GPPlayerEntry) ((Object[]) c.args[1])[0]).mPlayerID);
    }

    @Test
    public void savedDataLoadsBackAndAConflictRetries() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        gp.cloudSaveData("slot", "Level 3", 5, new byte[]{1, 2, 3});
        // A save reports its request ID and true, and stores the description.
        assertEquals("[5, true]", Arrays.toString(awaitNative("onCloudDataSavedCallback").args));
        assertEquals("Level 3", PlayGames.getSnapshotDescription("slot"));
        gp.cloudLoadData("slot", 6);
        // A plain load gives the ID, true, the saved bytes, 0 and the device model.
        assertEquals("[6, true, [1, 2, 3], 0, " + Build.MODEL + "]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
        PlayGames.setSnapshotConflict("slot", true);
        NativeCalls.clear();
        gp.cloudLoadData("slot", 7);
        assertEquals("[7, true, [1, 2, 3], 790300, " + Build.MODEL + "]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
        idle();
        // A conflict still ends in one load callback with the data, differing only in the fourth
        // argument.
        assertEquals(1, Collections.frequency(nativeNames(), "onCloudDataLoadedCallback"));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NativeCalls.clear();
        gp.cloudLoadData("slot", 9);
        gp.cloudSaveData("slot", "d", 10, new byte[]{1});
        assertEquals("[9, false, null, 101, ]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
        assertEquals("[10, false]", Arrays.toString(awaitNative("onCloudDataSavedCallback").args));
        idle();
        // Offline, the load and the save each fail once with false, in the order they were called.
        assertEquals(List.of("onCloudDataLoadedCallback", "onCloudDataSavedCallback"), nativeNames());
    }

    @Test
    public void emptyNameOpensThePickerAndItsChoiceLoads() throws Exception {
        GPlayService gp = GPlayService.getInstance();
        gp.cloudSaveData("slot", "d", 1, new byte[]{9});
        gp.cloudLoadData("", 8);
        shown(PlayGames.ACTION_SELECT_SNAPSHOT, 10004);
        activity.onActivityResult(10004, Activity.RESULT_CANCELED, null);
        // An empty name opens the snapshot picker with code 10004, and cancelling it fails the
        // load with 104 in fourth place.
        assertEquals("[8, false, null, 104, ]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
        NativeCalls.clear();
        gp.cloudLoadData("", 9);
        shown(PlayGames.ACTION_SELECT_SNAPSHOT, 10004);
        Parcel p = Parcel.obtain();
        p.writeString("slot");
        p.writeString(null);
        p.writeString(null);
        p.setDataPosition(0);
        activity.onActivityResult(10004, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", SnapshotsClient.Metadata.CREATOR.createFromParcel(p)));
        assertEquals("[9, true, [9], 0, " + Build.MODEL + "]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
    }

    @Test
    public void callsBeforeSignInWaitForItButSavesAreDropped() throws Exception {
        // A new instance used before init. The save is dropped, while the load and friends calls
        // run once init has signed in.
        GPlayService gp = new GPlayService();
        gp.cloudSaveData("s", "d", 1, new byte[]{1});
        gp.cloudLoadData("s", 2);
        gp.loadFriends(false, false);
        gp.init(activity);
        // The load finds an empty array because the earlier save never ran.
        assertEquals("[2, true, [], 0, null]", Arrays.deepToString(awaitNative("onCloudDataLoadedCallback").args));
        assertEquals(0, awaitNative("onLoadFriendsFinished").args[0]);
        assertFalse(nativeNames().contains("onCloudDataSavedCallback"));
    }
}
