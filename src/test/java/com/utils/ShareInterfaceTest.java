/*
 * Checks ShareInterface's outgoing shares. Each Send or SendEmail must start a chooser wrapping an
 * ACTION_SEND intent, with files written under the app's files folder and handed out as content
 * URIs of the com.utils.fileprovider authority. The cases are plain text, an image from the
 * assets, a save attached to an email, a screenshot read from the GL surface's frame buffer, and
 * the inputs that start nothing.
 */
package com.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;

public class ShareInterfaceTest extends AppTest {

    @Before
    public void forgetOtherTestsFileRoots() {
        // FileProvider caches each authority's root, which is another folder in every test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private Intent shared() {
        // getNextStartedActivity removes the intent from the queue, so each call checks one share,
        // and a later null means nothing else was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void availabilityTextAndAssetImage() throws Exception {
        ShareInterface share = ShareInterface.getInstance();
        assertTrue(share.IsAvailable());
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        // With this system feature present, sharing reports itself unavailable.
        assertFalse(share.IsAvailable());

        // An empty image name makes a text-only share.
        share.Send("Beat my score", "", "");
        Intent text = shared();
        assertEquals("text/plain", text.getType());
        assertEquals("Beat my score", text.getStringExtra(Intent.EXTRA_TEXT));

        // The asset is stored as screenshot.jpg and shared as JPEG, with read permission granted
        // to the receiver.
        share.Send("Look", "share.png", "");
        Intent image = shared();
        assertEquals("image/jpeg", image.getType());
        assertEquals("Look", image.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.utils.fileprovider/files/screenshot.jpg", image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        Bitmap img = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "screenshot.jpg").getPath());
        assertEquals(4, img.getWidth());
        assertEquals(3, img.getHeight());
        // A missing asset starts no activity at all.
        share.Send("Gone", "none.png", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailCarriesTheSaveAsAttachment() throws Exception {
        byte[] save = {1, 2, 3, 42};
        ShareInterface.getInstance().SendEmail("bugs@example.com", "Bug", "It broke", save);
        Intent send = shared();
        assertArrayEquals(new String[]{"bugs@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.utils.fileprovider/files/gamesave.dat", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        // The bytes land unchanged in gamesave.dat.
        assertArrayEquals(save, Files.readAllBytes(new File(activity.getFilesDir(), "gamesave.dat").toPath()));

        // A null save starts nothing, not even an email without an attachment.
        ShareInterface.getInstance().SendEmail("bugs@example.com", "Bug", "It broke", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotOfTheGlSurface() throws Exception {
        Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int w = view.getWidth(), h = view.getHeight();
        ByteBuffer frame = view.getFrame();
        // Fills w * h RGBA pixels: byte i*4 is red, i*4+2 is blue and i*4+3 is alpha. With w = 4
        // and h = 2, for example, pixels 0 to 3 get red and pixels 4 to 7 get blue.
        for (int i = 0; i < w * h; i++) {
            // GL rows from the bottom: the lower half red, the upper half blue.
            frame.put(i * 4 + (i < w * h / 2 ? 0 : 2), (byte) 255).put(i * 4 + 3, (byte) 255);
        }
        ShareInterface.getInstance().Send("Shot", "screenshot", "");
        assertEquals("image/jpeg", shared().getType());
        byte[] jpeg = Files.readAllBytes(new File(activity.getFilesDir(), "screenshot.jpg").toPath());
        // JPEG is lossy, hence the loose colour thresholds below.
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(w, shot.getWidth());
        int top = shot.getPixel(w / 2, 0), bottom = shot.getPixel(w / 2, h - 1);
        // The top row is blue and the bottom row is red, so the bitmap turns GL's bottom-up row
        // order into top-down.
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 50);
        assertTrue(Color.red(bottom) > 200 && Color.blue(bottom) < 50);
    }
}
