/*
 * An AudioTrack subclass that carries a native pointer. Once setupNotification registers the track
 * as its own position listener, each notification period calls native FillBuffer with that
 * pointer.
 */
package com.sytato.OLOMLite;

import android.media.AudioTrack;

public class SytatoAudioTrack extends AudioTrack implements AudioTrack.OnPlaybackPositionUpdateListener
{
	private long mVoicePtr = 0;
	
	public SytatoAudioTrack(int streamType, int sampleRateInHz,
			int channelConfig, int audioFormat, int bufferSizeInBytes,
			int mode,long ptr) {
		super(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);
		mVoicePtr = ptr;
		
	}
	public int setupNotification(int per)
	{
		this.setPlaybackPositionUpdateListener(this);
		return this.setPositionNotificationPeriod(per);
		
	}
	public void onMarkerReached(AudioTrack a)
	{
	}
	public void playAfterPause()
	{
		// Discards data still queued from before the pause, so playback resumes with newly written
		// data.
		flush();
		play();
	}
	public void onPeriodicNotification(AudioTrack a)
	{
		FillBuffer(mVoicePtr);
	}
	public void closeAudioTrack()
	{
		if(getState() == AudioTrack.STATE_INITIALIZED)
		{
			stop();
		}
		release();
		this.setPlaybackPositionUpdateListener(null);
		
	}
	private native void FillBuffer(long ptr);
}
