/*
 * Checks FileHelper's save files and directories and AudioHelper's music player. Music is prepared
 * from an asset, looped, started and given volume. It pauses and resumes with the activity unless
 * the game paused it, and stops. An asset that is absent or not audio leaves the player ended.
 * Low-latency figures are given only when the device has the feature and the output sample rate is
 * nonzero.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

public class FileAndAudioTest extends AppTest {

    @Test
    public void saveFilesAreWrittenReadAndErased() throws Exception {
        var f = FileHelper.getInstance();
        assertTrue(f.writePersistentData("save.dat", new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, f.readPersistentData("save.dat"));
        f.erasePersistentData("save.dat");
        // An erased file reads back as an empty array, not null.
        assertEquals(0, f.readPersistentData("save.dat").length);
        // A name containing a slash is refused with false.
        assertFalse(f.writePersistentData("a/b", new byte[1]));
        assertEquals(activity.getFilesDir().getCanonicalPath(), f.getSaveDir());
        assertEquals(activity.getCacheDir().getCanonicalPath(), f.getCacheDir());
        // The test asset music.ogg is 64 bytes.
        assertEquals(64, f.getAssets().open("music.ogg").available());
    }

    @Test
    public void musicPlaysFromAnAssetAndFollowsTheActivity() {
        var players = new ArrayList<MediaPlayer>();
        // Each created MediaPlayer is recorded. Default media info lets any data source prepare.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        var a = AudioHelper.getInstance();
        a.MusicSetDataSource("music.ogg", true);
        ShadowMediaPlayer music = shadowOf(players.get(0));
        // Setting the source prepares the player straight away, and true makes it loop.
        assertEquals(PREPARED, music.getState());
        assertTrue(players.get(0).isLooping());
        a.MusicStart();
        a.MusicVolume(0.5f, 0.25f);
        assertEquals(0.5f, music.getLeftVolume(), 0);
        assertEquals(0.25f, music.getRightVolume(), 0);
        app.pause();
        // The activity's pause pauses playing music and its resume starts it again.
        assertEquals(PAUSED, music.getState());
        app.resume();
        assertEquals(STARTED, music.getState());
        a.MusicPause();
        app.pause().resume();
        // Music the game paused stays paused across an activity resume.
        assertEquals(PAUSED, music.getState());
        a.MusicStart();
        a.MusicStop();
        // Stop leaves the player idle rather than released.
        assertEquals(IDLE, music.getState());

        a.MusicSetDataSource("missing.ogg", false);
        a.MusicStart();
        assertEquals(END, music.getState());
        // A missing asset ends the existing player, and no second player is created.
        assertEquals(1, players.size());

        ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // the asset opens but is no audio
        // An asset that opens but is not audio gets a new player, the second one recorded, which
        // also ends on start.
        a.MusicSetDataSource("share.png", false);
        a.MusicStart();
        assertEquals(END, shadowOf(players.get(1)).getState());
    }

    /**
     * Replaces AudioSystem's output figures with a settable sample rate and a fixed 192 frames per
     * buffer.
     */
    @Implements(className = "android.media.AudioSystem")
    public static class Output {
        static int rate;

        @Implementation
        protected static int getPrimaryOutputSamplingRate() { return rate; }

        @Implementation
        protected static int getPrimaryOutputFrameCount() { return 192; }
    }

    @Test
    @Config(shadows = Output.class)
    public void lowLatencyFiguresNeedTheFeatureAndTheProperty() {
        var a = AudioHelper.getInstance();
        Output.rate = 48000;
        // Without the low-latency feature both figures are -1, even with a 48000 rate.
        assertEquals(-1, a.getLowLatencySampleRate());
        assertEquals(-1, a.getLowLatencyFramesPerBuffer());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        assertEquals(48000, a.getLowLatencySampleRate());
        assertEquals(192, a.getLowLatencyFramesPerBuffer());
        Output.rate = 0;
        // A zero sample rate gives -1 even with the feature.
        assertEquals(-1, a.getLowLatencySampleRate());
    }
}
