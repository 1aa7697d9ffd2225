/*
 * Records microphone audio as AMR narrowband to a fixed path. The constructor fully prepares a
 * MediaRecorder, so the first start() records at once. stop() releases the recorder and sets it to
 * null, after which start() builds and prepares a new one for the same path, overwriting the
 * earlier file. Prepare errors are only logged.
 */
package com.obdera.med.phone.faq.util;

import android.media.MediaRecorder;

import com.obdera.frame.log.Logger;

import java.io.IOException;

public class RecorderUtil {

String path;
	
	private static final String TAG="MyRecorder";
	private MediaRecorder mRecorder=new MediaRecorder();
	
	public RecorderUtil(String path){
		this.path = path;
		//指定音频来源,MIC为麦克风
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//指定音频输出格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		//指定音频编码方式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		//准备
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			Logger.i(TAG, e.toString());
		} catch (IOException e) {
			Logger.i(TAG, e.toString());
		}
	}
	
	public void start(){
		if(mRecorder==null){
			mRecorder=new MediaRecorder();
			//指定音频来源,MIC为麦克风
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//指定音频输出格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			//指定音频编码方式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			//准备
			try {
				mRecorder.prepare();
			} catch (IllegalStateException e) {
				Logger.i(TAG, e.toString());
			} catch (IOException e) {
				Logger.i(TAG, e.toString());
			}
		}
		mRecorder.start();
	}

	public void stop(){
		if(mRecorder!=null){
			try {
				// A failed stop is logged, and the finally block still releases the recorder, so
				// the next start() builds a fresh one.
				mRecorder.stop();
			} catch (Exception e) {
				Logger.i(TAG, e.toString());
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	/**获取录音的最大振幅,未录音时为0**/
	public double getAmplitude(){
		return mRecorder!=null?mRecorder.getMaxAmplitude():0.0d;
	}
	
}
