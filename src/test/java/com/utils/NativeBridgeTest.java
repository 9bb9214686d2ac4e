/*
 * Checks the paths between Java and the native side as recorded by NativeCalls. Profile pictures
 * downloaded through GPServiceNative are handed over as RGBA on the thread named GLThread.
 * Activity results are held until setNativeInit, and match screens are forwarded on the thread
 * that runs the test. The test also covers unpacking an asset zip with i.unzipFile and the native
 * calls made by the update dialog's click listeners.
 */
package com.utils;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.*;

import com.google.android.gms.*;

import gamenative.NativeCalls;

import m.i.n.Listener.*;
import m.i.n.i;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;

public class NativeBridgeTest extends AppTest {

    /**
     * Returns the item passed to onFileDownloadFinished after checking that it ran on GLThread and
     * carried the expected result: 0 for a decoded image and -1 otherwise in the calls below.
     */
    GPFileItem download(String url, int result) throws Exception {
        NativeCalls.clear();
        GPServiceNative.getInstance().downloadProfilePic(url);
        var call = awaitNative("onFileDownloadFinished");
        assertEquals("GLThread", call.thread);
        assertEquals(result, call.args[1]);
        return (GPFileItem) call.args[0];
    }

    // Real decoding (null for non-images): native graphics.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePicturesReachNativeAsRgba() throws Exception {
        var png = new File(activity.getCacheDir(), "pic.png");
        var bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Red equals blue: the host's own Bitmap byte order can't swap them.
        bmp.eraseColor(Color.rgb(90, 30, 90));
        try (var out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = png.toURI().toString();
        var pic = download(url, 0);
        assertEquals(url, pic.getFileName());
        assertEquals(3, pic.getWidth());
        assertEquals(2, pic.getHeight());
        // 3 x 2 pixels at 4 bytes each gives 24 bytes, row by row.
        assertEquals(24, pic.getData().length);
        // The last pixel starts at byte 20; an alpha of 255 reads as -1 in a signed byte.
        assertArrayEquals(new byte[]{90, 30, 90, -1}, Arrays.copyOfRange(pic.getData(), 20, 24));

        // A readable file that isn't an image gives result -1, keeps its URL and carries no pixel
        // data.
        url = Files.writeString(new File(activity.getCacheDir(), "a.txt").toPath(), "not an image").toUri().toString();
        var bad = download(url, -1);
        assertEquals(url, bad.getFileName());
        assertEquals(0, bad.getData().length);
        // A null URL also fails with -1 and gives an empty file name.
        assertEquals("", download(null, -1).getFileName());
    }

    @Test
    public void resultsWaitForTheNativeInitAndOnlyCreateIsForwarded() throws Exception {
        // Clears the static flag, so the bridge behaves as if native init hasn't happened yet.
        ReflectionHelpers.setStaticField(GPServiceNative.class, "sNativeInitialized", false);
        NativeCalls.clear();
        // Lifecycle steps and a result before init; none of them may reach native yet.
        app.pause().stop().start().resume();
        activity.onActivityResult(7, 1, null);
        // The sleep plus idle give any delayed or posted delivery time to happen before the test
        // asserts that nothing was sent.
        Thread.sleep(600);
        idle();
        assertTrue(NativeCalls.calls().isEmpty());
        GPServiceNative.getInstance().setNativeInit();
        var result = awaitNative("nativeOnActivityResult");
        assertArrayEquals(new Object[]{activity, 7, 1, null}, result.args);
        assertEquals("GLThread", result.thread);
        // Only the held result is delivered after init; the lifecycle calls above are not
        // replayed.
        assertEquals(1, NativeCalls.calls().size());
    }

    @Test
    public void matchScreensReachNativeOnTheUiThread() throws Exception {
        // Called from a separate thread, which is joined before awaiting, so both requests are
        // made before the checks.
        var gl = new Thread(() -> {
            GPServiceNative.getInstance().showPlayerSelectUI(2, 4, true);
            GPServiceNative.getInstance().showTurnedBaseMatchUI();
        });
        gl.start();
        gl.join();
        String ui = Thread.currentThread().getName();
        var select = awaitNative("nativeShowPlayerSelectUI");
        assertArrayEquals(new Object[]{2, 4, true}, select.args);
        // Delivered on the test's own thread, not on the thread that made the call.
        assertEquals(ui, select.thread);
        assertEquals(ui, awaitNative("nativeShowTurnedBaseMatchUI").thread);
    }

    @Test
    public void assetZipUnpacksIntoTheFolder() throws Exception {
        var dir = new File(activity.getFilesDir(), "unz");
        new File(dir, "data").mkdirs();
        // Longer than the packed text, so a copy written over it without truncating would keep a
        // tail and fail the exact comparison.
        Files.writeString(new File(dir, "data/level.txt").toPath(), "an older, longer level");
        i.unzipFile(activity, "pack.zip", dir);
        assertTrue(new File(dir, "data").isDirectory());
        assertEquals("level one", Files.readString(new File(dir, "data/level.txt").toPath()));
        assertEquals("deep", Files.readString(new File(dir, "data/sub/deep.txt").toPath()));
        // A missing asset throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> i.unzipFile(activity, "none.zip", dir));
    }

    @Test
    public void updateDialogButtonsCallNativeAndCloseAsTheyShould() throws Exception {
        var dialog = new AlertDialog.Builder(activity).show();
        String url = "https://example.com/get";
        new OpenUrlClickListener(activity, url).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new Object[]{activity, url}, awaitNative("updateOpen").args);
        // Opening the link leaves the dialog showing; the ignore button calls updateIgnore and
        // dismisses it.
        assertTrue(dialog.isShowing());
        new UpdateIgnoreClickListener(activity).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertSame(activity, awaitNative("updateIgnore").args[0]);
        assertFalse(dialog.isShowing());

        // Shown again so the neutral listener can be seen to close it.
        dialog.show();
        new DismissClickListener().onClick(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
    }
}
