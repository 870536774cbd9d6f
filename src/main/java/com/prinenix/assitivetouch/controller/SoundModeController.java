/*
 * Wraps AudioManager for the ringer-mode cycle and for volume. changeSoundMode reads the current
 * mode and sets the next one, and the volume helpers act on the media stream, where only volumeUp
 * and volumeDown show the system volume bar.
 */
package com.prinenix.assitivetouch.controller;

import android.content.Context;
import android.media.AudioManager;

public class SoundModeController {

	private Context mContext;
	private AudioManager audioManager;

	public SoundModeController(Context context)
	{
		this.mContext = context;
		audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * AudioManager's ringer mode: 0 silent, 1 vibrate, 2 normal.
	 */
	public int getRingerMode()
	{
		return audioManager.getRingerMode();
	}
	
	/**
	 * Steps normal to vibrate to silent and back to normal.
	 */
	public void changeSoundMode()
	{
		switch (audioManager.getRingerMode())
		{
			case AudioManager.RINGER_MODE_NORMAL:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			// Silent and any other mode fall here, so the cycle always comes back to normal.
			default:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
		}
	}
	
	public void setSound(int stream, int index)
	{
		// Flags 0 sets the level without showing the system volume bar.
		audioManager.setStreamVolume(stream, index, 0);
	}
	
	public int getMaxSound(int stream)
	{
		return audioManager.getStreamMaxVolume(stream);
	}
	
	public int getCurSound(int stream)
	{
		return audioManager.getStreamVolume(stream);
	}
	
	/**
	 * One step up on the media stream, showing the system volume bar.
	 */
	public void volumeUp()
	{
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	
	public void volumeDown()
	{
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
	
	public void volumeMax()
	{
		// The maximum is read on each call, because it differs between devices and streams.
		setSound(AudioManager.STREAM_MUSIC, getMaxSound(AudioManager.STREAM_MUSIC));
	}
	
	public void volumeMute()
	{
		setSound(AudioManager.STREAM_MUSIC, 0);
	}
}
