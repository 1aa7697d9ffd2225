/*
 * Plays short sound effects through a SoundPool on the music stream. The three raw sounds are
 * loaded once at construction and addressed by their index in sSoundResIds. playSound scales
 * volume to the current music level, and stop halts the last stream started for each sound.
 * release stops everything and frees the pool.
 */
package com.obdera.med.phone.find;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.obdera.med.phone.R;

/**
 * SoundPool更多声音播放，低延时
 */
public class SoundPoolPlayer { 
	
	private SoundPool mSoundPool; 
	private int [] mSoundIds;  
	private AudioManager  am;  
	private final static String TAG = "SoundPoolPlayer";
	private int [] mStreamIds;

	/**
	 * 播放声音索引
	 */
	private static final int[] sSoundResIds = new int[]{
		R.raw.shake_sound_male,			//摇一摇时的声音
		R.raw.shake_match,				//摇到手机	
		R.raw.shake_coin				//摇到金币
	};
   
    public SoundPoolPlayer(Context context)  { 
	    // Set up sound player  
        am = (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);  
        // Up to 4 streams may play at once.
        mSoundPool = new SoundPool( 4 ,  AudioManager.STREAM_MUSIC ,  0 ); 
        mSoundIds = new int[sSoundResIds.length];
        mStreamIds = new int[sSoundResIds.length];
        for (int i = 0; i < sSoundResIds.length; i++) {
        	mSoundIds[i] = mSoundPool.load( context ,  sSoundResIds[i] ,  1 ); 
		}
    }  
	
    /**
     * 播放声音
     * @param index 播放声音在sSoundResIds中的序号,
     * 为-1或超出范围时不播放
     */
    public void playSound(int index){
    	if(index == -1){
    		return;
    	}
    	float mStreamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float mStreamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC ); 
		// Volume is the ratio of current to maximum music volume, so 6 of 15 gives 0.4 for both
		// channels.
		float volume = mStreamVolumeCurrent/mStreamVolumeMax; 
	    if(index >= 0  && index <= (sSoundResIds.length - 1)){
	    	// Keeps only the newest stream ID per sound, which stop later uses.
	    	mStreamIds[index] = mSoundPool.play(mSoundIds[index], volume,  volume, 1, 0, 1f); 
	    }
	    
	    Log.v(TAG, String.format("当前音量:%f,系统最大音量:%f,音量为:%f.", 
	    		mStreamVolumeCurrent, mStreamVolumeMax, volume));
    }
    
    /**
     * 停止播放声音
     */
    public void stop(){
    	if(mSoundPool == null || mSoundIds == null){
    		return;
    	}else{
    		for (int i = 0; i < mSoundIds.length; i++) {
    			mSoundPool.stop(mStreamIds[i]);
			}
    	}
    }
    
    /**
     * 释放资源
     */
    public void release(){
    	stop();
    	if(mSoundPool != null){
    		mSoundPool.release();
    	}
    	// Fields are cleared so that a later stop or release returns early.
    	mSoundPool = null;
    	mSoundIds = null;
    	am = null;
    }
}
