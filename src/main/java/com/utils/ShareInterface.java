/*
 * Opens Android's share chooser in two ways: one shares text with an optional JPEG, and one sends
 * an email-style message with a byte-array attachment. Init must run first, because every public
 * method reads the stored activity and the sending methods also read the provider string id. A
 * JPEG comes from either a bundled asset or a pixel read from the helper's current GL surface.
 * Each image or attachment is written to a fixed name in the app's private files directory and
 * handed over through a FileProvider URI with read permission granted.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ShareInterface {
    /**
     * While this stays false, _log prints nothing.
     */
    private static boolean mDebug = false;
    private static void _log(String format) {
        if (mDebug) {
            Log.i("xgame", "ShareInterface Java - " + format);
        }
    }
    
    private static ShareInterface instance = null;
    /**
     * Creates the instance on first use; the activity and helper fields are static, so every
     * instance shares them.
     */
    public static ShareInterface getInstance() {
        if (instance == null) {
            instance = new ShareInterface();
        }
        return instance;
    }
    
    // properties
    public static Activity mActivity;
    public static IShareHelper mHelper;
    /**
     * String resource id whose text is used as the FileProvider authority.
     */
    int mProviderID = 0;
    
    public void Init(Activity activity, IShareHelper inHelper, int providerID) {
        mActivity = activity;
        mHelper = inHelper;
        mProviderID = providerID;
    }
    
    /**
     * Throws if called before Init, since mActivity is still null.
     */
    public boolean IsAvailable() {
        final PackageManager packageManager = mActivity.getPackageManager();
        
        // Sharing is reported unavailable on devices with the HPE feature.
        return !packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
    
    /**
     * An empty imgPath shares text only, the literal "screenshot" captures the GL surface, and any
     * other value is opened as an asset path. Every exception, including the one thrown for a null
     * imgPath, is caught and only logged.
     */
    public void Send(String text, String imgPath, String customURL) {
        _log("Send message " + text);
        _log("Send imageName " + imgPath);
        _log("Send customURL " + customURL);
        
        try {
            
            Intent share = new Intent(Intent.ACTION_SEND);
            
            if (imgPath.equals("")) {
                //If you just want to text
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
            } else {
                Bitmap bitmap = null;
                
                final String SCREENSHOT = "screenshot";
                
                if (imgPath.equals(SCREENSHOT) == true) {
                    bitmap = takeScreenShot(mActivity, mHelper);
                } else {
                    InputStream in = mActivity.getAssets().open(imgPath);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                
                // Every image, whether from an asset or a capture, is written to the same
                // screenshot.jpg and replaces the one before.
                String fileName = SCREENSHOT + ".jpg";
                
                File imagePath = mActivity.getFileStreamPath(fileName);
                
                // If the bitmap is null or the write fails, nothing is shared, so a file left from
                // an earlier share is never offered.
                if (!savePic(bitmap, imagePath)) {
                    return;
                }
                
                _log("imgpath: " + imagePath);
                
                String authority = mActivity.getString(mProviderID);
                
                // FileProvider throws IllegalArgumentException if the file is outside its
                // configured paths, which ends in the catch below.
                Uri imageUri = FileProvider.getUriForFile(mActivity, authority, imagePath);
                
                _log("uri: " + imageUri);
                
                //Set content type to image
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // setFlags replaces all flags; this one lets the chosen app read the URI.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_TEXT, text);
            }
            
            mActivity.startActivity(Intent.createChooser(share, "Share with"));
            
        } catch (Exception e) {
            _log("exception: " + e);
        }
    }
    

    
    
    /**
     * Writes JPEG at quality 90. Returns false when the bitmap is null or the write fails.
     */
    static private boolean savePic(Bitmap finalBitmap, File file) {
        if(finalBitmap == null) {
            return false;
        }

        // Closing in finally releases the file even when compress returns false or throws.
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return false;
                }
                out.flush();
            } finally {
                out.close();
            }

            _log("save was succesfull.");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    static private Bitmap takeScreenShot(Activity activity, IShareHelper inHelper) {
        GL10 gl = inHelper.getCurrentGL();
        // With no GL context or activity this returns null, and Send then shares nothing.
        if (gl == null || activity == null) {
            return null;
        }

        final int width = inHelper.getGLSurfaceWidth();
        final int height = inHelper.getGLSurfaceHeight();

        _log("Java takeScreenShot - " + width + " " + height);
            
        // Sizes follow the surface: 1280×720 gives 921,600 ints and a 3,686,400-byte direct
        // buffer, at four bytes per RGBA pixel.
        int[] intBuffer = new int[width * height];

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, width, height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, byteBuffer);

        // Views each four RGBA bytes as one int in native order, so the byte-to-channel mapping
        // inside each int depends on the device.
        IntBuffer srcBuf = byteBuffer.asIntBuffer();
        srcBuf.get(intBuffer);

        // GL rows start at the bottom, so copy them flipped vertically
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Offset width*(height-1) with stride -width makes bitmap row 0 read the last GL row; with
        // width 4 and height 3, row 0 takes ints 8–11 and row 1 takes ints 4–7.
        bitmap.setPixels(intBuffer, width*(height-1), -width, 0, 0, width, height);

        // RGB_565 stores two bytes per pixel, so width*height shorts hold the whole bitmap.
        short[] shortBuffer = new short[width * height];
        ShortBuffer buffer = ShortBuffer.wrap(shortBuffer);
        
        bitmap.copyPixelsToBuffer(buffer);


        // Making created bitmap (from OpenGL points created from Texture Size) 
        // compatible with Android OS Bitmap
        for (int i = 0; i < shortBuffer.length; ++i) {
            short v = shortBuffer[i];
            // Swaps bits 0–4 with bits 11–15 and keeps bits 5–10, so 0xF800 becomes 0x001F.
            shortBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
        }
        ((Buffer) buffer).rewind();
        
        // copyPixelsToBuffer moved the buffer's position to its end; the rewind before this line
        // makes the copy read from the first pixel.
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }
    
    /**
     * The attachment always goes to gamesave.dat, replacing any earlier one; a null attachment
     * makes write throw, which is caught and logged, so no chooser opens.
     */
    public void SendEmail(String address, String subject, String body, byte[] attachment) {
        _log("SendEmail address:" + address);
        _log("SendEmail subject " + subject);
        _log("SendEmail body " + body);

        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            
            // EXTRA_EMAIL expects a String array, so the single address is wrapped.
            String[] recipients = { address };
            share.putExtra(Intent.EXTRA_EMAIL  , recipients);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT   , body);
            
            String fileName = "gamesave.dat";
            File attachmentPath = mActivity.getFileStreamPath(fileName);
            
            _log("attachmentpath: " + attachmentPath);
            
            FileOutputStream out = new FileOutputStream(attachmentPath);
            try {
                out.write(attachment);
                out.flush();
            } finally {
                out.close();
            }

            _log("save was succesfull.");

            String authority = mActivity.getString(mProviderID);
            
            Uri attachmentUri = FileProvider.getUriForFile(mActivity, authority, attachmentPath);
            
            _log("uri: " + attachmentUri);

            share.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           
            mActivity.startActivity(Intent.createChooser(share, "Share Bug Report via e-mail"));
            
        } catch (Exception e) {
            _log("exception: " + e);
        }
     }
}
