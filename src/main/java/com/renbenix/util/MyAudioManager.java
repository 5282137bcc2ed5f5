/*
 * Wraps the system AudioManager taken from a Context. It raises or lowers the music or ring stream
 * one step with the system volume panel shown, and switches the ringer between silent and normal.
 */
package com.renbenix.util;

import android.content.Context;
import android.media.AudioManager;

public class MyAudioManager {
	private AudioManager mAudioManager;
	
	public MyAudioManager(Context cxt){
		mAudioManager = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
		
	}
	
	public void adjustRaiseStreamVolume(){
		// ADJUST_RAISE and ADJUST_LOWER move one step and stop at the stream's bounds;
		// FLAG_SHOW_UI shows the volume panel.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	public void adjustLowerStreamVolume(){
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}
	
	public void adjustRaiseRingVolume(){
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	public void adjustLowerRingVolume(){
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);		  
	}
	
	public void setMute(){
		// Changes the ringer mode only; stream volume levels are left as they are.
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		
	}
	
	public void setNormal(){
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

}
