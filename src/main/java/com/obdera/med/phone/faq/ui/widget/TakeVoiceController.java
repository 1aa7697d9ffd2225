/*
 * Records one voice clip for a question and plays it back. startRecord creates a timestamped .amr
 * file under the configured audio directory, starts RecorderUtil, shows a full-screen dialog and
 * launches a background thread. Once a second, that thread posts the elapsed time and microphone
 * amplitude to imgHandle. stopRecord, called by the user or triggered by the thread after MAX_TIME
 * seconds, keeps the clip only if it lasted at least MIX_TIME seconds. The recording state,
 * elapsed seconds and amplitude are static, so every instance shares them. isRecordSuccess blocks
 * a second recording until the delete dialog removes the file, and playMedia requires it before
 * playing.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.util.RecorderUtil;
import com.obdera.med.phone.faq.view.CustomAlertDialog;
import com.obdera.med.phone.faq.view.CustomToast;

import java.io.File;

/**
 * 
 * 录音控制器
 * <p>
 * 说明: 进行录音控制。
 */
public class TakeVoiceController {
	/**
	 * Set once a clip of at least MIX_TIME seconds is kept or a draft clip is shown; startRecord
	 * refuses while it is true and playMedia requires it.
	 */
	private boolean isRecordSuccess = false;
	private Activity context;
	private String mAmrPath; // 录音保存的路径
	protected static final int STOPRECORD = 100;
	private boolean playState = false;
	/**
	 * Seconds elapsed in the current recording, written by the timer thread and read on the
	 * handler's thread.
	 */
	private static int recodeTime = 0;
	protected static final int UPDATETIME = 200;
	private RecorderUtil mRecorder;
	private Dialog dialog;
	private TextView tv_record_time;
	private ImageView dialog_img;
	private MediaPlayer mediaPlayer;
	/**
	 * 动画
	 */
	private AnimationDrawable mAnimationDrawable;
	private FaqAskPortraitView askPortraitView;
	/**
	 * 录音最大时长
	 */
	private static int MAX_TIME = 60;// 录音最大时间,可调整
	/**
	 * 录音最小时长
	 */
	private static int MIX_TIME = 2;// 录音最小时间
	/**
	 * 没录音
	 */
	private static int RECORD_NO = 0; // 不在录音
	/**
	 * 录音中
	 */
	private static int RECORD_ING = 1;// 正在录音
	/**
	 * 已录音
	 */
	private static int RECODE_ED = 2;// 已经录音
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED; the timer thread keeps looping only while it
	 * equals RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	private static double voiceValue = 0.0; // 麦克风获取的音量值

	/**
	 * 构造方法
	 * 
	 * @param context	上下文
	 */
	public TakeVoiceController(Activity context,
			FaqAskPortraitView askPortraitView) {
		super();
		this.context = context;
		this.askPortraitView = askPortraitView;
	}

	/**
	 * 是否正在播放
	 */
	public boolean isPlayState() {
		return playState;
	}

	/**
	 * 设置声音状态
	 */
	public void setPlayState(boolean playState) {
		this.playState = playState;
	}

