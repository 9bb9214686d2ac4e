/*
 * Holds a named byte payload with optional pixel width and height, which default to 0. The data
 * constructors clone the given array, so a null array throws, while getData hands out the stored
 * array itself.
 */
package com.google.android.gms;

public class GPFileItem {

	public GPFileItem(){
		mFileName = "";
		mData = null;
		mWidth = 0;
		mHeight = 0;
	}
    public GPFileItem(String _fileName, byte[] _data) {
    	mFileName = _fileName;
    	mData = _data.clone();
    }
    public GPFileItem(String _fileName, byte[] _data, int _width, int _height) {
    	mFileName = _fileName;
    	mData = _data.clone();
    	mWidth = _width;
    	mHeight = _height;
    }
    public byte[] getData() {
    	return mData;
    }
    public String getFileName() {
    	return mFileName;
    }
    public int getHeight() {
    	return mHeight;
    }
    public int getWidth() {
    	return mWidth;
    }

    private String mFileName;
    private byte[] mData;
    private int mWidth;
    private int mHeight;

}
