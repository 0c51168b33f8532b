/*
 * Checks whether the microphone can actually record by building an AudioRecord from the static
 * settings, starting it, then stopping and releasing it. The result is true only when the recorder
 * reached both STATE_INITIALIZED and RECORDSTATE_RECORDING. The public static fields are shared
 * configuration read on each call, and bufferSizeInBytes is overwritten with the minimum buffer
 * size every time.
 */
package com.tang.gnettangsdkui.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecordUtil {
	private static final String TAG = "RecordUtil";
	
	/**
	 * Set on each getRecordPermission call from getMinBufferSize and passed to the constructor
	 * unchanged, even if it is a negative error code.
	 */
	public static int bufferSizeInBytes = 0;
	public static int audioSource = MediaRecorder.AudioSource.MIC;	
	public static int sampleRateInHz = 44100;
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	@SuppressWarnings("deprecation")
	public static boolean getRecordPermission(Context context)
	{
		LogUtil.info(TAG,"getRecordPermission");
		bufferSizeInBytes = 0;
		AudioRecord audioRecord = null;
		
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
				audioFormat);
		
		LogUtil.info(TAG,"bufferSizeInBytes = " + bufferSizeInBytes);
		
		// Try up to three times to create an initialized recorder
		for (int i = 3; i > 0; i--) {
			try {
				// Releases the recorder from an earlier attempt that did not initialize, so only
				// one recorder is held at a time.
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
						audioFormat, bufferSizeInBytes);
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					break;
				}
			} catch (Exception e) {
				LogUtil.info(TAG,"nRetryInitCount-" + (i-1) + " AudioRecord create fail. " + e.getMessage());
			}
		}
		// Null only when every constructor attempt threw.
		if (audioRecord == null)
			return false;
		
		LogUtil.info(TAG,"AudioRecord state = " + audioRecord.getState());
		int state = audioRecord.getState();
		// After three uninitialized attempts the last recorder is still held here, so it must be
		// released.
		if (state != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			return false;
		}
		
		// Try up to three times to start recording
		for (int i = 3; i > 0; i--) {
			try {
				audioRecord.startRecording();
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					break;
				}
			} catch (Exception e) {
				LogUtil.info(TAG,"retryStartCount-" + (i-1) + " AudioRecord startRecording Error "
						+ e.getMessage());
			}
		}
		
		LogUtil.info(TAG,"AudioRecord record state " + audioRecord.getRecordingState());
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			return false;
		}
		
		// The check is finished, so the recorder is stopped and released and the microphone is not
		// held.
		audioRecord.stop();
		audioRecord.release();
		return true;
	}
}
