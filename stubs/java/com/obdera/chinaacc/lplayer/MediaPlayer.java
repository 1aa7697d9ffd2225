package com.obdera.chinaacc.lplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the vendor's native player (lplayer), which can't be had here: the members the app
 * calls, passed on to android.media.MediaPlayer. Positions and durations are in ms, seek() takes
 * seconds; speed goes through PlaybackParams.
 */
public class MediaPlayer {

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(int percent);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnErrorListener {
		void onError(int what);
	}

	public interface OnBufferWaitListener {
		void onBufferWait();
	}

	public interface OnVideoSizeChangeListener {
		void OnVideoSizeChange(int width, int height);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private boolean pause;
	private float speed = 1.0f;
	private OnBufferWaitListener bufferWait;
	private OnBufferingUpdateListener buffering;

	public MediaPlayer(Context context) {
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (bufferWait != null) {
						bufferWait.onBufferWait();
					}
					if (buffering != null) {
						buffering.onBufferingUpdate(0);
					}
				} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END && buffering != null) {
					buffering.onBufferingUpdate(100);
				}
				return true;
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion();
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		buffering = l;
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				l.onBufferingUpdate(percent);
			}
		});
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared();
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener l) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				l.onError(what);
				return true;
			}
		});
	}

	public void setOnVideoSizeChangeListener(final OnVideoSizeChangeListener l) {
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				l.OnVideoSizeChange(width, height);
			}
		});
	}

	public void setOnbufferWait(OnBufferWaitListener l) {
		bufferWait = l;
	}

	public void setVideoUri(String uri) {
		try {
			player.setDataSource(uri);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** useRGB asks for a 32-bit RGB surface instead of the default format. */
	public void setSurfaceHolder(SurfaceHolder holder, boolean useRGB) {
		if (holder != null && useRGB) {
			holder.setFormat(PixelFormat.RGBA_8888);
		}
		player.setDisplay(holder);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void play() {
		pause = false;
		player.start();
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
		if (pause) {
			player.pause();
		} else {
			player.start();
		}
	}

	public void stop() {
		try {
			player.stop();
		} catch (IllegalStateException e) {
			// not prepared yet
		}
		player.release();
	}

	/** Seeks to a position in seconds. */
	public void seek(int sec) {
		player.seekTo(sec * 1000);
	}

	public int getPosition() {
		return player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		try {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		} catch (RuntimeException e) {
			// not prepared yet: the speed is kept for getSpeed
		}
	}
}
