/*
 * Drives the lplayer MediaPlayer behind the base player's controls and registers itself for all
 * six player callbacks, keeping the inherited isReady, isPlaying and isSeeking flags in step with
 * them. LoadMedia comes first: it builds a fresh player, binds the surface and starts asynchronous
 * preparation, and isReady becomes true in onPrepared, which start, pause and seek depend on.
 * Buffering, completion and buffer-wait notices are posted to a main-looper handler, which also
 * runs the start-then-seek sequence queued by startPlayer. When the media's download status is 1,
 * reset, stop and release pass the local videofile.mp4 to FileUtil.resetFile.
 */
package com.obdera.med.phone.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdera.chinaacc.lplayer.MediaPlayer;
import com.obdera.classroom.cdelplayer.BasePlayerForCdel;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.player.model.Media;
import com.obdera.med.phone.player.model.PlayerMessage;
import com.obdera.med.phone.player.utils.Buffer;

import java.io.File;

/**
 * 基于 lplayer MediaPlayer 的播放器实现；加载播放路径
 */
public class AVPlayUIOfZb extends BasePlayerForCdel implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferWaitListener, MediaPlayer.OnVideoSizeChangeListener {
	private final static String TAG = "AVPlayUIOfZb";
	protected String cwareID, videoID;
	private MediaPlayer mediaPlayer; 
	protected boolean isOnPlayerPage = true;
	/**
	 * Message codes for mHandler: START_PLAY and SEEK_PLAY come from startPlayer, the others from
	 * player callbacks.
	 */
	private final int START_PLAY = 0,SEEK_PLAY = 1, BUFFER_UPDATE = 2, COMPLETION = 3, BUFFER_WAIT = 4;
	private Media media;
	/**
	 * Loading view taken from the activity layout, shown while buffering is below 100 percent and
	 * hidden at 100.
	 */
	private Buffer loading2;

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	protected AVPlayUIOfZb(Activity context, int playtype, Media media) {
		super(context, playtype);
		this.context = context;
		this.media = media;
		loading2 = (Buffer) context.findViewById(R.id.loadingView2);
	}

	@Override
	public void startPlayer(final int position) {
		// START_PLAY runs at once and the seek follows 100 ms later, so the resume seek is handled
		// after start on the main thread; position is in milliseconds.
		mHandler.sendEmptyMessage(START_PLAY);
		Message msg = new Message();
		msg.what = SEEK_PLAY;
		Bundle b = new Bundle();
		b.putInt("position", position);
		msg.setData(b);
		mHandler.sendMessageDelayed(msg, 100);
	}

	public boolean isOnPlayerPage() {
		return isOnPlayerPage;
	}

	public void setOnPlayerPage(boolean isOnPlayerPage) {
		this.isOnPlayerPage = isOnPlayerPage;
	}

	@Override
	public void seek(int msec) {
		// Does nothing before preparation or for negative offsets; isSeeking stays true until
		// onBufferingUpdate reports 100 percent, which silences buffer-wait notices meanwhile.
		if (isReady && mediaPlayer != null && msec >= 0) {
			isSeeking = true;

			// 播放器按秒定位
			mediaPlayer.seek(msec / 1000);
		}
	}

	@Override
	public void reset() {
		isPlaying = false;
		isReady = false;
		isSeeking = false;
		if (media.getVideoDownloadStatus() == 1) {
			String path = media.getVideoPath() + File.separator + "videofile.mp4";
			FileUtil.resetFile(path);
		}

	}

	@Override
	public void start() {
		// Resumes a paused player instead of calling play again; the base class's forcePause
		// blocks any start.
		if (isReady && mediaPlayer != null && !forcePause) {
			isPlaying = true;
			if (mediaPlayer.isPause()) {
				mediaPlayer.setPause(false);
			} else {
				mediaPlayer.play();
			}
		}

	}

	@Override
	public void pause() {
		if (isReady && mediaPlayer != null && isPlaying) {
			isPlaying = false;
			mediaPlayer.setPause(true);
		}
	}

	@Override
	public void stop() {
		// Dropping the reference makes the getters return 0 and later handler messages do nothing;
		// the player's own stop is called only once it is prepared, and release runs even when
		// there is no player.
		if (mediaPlayer != null) {
			isPlaying = false;
			if (isReady) {
				mediaPlayer.stop();
			}
			isSeekBar = false;
			isSeeking = false;
			isReady = false;
			mediaPlayer = null;
		}
		release();
	}

	@Override
	public void release() {
		if (media.getVideoDownloadStatus() == 1) {
			String path = media.getVideoPath() + File.separator + "videofile.mp4";
			FileUtil.resetFile(path);
		}
	}

	@Override
	public void initMediaPlayer() {
		// Any previous player is stopped and discarded, so only one instance is wired to these
		// callbacks.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer(context);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangeListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnbufferWait(this);

	}

	/**
	 * 按屏幕尺寸等比缩放视频画面
	 */
	@Override
	public void setVideoSize(int mWidth, int mHeight) {
		// Scales the video to fit the display at its aspect ratio: a screen wider than the video
		// is matched on height, otherwise on width. Example: 1920x1080 screen, 640x480 video gives
		// ratios 1.78 > 1.33, so scale 1080/480 = 2.25 and a 1440x1080 surface.
		float cx = 0, cy = 0, winwidth = 0, winhight = 0, sBili = 0, vBili = 0, tbili = 0;
		winwidth = this.context.getWindowManager().getDefaultDisplay()
				.getWidth();
		winhight = this.context.getWindowManager().getDefaultDisplay()
				.getHeight();
		sBili = winwidth / winhight;
		vBili = (float) mWidth / (float) mHeight;
		if (sBili > vBili) {
			tbili = winhight / mHeight;
		} else {
			tbili = winwidth / mWidth;
		}
		winwidth = mWidth * tbili;
		winhight = mHeight * tbili;
		cx = winwidth;
		cy = winhight;
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = (int) cx;
		lp.height = (int) cy;
		surfaceView.setLayoutParams(lp);
		Logger.i(TAG, "onVideoSizeChanged..........");
	}

