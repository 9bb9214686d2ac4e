/*
 * Singleton bridge that forwards Android activity lifecycle events, activity results and
 * downloaded profile pictures to native code on the Cocos2d-x GL thread. Each forwarded event gets
 * a background thread that polls every 250 ms until setNativeInit flips a shared volatile flag,
 * then posts the native call to the GL thread. onCreate has to come first, since it stores the
 * activity passed to every native call and used for UI posting. downloadProfilePic fetches and
 * decodes an image on the calling thread and reports the outcome once, through
 * onFileDownloadFinished, with 0 for success or -1 for failure.
 */
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GPServiceNative {

	
	/**
	 * Action codes read only by the switch in doActionByThread.
	 */
	private static final int ON_CREATE = 1;
	private static final int ON_DESTROY = 2;
	private static final int ON_PAUSE = 3;
	private static final int ON_RESUME = 4;
	private static final int ON_STOP = 5;
	private static final int ON_START = 6;
	private static final int ON_SAVE_INSTANCE_STATE = 7;
	
		private static GPServiceNative _instance = null;
		/**
		 * Created on the first call and reused by every later call.
		 */
		public static GPServiceNative getInstance() {
			if (_instance == null) {
				_instance = new GPServiceNative();
			} 
			return _instance;
		}

		
	private boolean mDebugMode = false;
	/**
	 * Set by onCreate; until then downloadProfilePic reports failure and the show-UI methods hit a
	 * NullPointerException that they swallow.
	 */
	private Activity activity = null;
	/**
	 * Writes to the log only while mDebugMode is true.
	 */
	private void _log(String _log){		
		if (mDebugMode)
			Log.i("game", "GPServiceNative Java- "+_log);
	}
	
	public static native void nativeOnActivityCreated(Activity _activity, Bundle _state, boolean _HC);
	public static native void nativeOnActivityResult(Activity _activity, int _reqCode, int _resCode, Intent _data);
	private static native void nativeOnActivityDestroyed(Activity _activity);
    private static native void nativeOnActivityPaused(Activity _activity);
    private static native void nativeOnActivityResumed(Activity _activity);
    private static native void nativeOnActivityStopped(Activity _activity);
    private static native void nativeOnActivityStarted(Activity _activity);
    private static native void nativeOnActivitySaveInstanceState(Activity _activity, Bundle _outState);
    public static native void onFileDownloadFinished(GPFileItem _file, final int _res);
    public static native void nativeShowPlayerSelectUI(int _minPl, int _maxPl, boolean _aMatch);
    public static native void nativeShowTurnedBaseMatchUI();
    /**
     * Moves the result onto the GL thread; with no Cocos2dxActivity the result is dropped without
     * any callback.
     */
    private void onFileDownloadedCb(final GPFileItem _file, final int _res){
    	_log("onFileDownloadedCb - "+_res);  	
   		Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
    	if (activity != null)
    		activity.runOnGLThread(new Runnable() { 
        		public void run() { 
        			onFileDownloadFinished(_file,_res);
        		} 
    		});	
    }
    
	/**
	 * Volatile so that the polling threads see the write made by setNativeInit.
	 */
	private static volatile boolean sNativeInitialized = false;
	private void doActionByThread(int _action) {
		doActionByThread(_action, null);	
	}
	// Before API 14 every lifecycle event is forwarded to native code; later only onCreate is.
	private void doActionByThread(final int _action, final Bundle sInst) {
		// ON_CREATE passes through on every API level, so onCreate always starts a thread, whereas
		// onPause on API 21, for example, returns without doing anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || _action == ON_CREATE){
			new Thread(new Runnable() { 
				public void run() { 
					try{
						// An interrupt during the sleep lands in the empty catch, and the event is
						// lost.
						while (sNativeInitialized == false){ Thread.sleep(250); }
			    		// The activity is looked up only after native code is ready; if it is
			    		// null, the event is dropped.
			    		final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();     		  
			    		if (activity != null) 
			    			activity.runOnGLThread(new Runnable() { 
				                public void run() { 
				            		switch (_action) {
				            		// The third argument is true exactly when the other lifecycle
				            		// events are forwarded as well.
				            		case ON_CREATE: nativeOnActivityCreated(GPServiceNative.this.activity, sInst, Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH); break;
				            		case ON_RESUME: nativeOnActivityResumed(GPServiceNative.this.activity); break;
				            		case ON_PAUSE: nativeOnActivityPaused(GPServiceNative.this.activity); break;
				            		case ON_DESTROY: nativeOnActivityDestroyed(GPServiceNative.this.activity); break;
				            		case ON_STOP: nativeOnActivityStopped(GPServiceNative.this.activity); break;
				            		case ON_START: nativeOnActivityStarted(GPServiceNative.this.activity); break;
				            		case ON_SAVE_INSTANCE_STATE: nativeOnActivitySaveInstanceState(GPServiceNative.this.activity, sInst); break;
				                  } 
				                	
				                } 
				            });      	
			    		

					} catch(Exception ex){  				
					}
				} 
			}).start();				
		}
	}

	/**
	 * Releases every thread that is waiting in the polling loops; until it is called, no native
	 * lifecycle or result call runs.
	 */
	public void setNativeInit(){
		sNativeInitialized = true;
		_log("setNativeInit");
	}
		
	/**
	 * Unlike the other lifecycle events, activity results are forwarded on every API level,
	 * through the same wait-then-post path.
	 */
	public void onActivityResult(final int _reqCode, final int _resCode, final Intent _data){
		_log("onActivityResult");
		new Thread(new Runnable() { 			
			public void run() { 
				try{
					while (sNativeInitialized == false){  Thread.sleep(250);	}
		    		final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();   		  
		    		if (activity != null) 
		    			activity.runOnGLThread(new Runnable() { 
			                public void run() { 			                	
			                	nativeOnActivityResult(GPServiceNative.this.activity, _reqCode, _resCode, _data);
			                } 
			            });
				} catch(Exception ex){  
				}
			} 
		}).start();

		
	}
		
	public void onDestroy(){
		_log("onDestroy");
		doActionByThread(ON_DESTROY);			
	}
	public void onPause(){
		_log("onPause");
		doActionByThread(ON_PAUSE);
	}
	public void onResume(){
		_log("onResume");
		doActionByThread(ON_RESUME);
	}
	public void onStop(){
		_log("onStop");
		doActionByThread(ON_STOP);	
	}	
	public void onStart(){
		_log("onStart");
		doActionByThread(ON_START);	
	}
	/**
	 * Stores the activity before forwarding, because the GL-thread runnables read this field when
	 * they run.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState){
		this.activity = activity;
		_log("onCreate");
		doActionByThread(ON_CREATE, savedInstanceState);
	}
	/**
	 * The Bundle is captured by the runnable and read later on the GL thread.
	 */
	public void onSaveInstanceState(Bundle outState){
		_log("onSaveInstanceState");
		doActionByThread(ON_SAVE_INSTANCE_STATE, outState);
	}
	
    public void downloadProfilePic(String _picUrl){
    	boolean resultStatus = false;
    	if ((_picUrl != null) && (activity != null)){
    		BufferedInputStream in = null; 
    		ByteArrayOutputStream dataOut = null; 
    		Bitmap bitmap = null;
    		try {
    			URL url = new URL(_picUrl);    			 
    			// The content length is only logged and is -1 when unknown; the body is read
    			// through a separate stream opened below.
    			int fileSize = url.openConnection().getContentLength();
    			if (fileSize < 0) {
    				_log("Could not get the file size");
    			} else {
    			    _log("File size: "+fileSize );
    			}    			
    			in = new BufferedInputStream(url.openStream());
    		    dataOut = new ByteArrayOutputStream();
    			byte[] data = new byte[1024];
    			double sumCount = 0.0;
    			
    			int count;
    			// Reads in chunks of up to 1024 bytes until end of stream; a 2500-byte image might
    			// arrive as 1024, 1024 and 452.
    			while ((count = in.read(data, 0, 1024)) != -1) {
    				dataOut.write(data, 0, count);
    				sumCount += count;
    			}
    			// Decoding returns null for bytes that are not an image, which leads to the
    			// failure report below.
    			bitmap = BitmapFactory.decodeByteArray(dataOut.toByteArray(), 0, (int)sumCount);
    			if (bitmap != null)
    				_log("sumCount - "+sumCount+" "+bitmap.getWidth()+" "+bitmap.getHeight());
    		} catch (MalformedURLException ex) {
    			_log("MalformedURLException ex - "+ex.toString());
    		} catch (IOException ex2) {
    			_log("IOException ex2 - "+ex2.toString());
    		} finally {
    			if (in != null) {
    				try {
    					in.close();
    				} catch (IOException ex3) {
    					_log("IOException ex3 - "+ex3.toString());
    				}
    			}
    			// Success needs a decoded bitmap; a stream that failed before decoding leaves
    			// bitmap null.
    			if (dataOut != null && bitmap != null) {
    				try {
    					// copy the decoded pixels into a raw byte array for the native side
    					ByteBuffer bb = ByteBuffer.wrap(new byte[bitmap.getWidth() * bitmap.getHeight() * 4]);
    					bb.order(ByteOrder.nativeOrder());
    					bitmap.copyPixelsToBuffer(bb);
    					// Width and height travel with the raw pixels, because the bytes alone
    					// carry no dimensions.
    					GPFileItem fItem = new GPFileItem(_picUrl, bb.array(), bitmap.getWidth(), bitmap.getHeight()); 
						onFileDownloadedCb(fItem, 0);
    					dataOut.close();
    					resultStatus = true;
    				} catch (IOException ex4) {
    					_log( "IOException ex4 - "+ex4.toString());
    				}
    			}
    		}    
    		// Any failure with a valid URL and activity reports the URL with empty data and -1.
    		if (resultStatus == false)
    			onFileDownloadedCb(new GPFileItem(_picUrl,new byte[0]), -1);
    	} else {
    		// A null URL or a missing activity reports an empty name, empty data and -1.
    		onFileDownloadedCb(new GPFileItem("",new byte[0]), -1);
    	}

    }
  	
	/**
	 * Runs the native player-selection call on the UI thread, and any exception, including one
	 * from a null activity, is swallowed.
	 */
	public void showPlayerSelectUI(final int _minPl, final int _maxPl, final boolean _aMatch){
		try{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try{
						nativeShowPlayerSelectUI(_minPl, _maxPl, _aMatch);
					}catch (Exception ex){
						
					} 
				}
			} ); 
		} catch (Exception ex){
			
		}
	}	
	/**
	 * Same UI-thread posting and exception swallowing as showPlayerSelectUI, for the turn-based
	 * match screen.
	 */
	public void showTurnedBaseMatchUI(){
		try{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try{
						nativeShowTurnedBaseMatchUI();
					}catch (Exception ex){
						
					} 
				}
			} ); 
		} catch (Exception ex){
			
		}
	}
	
}
