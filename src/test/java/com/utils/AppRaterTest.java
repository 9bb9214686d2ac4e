/*
 * Drives AppRater through its apprater preferences, where launch_count and date_firstlaunch decide
 * when the Rate Game dialog shows. Each launch counts one and the prompt needs three launches plus
 * three days since the first. Rate opens the store and restarts the date. Remind later sets the
 * count to 0 and the date to now. No thanks stops both counting and prompting. rateNow and
 * eventRaise are checked the same way.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTest {
    static final String LINK = "market://details?id=com.utils";

    SharedPreferences prefs() {
        return activity.getSharedPreferences("apprater", 0);
    }

    void daysAgo(int days) {
        // Long arithmetic keeps large day counts from overflowing int. The extra 60000 ms puts the
        // date one minute past the threshold, so 3 stores now minus 259,260,000 ms.
        prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - days * 86400000L - 60000).commit();
    }

    Dialog launch() {
        AppRater.getInstance().appLaunched(LINK);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    // Buttons: 1 rate, 2 no thanks, 3 remind me later.
    static void click(Dialog d, int button) {
        ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
    }

    @Test
    public void promptComesAfterThreeLaunchesAndDaysAndRateOpensTheStore() {
        // AppActivity's own startup launch is counted as 1.
        assertEquals(1, prefs().getLong("launch_count", 0));
        daysAgo(3);
        // The second launch leaves count at 2, so there is no dialog even three days on. The next
        // launch reaches 3 and shows it.
        assertNull(launch());
        Dialog dialog = launch();
        assertEquals("Rate Game", shadowOf(dialog).getTitle());
        launch();
        // A further launch while the dialog is up does not show a second one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        long before = System.currentTimeMillis();
        click(dialog, 1);
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getLong("date_firstlaunch", 0) >= before);
        assertSame(dialog, launch());
        // The launches make 2, 3, 4 and 5 after startup. The last shows no new dialog because
        // rating reset the first-launch date to now.
        assertEquals(5, prefs().getLong("launch_count", 0));
    }

    @Test
    public void remindLaterRestartsTheCountsAndNoThanksEndsThePrompt() {
        daysAgo(3);
        launch();
        Dialog dialog = launch();
        long before = System.currentTimeMillis();
        click(dialog, 3);
        assertFalse(dialog.isShowing());
        // Remind later restarts the launch count at 0 and the first-launch date at the moment of
        // the click.
        assertEquals(0, prefs().getLong("launch_count", -1));
        assertTrue(prefs().getLong("date_firstlaunch", 0) >= before);

        daysAgo(4);
        // Four days later, three launches bring the count to 3 and show a new dialog.
        launch();
        launch();
        Dialog again = launch();
        assertNotSame(dialog, again);
        click(again, 2);
        assertFalse(again.isShowing());
        daysAgo(9);
        assertSame(again, launch());
        // After no thanks the count stays 3 even after another launch nine days on, and no new
        // dialog appears.
        assertEquals(3, prefs().getLong("launch_count", 0));
    }

    @Test
    public void rateNowOpensTheStoreOnlyOnline() {
        // Online, rateNow returns true and opens the store link. With no active network it returns
        // false.
        assertTrue(AppRater.getInstance().rateNow());
        idle();
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AppRater.getInstance().rateNow());
    }

    @Test
    public void eventRaiseStoresTheFirstDateAndPromptsOnTheThirdCountDaysLater() {
        // Cleared preferences, so the count starts from 0 here.
        prefs().edit().clear().commit();
        AppRater.getInstance().eventRaise();
        long first = prefs().getLong("date_firstlaunch", 0);
        assertTrue(first > 0);
        prefs().edit().putLong("date_firstlaunch", first - 3 * 86400000L - 60000).commit();
        AppRater.getInstance().eventRaise();
        idle();
        // eventRaise counts like a launch, with the first call storing the date. After backdating,
        // the second call makes 2 and shows nothing, and the third makes 3 and prompts.
        assertNull(ShadowDialog.getLatestDialog());
        AppRater.getInstance().eventRaise();
        idle();
        assertEquals("Rate Game", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }
}