	@Override
	public void LoadMedia(String video) {
		initMediaPlayer();
		try {
			mediaPlayer.setVideoUri(video);
			context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer.setSurfaceHolder(surfaceHolder, Preference.getInstance_2().readUseRGB());
			// Preparation is asynchronous, and isReady is set only in onPrepared. Errors thrown
			// here are printed and reported as error 0, and the player stays unready.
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
		}
	}

	private void notifyLoadError() {
		// Load failures are reported as code 0, apart from the codes the player passes to onError.
		if (mediaPlayerIListener != null) {
			mediaPlayerIListener.onError(0);
		}
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public int getDuration() {
		// Returns 0 when there is no player, for example after stop or an error.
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
		return mediaPlayer != null ? mediaPlayer.getPosition() : 0;
	}

	@Override
	public void OnVideoSizeChange(int width, int height) {
		// Widths of zero or less are ignored, so setVideoSize never divides by a zero width.
		if (width > 0) {
			setVideoSize(width, height);
		}
	}

	@Override
	public void onBufferWait() {
		Log.d(TAG, "bufferwait");
		// Notices only while playing and not seeking; above 1.0x speed a BUFFER_WAIT message also
		// shows a toast on the main thread.
		if (!isSeeking && isPlaying) {
			if (mediaPlayer != null && mediaPlayer.getSpeed() > 1.0f) {
				mHandler.sendEmptyMessage(BUFFER_WAIT);
			}
			mediaPlayerIListener.onBufferWait();
		}
	}

	@Override
	public void onError(int msg) {
		Logger.e(TAG, "onError.........." + msg);
		if (msg == 1) {// 如果是错误、跳入请求IP
			// Readiness is saved before stop() clears it. Since && binds tighter than ||, the
			// listener hears the error when the media is downloaded and not switching video, or
			// when playback had already been prepared; otherwise requestIP is tried.
			boolean wasReady = isReady;
			stop();
			if (media.getVideoDownloadStatus() == 1 && !isSwitchVideo
					|| wasReady) {// 如果已下载，或者当前播放时出错
				if (mediaPlayerIListener != null) {
					mediaPlayerIListener.onError(msg);
				}
			} else {
				requestIP();
			}
		} else {
			// Any other code stops the timer loader and discards the player without notifying the
			// listener.
			stopTimerLoader();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public void onPrepared() {
		Logger.i(TAG, "onPrepared..........");
		// isReady is set before the listener is told, so the listener's onPrepared can call start.
		isReady = true;
		if (mediaPlayer != null) {
			mediaPlayerIListener.onPrepared();
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		Bundle b;
		Message msg;
		b = new Bundle();
		b.putInt("percent", percent);
		msg = mHandler.obtainMessage();
		msg.what = BUFFER_UPDATE;
		msg.setData(b);
		mHandler.sendMessage(msg);
		// Full buffering ends the seek state begun in seek.
		if (percent >= 100 && isSeeking) {
			isSeeking = false;
		}
	}

	@Override
	public void onCompletion() {
		Logger.i(TAG, "onCompletion..........");
		mHandler.sendEmptyMessage(COMPLETION);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY:
				if (mediaPlayer != null) {
					// Off the player page, start is skipped once and the flag is set back to true
					// so the next start goes ahead; the toolbar hides after 10 seconds either way.
					if (isOnPlayerPage) {
						start();
					} else {
						isOnPlayerPage = true;
					}
					handler.sendEmptyMessageDelayed(PlayerMessage.PLAYER_HIDE_TOOLBAR, 10000);
				}
				break;
			case SEEK_PLAY:
				if (mediaPlayer != null) {
					int mposition = msg.getData().getInt("position");
					// Positions of 0 or 1 and those at or past the duration are skipped; otherwise
					// the millisecond position is truncated to seconds and a resume tip is shown.
					if (mposition > 1 && mposition < mediaPlayer.getDuration()) {
						mediaPlayer.seek(mposition / 1000);
						MyToast.showAtCenter(context.getApplicationContext(), R.string.player_tip_lastposition);
					}
				}

				break;
			case BUFFER_UPDATE:
				int percent = msg.getData().getInt("percent");
				if (percent >= 100) {
					loading2.setVisibility(View.GONE);
				} else {
					loading2.setVisibility(View.VISIBLE);
					loading2.loadingRotate();
				}
				break;
			case COMPLETION:
				// Marks playback complete before the listener moves on to the next item.
				isComplete = true;
				if (mediaPlayerIListener != null) {
					mediaPlayerIListener.onCompletionNext(); 
				}
				break;
			case BUFFER_WAIT:
				Toast.makeText(context, "网络或性能较差，已自动降低倍速", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void setPlaySpeed(float playSpeed) {
		// The speed is stored even with no player, and is pushed to the player only when one
		// exists.
		setSpeed(playSpeed);
		if (mediaPlayer != null) {
			mediaPlayer.setSpeed(playSpeed);
		}
	}
}
