/*
 * Wraps an Android MediaPlayer as a BasePlayerForCdel, keeping the shared isReady, isPlaying and
 * isSeeking flags in step with the player's state. The player is created by initMediaPlayer,
 * loaded by LoadMedia and played once onPrepared has set isReady. Its callbacks are passed on to
 * mediaPlayerIListener. stop and onCompletion release the player and clear the flags. onError
 * either reports a failure or asks for a new stream address through requestIP.
 */
package com.obdera.med.phone.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obdera.classroom.cdelplayer.BasePlayerForCdel;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.player.model.Media;
import com.obdera.med.phone.player.model.PlayerMessage;

import java.io.File;
import java.io.IOException;

public class AVPlayUI extends BasePlayerForCdel implements OnCompletionListener,
		OnPreparedListener, OnErrorListener, OnBufferingUpdateListener,
		OnVideoSizeChangedListener, OnSeekCompleteListener, OnInfoListener {
	private static final String TAG = "AVPlayUI";
	protected boolean isOnPlayerPage = true;
	private MediaPlayer mediaPlayer;

	private ProgressBar progressBar; // 加载进度条
	private Media media;
	protected String videoID;
	protected String cwareID;

	public MediaPlayer getMediaPlayer() {
		return this.mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public AVPlayUI(Activity context, int playerType, Media media) {
		super(context, playerType);
		this.context = context;
		this.media = media;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onInfo" + what);
		// Returns false for every code, so the default handling still runs. The two buffering
		// states are sent to the listener as 0 and 100 percent.
		switch (what) { // 获取当前缓冲状态
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			MyToast.showAtCenter(this.context,
					this.context.getString(R.string.player_load_net_check));
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mediaPlayerIListener != null) {
				mediaPlayerIListener.onBufferingUpdate(0);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (mediaPlayerIListener != null) {
				mediaPlayerIListener.onBufferingUpdate(100);
			}
			break;
		}
		return false;

	}

	public void onSeekComplete(MediaPlayer mp) {
		// Clears the flag that seek set, so the base class knows the seek has finished.
		isSeeking = false;
		if (mediaPlayerIListener != null) {
			mediaPlayerIListener.onSeekComplete();
		}

	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0) {
			this.setVideoSize(width, height);
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.e(TAG, "onError.........." + what);
		try {
			// isReady is saved before stop because stop clears it. For code 1, the failure is
			// reported if the video is a local download that is not being switched, or if playback
			// had already been prepared. Otherwise a new stream address is requested. Any other
			// code resets, stops and releases the player.
			if (what == 1) {
				boolean wasReady = isReady;
				this.stop();
				if ((media.getVideoDownloadStatus() == 1 && !isSwitchVideo)
						|| wasReady) {
					if (mediaPlayerIListener != null) {
						mediaPlayerIListener.onError(0);
					}
					return true;
				} else {
					requestIP(); // 获取视频IP,请求流地址
				}
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, String.valueOf(e.getMessage()));
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	public void onPrepared(MediaPlayer mp) {
		Logger.i(TAG, "onPrepared..........");
		isReady = true;
		if (mediaPlayerIListener != null) {
			mediaPlayerIListener.onPrepared();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.i(TAG, "onCompletion..........");
		// The player is released and the flags cleared before the listener is told to move on to
		// the next item.
		this.isComplete = true;
		stop();
		reset();
		if (mediaPlayerIListener != null) {
			mediaPlayerIListener.onCompletionNext();
		}
	}

	@Override
	public void setPlaySpeed(float speed) {

	}

	@Override
	public void startPlayer(int position) {
		if (mediaPlayer != null) {
			// A saved position above 1 ms and inside the duration is resumed, with a tip shown. If
			// the user has left the player page, playback is not started and the flag is reset for
			// the next call. The toolbar is hidden 10 seconds later either way.
			if (position > 1 && position < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(position);
				MyToast.showAtCenter(context.getApplicationContext(),
						R.string.player_tip_lastposition);
			}
			if (this.isOnPlayerPage) {
				start();
			} else {
				this.isOnPlayerPage = true;
			}
			handler.sendEmptyMessageDelayed(PlayerMessage.PLAYER_HIDE_TOOLBAR, 10000);
		}
	}

	public void seek(int msec) {
		if (isReady && mediaPlayer != null && msec >= 0) {
			isSeeking = true;
			mediaPlayer.seekTo(msec);
		}
	}

	public void start() {
		// forcePause keeps playback off even after the media has been prepared.
		if (isReady && mediaPlayer != null && !forcePause) {
			isPlaying = true;
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (isReady && mediaPlayer != null) {
			isPlaying = false;
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			// MediaPlayer.stop throws IllegalStateException outside its started, paused or
			// prepared states, so it is called only after onPrepared has run.
			if (isReady) {
				mediaPlayer.stop();
			}
			// 如果报 Illegal state 异常，
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			}
			isSeekBar = false;
			isSeeking = false;
			isReady = false;
			isPlaying = false;
			mediaPlayer = null;
		}

		// Runs even when no player exists, so a local file is still reset after a load that never
		// started.
		release();
	}

	public void release() {
		if (media.getVideoDownloadStatus() == 1) {
			FileUtil.resetFile(media.getVideoPath() + File.separator
					+ "videofile.mp4");
		}
	}

	public void initMediaPlayer() {
		// A new player registers this object for all seven callbacks. An existing one is reset to
		// the idle state so setDataSource can be called again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
		} else if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		} else {
			mediaPlayer.reset();
		}
	}

	public void setVideoSize(int width, int height) {
		float vWidth = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		float vHeight = context.getWindowManager().getDefaultDisplay()
				.getHeight();

		// Scales the video to fit the screen while keeping its aspect ratio. For example, a
		// 1920x1080 screen (1.78) with a 640x480 video (1.33) takes the height branch: the scale
		// is 1080/480 = 2.25, giving 1440x1080. A 1080x1920 screen with a 1280x720 video takes the
		// width branch: the scale is 0.84375, giving 1080x607.
		float wh = vWidth / vHeight;
		float videoWidth = width;
		float videoHeight = height;

		float wScale = vWidth / width;
		float hScale = vHeight / height;

		int targetWidth, targetHeight;
		if (wh > (videoWidth / videoHeight)) {
			targetWidth = (int) (videoWidth * hScale);
			targetHeight = (int) (videoHeight * hScale);
		} else {
			targetWidth = (int) (videoWidth * wScale);
			targetHeight = (int) (videoHeight * wScale);
		}
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = targetWidth;
		params.height = targetHeight;
		surfaceView.setLayoutParams(params);
		Logger.i(TAG, "onVideoSizeChanged..........");
	}

	public void LoadMedia(String url) {
		initMediaPlayer();
		// If any call here fails, the stack trace is printed and error 0 is reported; onPrepared
		// never fires and isReady stays false.
		try {
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			notifyLoadError();
		} catch (SecurityException e) {
			e.printStackTrace();
			notifyLoadError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			notifyLoadError();
		} catch (IOException e) {
			e.printStackTrace();
			notifyLoadError();
		}
	}

	private void notifyLoadError() {
		if (mediaPlayerIListener != null) {
			mediaPlayerIListener.onError(0);
		}
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public void setSpeed(float speed) {

	}

	@Override
	public int getDuration() {
		// These getters return 0 while no player exists, for example after stop or an error.
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public int getmWidth() {
		return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getmHeight() {
		return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
	}

	@Override
	public int getPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void reset() {
		// Clears the state flags after the base reset, so start, pause and seek stay disabled
		// until the next onPrepared.
		super.reset();
		isPlaying = false;
		isReady = false;
		isSeeking = false;
	}
}
