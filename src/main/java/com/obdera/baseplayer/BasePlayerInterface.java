/*
 * Player operations that BasePlayer subclasses implement: lifecycle, seeking, sizing, loading and
 * playback speed.
 */
package com.obdera.baseplayer;

public interface BasePlayerInterface {
	
	void initMediaPlayer();
	void reset();
	void stop();
	void release();
	void pause();
	void start();
	void seek(int msec);
	void setVideoSize(int width, int height);
	void startPlayer(int sec);
	void LoadMedia(String playUrl);
	void setPlaySpeed(float speed);
}
