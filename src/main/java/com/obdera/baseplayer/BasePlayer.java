/*
 * Abstract base for a media player. It holds the playback flags, the media path, the surface and a
 * listener, and leaves the real player work to subclasses through BasePlayerInterface and the
 * abstract getters. The constructor starts a Timer that first fires after one second and then
 * every second. Each tick posts PLAYER_UPDATE to a main-looper Handler, but only while isReady and
 * isPlaying are true and isSeeking is false. The handler then calls the listener's onUpdate on the
 * UI thread. stopLoad stops playback and then cancels the timer, so no further updates are posted.
 */
package com.obdera.baseplayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdera.baseplayer.listener.BasePlayerListener;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePlayer implements BasePlayerInterface {
	private String TAG = BasePlayer.class.getSimpleName();
	
protected Activity context;
	
	/**
	 * PLAYER_UPDATE is the only code the handler acts on; other codes, including
	 * REDOWNLOAD_ENCRYPT_FILE, fall through to its default branch.
	 */
	protected static final int PLAYER_UPDATE = 4096;	// update ui
	protected static final int REDOWNLOAD_ENCRYPT_FILE = 4097;
	
	protected BasePlayerListener mediaPlayerIListener;
	
	protected SurfaceView surfaceView = null;
	protected SurfaceHolder surfaceHolder = null;
	
	protected boolean mIsVideo = false;
	protected int mPlayerType = 0;
	protected int mVolume = -1;
	protected float speed = 1.0f;
	protected String path = "";
	
	protected TimerTask loadTask;
	protected Timer timer;
	
	
	protected boolean isReady = false;		// video is Ready
	protected boolean isPlaying = false;	// video is isPlaying
	protected boolean isSeeking = false;	// video seek
	protected boolean isComplete = false;
	protected boolean isOnline = false;
	
	protected boolean isVolume = false;
	protected boolean isSeekBar = false;
	protected boolean forcePause = false;
	protected float mBrightness = -1f;

	public BasePlayer(Activity context, int mPlayerType) {
		this.context = context;
		this.mPlayerType = mPlayerType;
		// The handler is a field initializer, so it already exists when this runs. Ticks start
		// before any media is loaded and post nothing until the flags allow it.
		initTimeLoader();

	}

	public boolean ismIsVideo() {
		return mIsVideo;
	}

	public void setmIsVideo(boolean mIsVideo) {
		this.mIsVideo = mIsVideo;
	}

	public int getmPlayerType() {
		return mPlayerType;
	}

	public String getUrl() {
		return path;
	}

	public void setMediaPath(String path) {
		this.path = path;
	}
	
	public abstract int getmWidth() ;
	public abstract int getmHeight();

	public int getmVolume() {
		return mVolume;
	}

	public void setmVolume(int mVolume) {
		this.mVolume = mVolume;
	}

	public float getmBrightness() {
		return mBrightness;
	}

	public void setmBrightness(float mBrightness) {
		this.mBrightness = mBrightness;
	}

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isOnline() {
		return isOnline;
	}

	protected void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isComplete() {
		return isComplete;
	}

	protected void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isSeeking() {
		return isSeeking;
	}

	protected void setSeeking(boolean isSeeking) {
		this.isSeeking = isSeeking;
	}

	public boolean isForcePause() {
		return forcePause;
	}

	public void setForcePause(boolean forcePause) {
		this.forcePause = forcePause;
	}

	
	public void setBasePlayerListener(BasePlayerListener mediaPlayerIListener) {
		this.mediaPlayerIListener = mediaPlayerIListener;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	private void initTimeLoader() {
		// The null checks make this a no-op if a task is already scheduled, so one player never
		// has two update timers.
		if (loadTask == null) {
			loadTask = new LoadTask();
			if (timer == null) {
				timer = new Timer();
            }
            timer.schedule(loadTask, 1000, 1000);
		}
	}

	/**
	 * Playback is stopped first; the timer is cancelled after it, so no tick posts an update for a
	 * player that is still running.
	 */
	public void stopLoad() {
		stop();
		/** time load */
		stopTimerLoader();
	}

	/**
	 * Cancelling the task stops its future runs. purge drops it from the queue, and cancel ends
	 * the timer thread. Nulling both fields makes a second call do nothing.
	 */
	protected void stopTimerLoader() {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	private class LoadTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts a message instead of calling the
			// listener directly.
			if (isReady && isPlaying && !isSeeking) {
					handler.sendEmptyMessage(PLAYER_UPDATE);
			}
		}
	}

	/**
	 * Bound to the main looper, so onUpdate always runs on the UI thread whichever thread sends
	 * the message. The boolean that onUpdate returns is ignored.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYER_UPDATE:
				if (mediaPlayerIListener != null)
					mediaPlayerIListener.onUpdate();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

    public abstract int getPosition();
    public abstract int getDuration() ;
    public abstract float getSpeed();
    public abstract void setSpeed(float speed);
}
