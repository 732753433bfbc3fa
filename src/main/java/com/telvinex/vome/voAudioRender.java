/*
 * Plays 16-bit PCM audio through a streaming AudioTrack held in the passed object. Control methods
 * do nothing when no track is open. arwrite opens and starts a track itself when none exists or
 * the format changes.
 */
package com.telvinex.vome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class voAudioRender {
	public int mSampleRate = 0;
	public int mChannelCount = 0;
	
	public AudioTrack mAudioTrack = null;
	
	public voAudioRender()
	{
		Log.i("voAudioRender", "voAudioRender Construct");
	}
	
	static public int aropen(int sampleRate, int channelCount, int firstbufferSize, int type, voAudioRender fp)
	{
		int ret = -1;

		// An existing track is stopped and released before a new one is made.
		if (fp.mAudioTrack != null)
		{
			arclose(fp);
		}
		
		// One channel gives mono; any other count, including zero, is treated as stereo.
		int nChannel = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		int nMinBufSize = android.media.AudioTrack.getMinBufferSize(sampleRate,  nChannel , AudioFormat.ENCODING_PCM_16BIT);
		// Returns -1 when the platform rejects the format, leaving no track open; 0 means a track
		// was created.
		if (nMinBufSize == android.media.AudioTrack.ERROR_BAD_VALUE || nMinBufSize == -1)
		{
			return ret;
		}
		
		// Twice the platform minimum, e.g. a minimum of 4096 bytes gives an 8192-byte buffer.
		int nBufferSize = nMinBufSize * 2;
		
		fp.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				 						sampleRate, nChannel, AudioFormat.ENCODING_PCM_16BIT, 
				 						nBufferSize, AudioTrack.MODE_STREAM);
		
		Log.i("voAudioRender", "Create AudioTrack SampleRate "+ sampleRate + "ChannelCount " + channelCount);
		
		fp.mSampleRate = sampleRate;
		fp.mChannelCount = channelCount;
		ret = 0;
		return ret;
	}
	
	static public void arwrite(byte [] audioData, int offsetInBytes, int sizeInBytes, int nSampleRate, int nChannels, voAudioRender fp)
	{
		// A change of sample rate or channel count, e.g. from 44100 to 48000 Hz, opens and starts
		// a new track before writing.
		if (fp.mAudioTrack == null || nSampleRate!=fp.mSampleRate || nChannels != fp.mChannelCount)
		{
			aropen(nSampleRate, nChannels, 0, 0, fp);
			arstart(fp);
		}
		
		// If opening failed, the data is dropped.
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
		}
	}

	static public void arsetVolume(float leftGain, float rightGain, voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.setStereoVolume(leftGain,rightGain);
		}		
	}
	
	static public void arstart(voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.play();
		}
	}
	
	static public void arstop(voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.stop();
			// Stopping also releases the track, so playback needs aropen or arwrite again.
			arclose(fp);
		}
	}

	static public void arflush(voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.flush();
		}
	}

	static public void arpause(voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.pause();
		}
	}

	static public void arclose(voAudioRender fp)
	{
		if (fp.mAudioTrack != null)
		{
			fp.mAudioTrack.stop();
			fp.mAudioTrack.release();
			fp.mAudioTrack = null;
		}
	}
	
	public final native void nativesetup();
}
