/*
 * Keeps one MediaPlayer for background music read from the app's assets, and reads the device's
 * low-latency output properties. setContext must run before MusicSetDataSource, SetMaxVolume or
 * either low-latency getter, because all of them use the stored context. MusicSetDataSource
 * prepares the player, and MusicStart, MusicPause and MusicVolume act on it only while it exists.
 * onPause and onResume form a pair: music resumes only if onPause was the call that paused it.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioHelper {

    private static String ResourceLocation = "com.nvidia.devtech.audio:raw/";
    private static final String TAG = "AudioHelper";
    private static AudioHelper instance;
    private Context context = null;

    private MediaPlayer MusicPlayer = null;
	private boolean restartMusic = false;

    private static final int MAX_SOUND_STREAMS = 10;

    // singleton class to create instance of AudioHelper
    private AudioHelper()
    {}
    
    public static AudioHelper getInstance() {
        if(instance == null) {
            instance = new AudioHelper();
            instance.Initialise();
        }
        return instance;
    }

    void Initialise()
    { 
    }
    
    public void MusicPause() 
    {
    	// Does not set restartMusic, so onResume will not restart music paused this way.
    	if(MusicPlayer != null && MusicPlayer.isPlaying())
    		MusicPlayer.pause();
    }
    
    /**
     * assetPath is a path inside the app's assets. The previous player is always
     * released first, so on failure MusicPlayer stays null and the start and volume calls do
     * nothing.
     */
    public void MusicSetDataSource(String assetPath, boolean looping ) 
    {

	    Log.i(TAG,"MusicSetDataSource:"+assetPath);

	    try {
		    if(MusicPlayer!=null)
		    {		    
			    MusicPlayer.stop();
			    MusicPlayer.release();
		    }
		    MusicPlayer = null;
	    } catch (Exception e) {
            Log.i(TAG,"stop - ex: "+e);
	    }
        try {

		    // openFd gives a descriptor with an offset and length inside the package; it is closed
		    // in the finally block once setDataSource has read it.
		    AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
		    try {
			    MusicPlayer = new MediaPlayer();
			    MusicPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
		    } finally {
			    afd.close();
		    }

	    	MusicPlayer.setLooping(looping);
	    	// The prepare call blocks until the player is ready.
	    	MusicPlayer.prepare();
	
        }
        catch(Exception e)
        {
            Log.i(TAG,"ex: "+e);
            if(MusicPlayer != null)
                MusicPlayer.release();
            MusicPlayer = null;
        }
    }

    public void MusicStart()
    {
    	if(MusicPlayer != null)
    	    MusicPlayer.start();
    }

    public void MusicStop() 
    {
    	// reset returns the player to idle with no data source, so MusicSetDataSource is needed
    	// again before playback.
    	if(MusicPlayer != null && MusicPlayer.isPlaying())
    	    {
    		MusicPlayer.stop();
    		MusicPlayer.reset();
    	    }
    }
    
    // value 0.0 to 1.0
    public void MusicVolume(float left,float right) 
    {
    	if(MusicPlayer != null)
    	    MusicPlayer.setVolume(left,right);		
    }

    // set music to maximum volume
  	void SetMaxVolume()
  	{
  	    // Raises the system music stream to its maximum; flags 0 shows no volume UI.
  	    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  	    int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
  	}
   
    // De-Initialise the Media player.
	public void finalize()
    {
        // Releases the native player and nulls the field so the guarded music calls become no-ops.
        if(MusicPlayer != null)
        {
            MusicPlayer.release();
            MusicPlayer = null;
        }
    }
    
    public int getLowLatencyFramesPerBuffer()
    {
    	// Returns -1 when the device lacks the low-latency feature or the property is missing; a
    	// non-numeric value makes parseInt throw.
    	if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY))
    	    return -1;
    	
    	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        String frames = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if(frames == null)
            return -1;
        return Integer.parseInt(frames);
    }
    
    public int getLowLatencySampleRate()
    {
    	if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY))
    	    return -1;
    	
    	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        
        if(sampleRate == null)
            return -1;
        return Integer.parseInt(sampleRate);
    }

    public void onPause()
    {
	    	if( MusicPlayer != null)
	    	{
	     		// restartMusic is set only when music was actually playing, so onResume restarts
	     		// nothing else.
	     		if (MusicPlayer.isPlaying()) 
	     		{
	   		    	MusicPlayer.pause();
	   		    	restartMusic = true;
	      		}
	        }
    }

    public void onResume()
    {
	    	if( MusicPlayer != null)
	    	{
	     		if (restartMusic) 
	     		{
	    		   	MusicPlayer.start();
	    		   	restartMusic = false;
	      		}
	        }
    }

    public void setContext(Context cont)
    {
        this.context = cont;
    }
}