	/**
	 * 停止音频
	 */
	public void stopAmr() {
		// Releasing and nulling the player lets playMedia build a fresh one later and makes
		// isPlaying report false.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 是否正在播放
	 */
	public boolean isPlaying() {

		// False after stopAmr, because stopAmr sets mediaPlayer to null.
		return (mediaPlayer != null && mediaPlayer.isPlaying() == true);
	}

	/**
	 * 开始录音
	 */
	public void startRecord() {
		if (SDCardUtil.detectAvailable()) {


			// Recording starts only when no clip is kept, no recording is running and nothing is
			// playing.
			if (isRecordSuccess == false
					&& this.isRecordSuccess == false
					&& RECODE_STATE != RECORD_ING
					&& playState == false) {
				// The state is set before the recorder starts, so a second call cannot overlap;
				// either catch puts it back to RECORD_NO if setup throws.
				RECODE_STATE = RECORD_ING;
				askPortraitView.setVoiceDistrictGone();
				try {
					createAmrPath();
					mRecorder.start();
					showVoiceDialog();
				} catch (RuntimeException e) {
					RECODE_STATE = RECORD_NO;
					e.printStackTrace();
				} catch (Exception e) {
					RECODE_STATE = RECORD_NO;
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 创建音频路径
	 */
	private void createAmrPath() {
		if (SDCardUtil.detectAvailable()) {
			// The path is the external storage root, then the audiopath config property, then a
			// millisecond name, for example root/audiopath/123456.amr.
			String saveimagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ BaseConfig.getInstance().getConfig()
							.getProperty("audiopath") + File.separator;
			File recordFile = new File(saveimagePath, makeAmrName());
			// 录音器不会自己建目录
			recordFile.getParentFile().mkdirs();

			setAmrPath(recordFile.getPath().toString());

			// A new RecorderUtil is built for every recording, bound to the new file path.
			mRecorder = new RecorderUtil(getAmrPath());
		} else {
			MyToast.showAtCenter(context, "sd卡不可用");
		}
	}

	/**
	 * 弹出录音框
	 */
	private void showVoiceDialog() {
		dialog = new Dialog(context, R.style.DialogStyle);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.faq_my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		tv_record_time = (TextView) dialog.findViewById(R.id.tv_record_time);
		dialog.show();
		// The timer thread starts only after the dialog views are looked up, because its
		// UPDATETIME messages write to them.
		mythread();
	}

	/**
	 * 记录录音时间，超过一分钟则停止录音。
	 */
	private void mythread() {
		new Thread() {

			@Override
			public void run() {
				// Elapsed time restarts at zero for each recording.
				recodeTime = 0;
				while (RECODE_STATE == RECORD_ING) {
					Message mes = new Message();
					// Once MAX_TIME seconds (60) are reached, a STOPRECORD message is posted, and
					// the loop ends when stopRecord moves the state off RECORD_ING. A MAX_TIME of
					// 0 turns this limit off.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						mes.what = STOPRECORD;
						imgHandle.sendMessage(mes);
					} else {
						try {
							Thread.sleep(1000);
							recodeTime += 1;
							// The state is checked again after the sleep, since the recording may
							// have stopped meanwhile.
							if (RECODE_STATE == RECORD_ING) {
								voiceValue = mRecorder.getAmplitude(); // 录音的音量
							}
							mes.what = UPDATETIME;
							imgHandle.sendMessage(mes);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (RECODE_STATE == RECORD_ING) {
			// Switching to RECODE_ED first ends the timer thread's loop; the dialog closes before
			// the recorder stops, and a failure to stop is only logged.
			RECODE_STATE = RECODE_ED;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				mRecorder.stop();
				voiceValue = 0.0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: stopping after one tick leaves recodeTime at 1, below MIX_TIME of 2, so the
			// clip is rejected and the state returns to RECORD_NO; at 2 or more the play button is
			// shown and the clip is kept.
			if (recodeTime < MIX_TIME) {
				CustomToast.createToast(context, R.drawable.record_bg, "录音不能少于2秒!");
				RECODE_STATE = RECORD_NO;
				askPortraitView.setVoiceDistrictGone();
			} else {
				askPortraitView.setVoiceDistrictVisible();
				askPortraitView
						.setVoiceBackgroundResource(R.drawable.btn_audioquestions_playsound_normal);
				askPortraitView
						.setVoiceImageResource(R.drawable.img_audioquestio03);
				isRecordSuccess = true;
			}

		}
	}

	/**
	 * Built during construction with no explicit looper, so messages run on the looper of the
	 * thread that created the controller; this is how the timer thread reaches the dialog and
	 * stopRecord.
	 */
	private Handler imgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETIME:
				setDialogImageAndTime();
				break;
			case STOPRECORD:
				stopRecord();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 设置dialog音量显示
	 */
	private void setDialogImageAndTime() {
		// Amplitude picks one of five images, rising with loudness: for example 1000 shows
		// record_animate_02 and 30000 shows record_animate_05.
		tv_record_time.setText(recodeTime + "");

		if (voiceValue < 200.0) {
			dialog_img.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_img.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_img.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_img.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_img.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			dialog_img.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			dialog_img.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 28000.0) {
			dialog_img.setImageResource(R.drawable.record_animate_05);
		}
	}

	/**
	 * 根据当前时间命名文件名称
	 * 
	 * @return 音频文件的名字
	 */
	private String makeAmrName() {
		Long time = System.currentTimeMillis();

		String fileName = String.valueOf(time) + ".amr";
		return fileName;
	}

	/**
	 * 获取录音的路径
	 */
	public String getAmrPath() {
		return mAmrPath == null ? "" : mAmrPath;
	}

	/**
	 * 设置录音的路径
	 */
	public void setAmrPath(String amrPath) {
		// For null the left test holds and for an empty string the right one does, so every
		// argument, null included, is stored.
		if ("".equals(amrPath) == false || amrPath != null)
			this.mAmrPath = amrPath;
	}

	/**
	 * 是否删除录音的dialog
	 */
	public void showDeleteDialog(final Question mQuestion) {

		final CustomAlertDialog alert = new CustomAlertDialog(context,
				R.style.MyDialogStyle);
		alert.show();
		alert.setOnClickButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.is) {
					alert.cancel();
					askPortraitView.setVoiceDistrictGone();
					// This deletes the kept file and clears both paths, then resets
					// isRecordSuccess so a new recording may start.
					scanOldFile(mQuestion);
					isRecordSuccess = false;
					askPortraitView.setVoiceImageDrawable(null);

				} else if (v.getId() == R.id.no) {
					alert.cancel();
				}
			}
		}, "是否删除该图片/录音？", "否", "是");
	}

	/**
	 * 删除原来的录入的文件保证只能最新录入的文件
	 */
	private void scanOldFile(Question mQuestion) {
		if (SDCardUtil.detectAvailable()) {
			// A null stored path becomes an empty string here, which names no existing file, so
			// nothing is deleted.
			File recordFile = new File(getAmrPath());
			if (recordFile.exists()) {
				recordFile.delete();
			}
			setAmrPath(null);
			mQuestion.setAmrPath(null);
		} else {
			MyToast.showAtCenter(context, "sd卡不可用");
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param amrPath
	 *            音频文件的路径
	 */
	public void playMedia(final String amrPath) {

		// Playback starts only for a kept clip while nothing is recording or playing; otherwise a
		// call while audio plays stops it.
		if (isRecordSuccess && RECODE_STATE != RECORD_ING && playState == false) {
			try {
				// Any earlier player is released before a new one is built.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(amrPath);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				playState = true;
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						startAnimation();
						mediaPlayer.start();
					}
				});

				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion restores the idle voice icon and clears playState, so the
						// next tap can play again.
						stopAnimation();
						if (playState) {
							playState = false;
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				stopAnimation();
				mediaPlayer.stop();
				playState = false;
			}
		}

	}

	/**
	 * 开始动画
	 */
	private void startAnimation() {
		if (null != askPortraitView) {
			askPortraitView
					.setVoiceImageResource(R.drawable.recording_animation);
		}
		// The recording_animation resource must be an AnimationDrawable for this cast to succeed.
		mAnimationDrawable = (AnimationDrawable) askPortraitView.getVoice()
				.getDrawable();
		mAnimationDrawable.start();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		// This reads mAnimationDrawable, which only startAnimation assigns, so it must follow at
		// least one startAnimation call.
		askPortraitView.setVoiceImageResource(R.drawable.img_audioquestio03);
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
	}

	/**
	 * 草稿中音频的显示
	 */
	public void showDraftAmr(Question mQuestion) {

		// A draft clip with a stored path is marked as kept, which enables playMedia and blocks
		// startRecord until the clip is deleted.
		if (mQuestion.getAmrPath() != null) {
			askPortraitView.setVoiceDistrictVisible();
			askPortraitView
					.setVoiceBackgroundResource(R.drawable.btn_audioquestions_playsound_normal);
			askPortraitView
					.setVoiceImageResource(R.drawable.img_audioquestio03);
			isRecordSuccess = true;
		}
	}

}
