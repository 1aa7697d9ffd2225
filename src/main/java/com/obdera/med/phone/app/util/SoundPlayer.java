/*
 * Wraps a SoundPool holding one raw sound resource, which the constructor loads and stores under
 * key 0; play, stop and release act on it.
 */
package com.obdera.med.phone.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
	private AudioManager mAudioManager;
	private SoundPool sp;
	private SparseIntArray sparseArray;

	/**
	 * 
	 * @param context
	 * @param id
	 *            raw下资源
	 */
	public SoundPlayer(Context context, int id) {
		if (context != null)
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sparseArray = new SparseIntArray();
		sparseArray.put(0, sp.load(context, id, 1));

	}

	public void play() {
		float volume = 0.5f;
		if (mAudioManager != null) {
			float volumnCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float audioMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the music stream's current level divided by its maximum, so 7 of 15 gives
			// about 0.47; 0.5 is used when there is no AudioManager.
			volume = volumnCurrent / audioMaxVolumn;
		}
		sp.play(sparseArray.get(0), volume, volume, 1, 0, 1f);
	}

	public void stop() {
		sp.stop(sparseArray.get(0));
	}

	public void release() {
		sp.stop(sparseArray.get(0));
		sp.release();
		// sp is null afterwards, so play and stop must not be called after release.
		sp = null;
	}

}
