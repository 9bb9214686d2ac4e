/*
 * Player name and ID, with an image, its URI and a loaded flag.
 */
package com.utils;

import android.graphics.Bitmap;
import android.net.Uri;

class GPPlayerEntry {
    public String mPlayerName;
    public String mPlayerID;
    public boolean mBitmapLoaded;
    public Bitmap mBitmap;
    public Uri mBitmapUri;
}
