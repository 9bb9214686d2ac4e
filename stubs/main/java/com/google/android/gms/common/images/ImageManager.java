// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): loads an image Uri
// through the ContentResolver and answers the listener on the main thread with the same Uri.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager {

    public interface OnImageLoadedListener {
        /** allOK is false, and drawable null, when the image could not be read. */
        void onImageLoaded(Uri uri, Drawable drawable, boolean allOK);
    }

    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        mainThread.post(() -> {
            Drawable drawable = null;
            // Only ContentResolver Uris are read here, with no cache, unlike the real manager.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) drawable = new BitmapDrawable(context.getResources(), bitmap);
            } catch (Exception e) {
                // unreadable: answered below as not OK
            }
            listener.onImageLoaded(uri, drawable, drawable != null);
        });
    }
}
