/*
 * Plays a course's videos, choosing between two player implementations and between a downloaded
 * file and streaming, and resumes each video from its stored history position. Control runs from
 * onCreate, through surfaceCreated (which starts the first video once), to the player callbacks
 * onPrepared, onUpdate and onCompletionNext. Every change of video goes through switchVideo, which
 * saves the study record first. The shared media object holds the mixed list and the current
 * index; startVideo, the list, previous/next and notes all read it. Study time is counted from
 * studyStart, which is reset after each record, so the next record covers only the time since.
 */
package com.obdera.med.phone.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.baseplayer.BasePlayerError;
import com.obdera.baseplayer.listener.BasePlayerListener;
import com.obdera.baseplayer.listener.IPlugListener;
import com.obdera.baseplayer.listener.PhoneCallListener;
import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.classroom.cdelplayer.BasePlayerForCdel;
import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.paper.StudyBehavior;
import com.obdera.classroom.cdelplayer.paper.Timelist;
import com.obdera.classroom.cdelplayer.request.GetPlayOnlineMsgRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.TimeUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.StudyBehaviorAnalysisService;
import com.obdera.med.phone.course.adapter.PlayerVideoListAdapter;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.player.model.Media;
import com.obdera.med.phone.player.model.PlayerConstants;
import com.obdera.med.phone.player.service.StudyHistory;
import com.obdera.med.phone.player.utils.Animation;
import com.obdera.med.phone.player.widget.ExitPlayerPopupWindow;
import com.obdera.med.phone.player.widget.VideoSettingPopupWindow;

import java.util.ArrayList;
import java.util.Date;

/**
 * 播放器界面. 打开时带 index(列表中的位置), cwID, cwareID, cName, cwareUrl, subjectID 和 videos(章节名与视频的混合列表).
 * 已下载的视频播放本地文件, 否则在线播放; 从历史记录的位置续播, 播放中把位置写入历史, 换视频或离开时写学习行为记录.
 * 讲义(PaperForClass)跟随播放, 笔记(NoteUI)记在当前讲义节点上.
 */
public class PlayController extends Activity implements BasePlayerListener, IPlugListener, SurfaceHolder.Callback {
	/** 工具栏显示10秒后隐藏 */
	private static final int HIDE_DELAY = 10000;
	/** 讲义字号(%)可选的值 */
	private static final int[] PAPER_SIZES = { 70, 100, 130, 160 };
	/** 倍速的选择序号(SpeedConstants)按速度排列, 及其倍数 */
	private static final int[] SPEEDS = { 1, 2, 5, 3, 4, 6 };
	/**
	 * SPEEDS and SPEED_VALUES are parallel arrays. speedIndex maps a stored SPEEDS value to its
	 * position, and that position picks the multiplier. For example, stored 5 is index 2 and shows
	 * as 1.3X.
	 */
	private static final float[] SPEED_VALUES = { 1.0f, 1.2f, 1.3f, 1.5f, 1.8f, 2.0f };

	private Media media;
	private BasePlayerForCdel player;
	private StudyHistory studyHistory;
	private String cwareID, cwID, cName, cwareUrl, subjectID, uid;
	/**
	 * Passed to media.setUrl on every load and only read in this class.
	 */
	private int action = PlayerConstants.ACTION_LOAD_NORMAL_FLAG;
	/**
	 * Resume position in milliseconds, read from history by startVideo and applied in onPrepared
	 * through startPlayer.
	 */
	private int lastPosition;
	/** 本段学习开始的时刻(开机后毫秒)和日期 */
	private long studyStart;
	private Date studyDate;
	/**
	 * started lets surfaceCreated load the first video only once. pausedByUser keeps onResume from
	 * restarting playback the user paused. pausedByCall makes plugIn resume only playback that
	 * plugOut paused.
	 */
	private boolean started, pausedByUser, pausedByCall, barsShown = true;

	private TextView nameView, playButton, timeView, mediaButton, hdButton, speedButton;
	private SeekBar seekBar;
	private View loading, title, tools, control;
	private ListView videoList;
	private PlayerVideoListAdapter listAdapter;
	private Animation animation;
	private ExitPlayerPopupWindow exitWindow;
	private VideoSettingPopupWindow settingWindow;
	private PaperForClass paper;
	private FrameLayout paperFrame, noteFrame;
	private NoteUI noteUI;
	private PhoneCallListener phoneListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Does nothing when the bars are already hidden, so a stale delayed run after a manual hide is
	 * harmless.
	 */
	private final Runnable hideBars = new Runnable() {
		@Override
		public void run() {
			if (barsShown) {
				barsShown = false;
				animation.hide();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);
		Bundle extras = getIntent().getExtras();
		cwareID = extras.getString("cwareID");
		cwID = extras.getString("cwID");
		cName = extras.getString("cName");
		cwareUrl = extras.getString("cwareUrl");
		subjectID = extras.getString("subjectID");
		uid = PageExtra.getUid();
		// Copies the serialized list once; this same list object is shared by Media, the list
		// adapter and the player. Throws if "videos" is absent, because the ArrayList copy
		// constructor rejects null.
		ArrayList videos = new ArrayList((java.util.List) extras.getSerializable("videos"));
		media = new Media(extras.getInt("index"), videos);
		studyHistory = new StudyHistory(this, uid, cwareID, subjectID);
		// Must run before the player choice below, because the system-player branch hides
		// speedButton, which initViews looks up.
		initViews(videos);

		// 设备支持厂商播放器且用户未选系统播放器时用厂商播放器(可变速)
		if (CPUUtils.isCdelPlayerSupport() && !Preference.getInstance_2().readIsUseSysMediaPlayer()) {
			player = new AVPlayUIOfZb(this, 1, media);
		} else {
			player = new AVPlayUI(this, 0, media);
			speedButton.setVisibility(View.GONE);
		}
		// The surface callback registered here triggers surfaceCreated, which loads the first
		// video, so loading waits until a surface exists.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.player_surface);
		player.setSurfaceView(surfaceView);
		player.setSurfaceHolder(surfaceView.getHolder());
		surfaceView.getHolder().addCallback(this);
		player.setBasePlayerListener(this);
		player.setCwareID(cwareID);
		player.setCwID(cwID);
		player.setCwareUrl(cwareUrl);
		player.setCwareName(cName);
		player.setVideos(videos);
		paper = new PaperForClass(this, cwareID, cwareUrl);
		paperFrame.addView(paper);
		player.setPaperUI(paper);

		// The listener reports call state through IPlugListener, which this activity implements
		// with plugOut and plugIn.
		phoneListener = new PhoneCallListener();
		phoneListener.setPlugListenr(this);
		try {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			// 无电话权限时来电不暂停
		}
	}

	private void initViews(ArrayList videos) {
		nameView = (TextView) findViewById(R.id.player_name);
		playButton = (TextView) findViewById(R.id.player_play);
		timeView = (TextView) findViewById(R.id.player_time);
		mediaButton = (TextView) findViewById(R.id.player_media);
		hdButton = (TextView) findViewById(R.id.player_hd);
		speedButton = (TextView) findViewById(R.id.player_speed);
		seekBar = (SeekBar) findViewById(R.id.player_seek);
		loading = findViewById(R.id.loadingView2);
		title = findViewById(R.id.player_title);
		tools = findViewById(R.id.player_tools);
		control = findViewById(R.id.player_control);
		videoList = (ListView) findViewById(R.id.player_videolist);
		paperFrame = (FrameLayout) findViewById(R.id.player_paper);
		noteFrame = (FrameLayout) findViewById(R.id.player_note);
		animation = new Animation();
		animation.registerListener(title, tools, control);

		listAdapter = new PlayerVideoListAdapter(this, videos);
		videoList.setAdapter(listAdapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = listAdapter.getItem(position);
				// Chapter headers in the mixed list are not Video objects, so tapping one does
				// nothing. Tapping the video that is already playing is ignored as well.
				if (item instanceof Video && position != media.getVideoIndex() && canPlay((Video) item)) {
					videoList.setVisibility(View.GONE);
					switchVideo(position);
				}
			}
		});
		// While the thumb is dragged, only the time text follows it and auto-hide is cancelled.
		// The real seek happens once on release, and then the 10 s hide is rescheduled.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					showTime(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				handler.removeCallbacks(hideBars);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				player.seek(bar.getProgress());
				handler.postDelayed(hideBars, HIDE_DELAY);
			}
		});
		// A media check of 0 means video and anything else means audio. A play type of "1" means
		// HD and anything else means SD.
		mediaButton.setText(Preference.getInstance_2().readMediaCheck() == 0 ? "视频" : "音频");
		hdButton.setText("1".equals(Preference.getInstance_2().readPlayVideoType()) ? "高清" : "标清");
		// An unknown stored speed falls back through speedIndex to index 0, so the label shows
		// 1.0X.
		speedButton.setText(SPEED_VALUES[speedIndex(Preference.getInstance_2().readPlaySpeed())] + "X");

		View.OnClickListener clicks = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onControlClick(v.getId());
			}
		};
		// All these controls share one listener, which dispatches by view id in onControlClick.
		int[] ids = { R.id.player_back, R.id.player_play, R.id.player_previous, R.id.player_next, R.id.player_media,
				R.id.player_hd, R.id.player_speed, R.id.player_list_button, R.id.player_video, R.id.player_paper_button,
				R.id.player_note_button, R.id.player_setting_button };
		for (int id : ids) {
			findViewById(id).setOnClickListener(clicks);
		}
	}

	private void onControlClick(int id) {
		switch (id) {
		case R.id.player_back:
			showExitWindow();
			break;
		case R.id.player_play:
			if (player.isPlaying()) {
				pausedByUser = true;
				player.pause();
				playButton.setText("播放");
			} else {
				pausedByUser = false;
				player.start();
				playButton.setText("暂停");
			}
			break;
		case R.id.player_previous:
			// indexOf maps the returned Video back to its position in the shared list, the index
			// space switchVideo and getVideoIndex use.
			Video previous = media.getPreviousVideo();
			if (previous == null) {
				MyToast.show(this, R.string.player_no_previous);
			} else if (canPlay(previous)) {
				switchVideo(media.getVideos().indexOf(previous));
			}
			break;
		case R.id.player_next:
			playNext();
			break;
		case R.id.player_media:
			// 视频/音频切换, 从当前位置重新加载
			int mediaCheck = Preference.getInstance_2().readMediaCheck() == 0 ? 1 : 0;
			Preference.getInstance_2().writeMediaCheck(mediaCheck);
			mediaButton.setText(mediaCheck == 0 ? "视频" : "音频");
			switchVideo(media.getVideoIndex());
			break;
		case R.id.player_hd:
			String type = "1".equals(Preference.getInstance_2().readPlayVideoType()) ? "0" : "1";
			Preference.getInstance_2().writePlayVideoType(type);
			hdButton.setText("1".equals(type) ? "高清" : "标清");
			switchVideo(media.getVideoIndex());
			break;
		case R.id.player_speed:
			// Cycles forward and wraps. For example, stored 3 is index 3 (1.5X), next is index 4,
			// and 4 is written with 1.8X shown. From index 5 (2.0X) it wraps to index 0 (1.0X).
			// The new speed applies without reloading.
			int next = (speedIndex(Preference.getInstance_2().readPlaySpeed()) + 1) % SPEEDS.length;
			Preference.getInstance_2().writePlaySpeed(SPEEDS[next]);
			speedButton.setText(SPEED_VALUES[next] + "X");
			player.setPlaySpeed(SPEED_VALUES[next]);
			break;
		case R.id.player_list_button:
			videoList.setVisibility(videoList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.player_video:
			toggleBars();
			break;
		case R.id.player_paper_button:
			paperFrame.setVisibility(paperFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.player_note_button:
			openNote();
			break;
		case R.id.player_setting_button:
			showSettingWindow();
			break;
		}
	}

	/** 笔记面板: 记在打开时播放到的讲义节点上 */
	private void openNote() {
		Video video = media.getVideo();
		if (video == null) {
			return;
		}
		// A new NoteUI is built on every open and bound to the player position at this moment; the
		// previous note views are removed below.
		noteUI = new NoteUI(noteFrame, this, cwareID, StringUtil.unformatVid(video.getVideoID()),
				player.getPosition(), uid);
		noteFrame.removeAllViews();
		noteFrame.addView(noteUI.getNoteUI());
		noteFrame.setVisibility(View.VISIBLE);
	}

	/** 收起笔记; position(毫秒)不小于0时跳到该位置(笔记所在节点的开始) */
	public void closeNote(int position) {
		noteFrame.setVisibility(View.GONE);
		if (position >= 0) {
			player.seek(position);
		}
	}

	/** 讲义设置: 背景色和字号, 存入播放设置后重新显示讲义 */
	private void showSettingWindow() {
		settingWindow = new VideoSettingPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				int item = PlayerPreference.readPaperTextSizeItem();
				if (id == R.id.player_txt_biger || id == R.id.player_txt_smaller) {
					// Moves one step and clamps to 0..3. For example, item 3 with "bigger" stays 3
					// (160%), and item 0 with "smaller" stays 0 (70%).
					item = Math.max(0, Math.min(PAPER_SIZES.length - 1, item + (id == R.id.player_txt_biger ? 1 : -1)));
					PlayerPreference.writePaperTextSizeItem(item);
					PlayerPreference.writePaperTextSize(PAPER_SIZES[item]);
				} else if (id == R.id.video_setting_lin) {
					// A tap on the window's container returns before paper.show, so the handout is
					// not redrawn.
					return;
				} else {
					// colors, shapes and ids are parallel by index. The matching id stores its
					// color, clears the other swatches and highlights its own.
					String[] colors = { "#ecedee", "#ffdbbd", "#e5ffae", "#baffee" };
					int[] shapes = { R.drawable.video_setting_shape1, R.drawable.video_setting_shape2,
							R.drawable.video_setting_shape3, R.drawable.video_setting_shape4 };
					int[] ids = { R.id.video_backDefault, R.id.video_backSecond, R.id.video_backThrid,
							R.id.video_backFourth };
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] == id) {
							PlayerPreference.setBackgroundColor(colors[i]);
							settingWindow.ClearState();
							settingWindow.getView(id).setBackgroundResource(shapes[i]);
						}
					}
				}
				// Redraws the handout with the saved settings after any choice except the
				// container tap.
				paper.show();
			}
		});
		View root = findViewById(R.id.player_root);
		settingWindow.showAtLocation(root, android.view.Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Linear search that returns 0 for any value not in SPEEDS.
	 */
	private static int speedIndex(int speed) {
		for (int i = 0; i < SPEEDS.length; i++) {
			if (SPEEDS[i] == speed) {
				return i;
			}
		}
		return 0;
	}

	/** 工具栏: 显示后10秒自动隐藏 */
	private void toggleBars() {
		// Removing the pending hide first means a hide scheduled by an earlier show cannot fire
		// early after the bars are shown again.
		handler.removeCallbacks(hideBars);
		if (barsShown) {
			// Hides through the runnable so that barsShown is updated in one place.
			hideBars.run();
		} else {
			barsShown = true;
			animation.show();
			handler.postDelayed(hideBars, HIDE_DELAY);
		}
	}

	/** 已购买课程或试听视频(demotype 1)才能播放 */
	private boolean canPlay(Video video) {
		// Any video plays when the course is bought. Otherwise only videos with demotype "1" play,
		// and the others show a toast and return false.
		if (PageExtra.isBuy() || "1".equals(video.getDemotype())) {
			return true;
		}
		MyToast.show(this, R.string.course_not_buy_course);
		return false;
	}

	/** 加载当前视频: 已下载的放本地文件(设备号解密), 否则在线播放; 续播位置取自历史记录 */
	private void startVideo() {
		Video video = media.getVideo();
		if (video == null) {
			return;
		}
		// Set before loading, so a recreated surface does not reload, even when the offline branch
		// below returns early.
		started = true;
		nameView.setText(video.getVideoName());
		listAdapter.setSelectedPositionItem(media.getVideoIndex());
		player.setVideoIndex(media.getVideoIndex());
		noteFrame.setVisibility(View.GONE);
		String vid = StringUtil.unformatVid(video.getVideoID());
		// The history row is inserted before its position is read, and that position becomes the
		// resume point applied in onPrepared.
		studyHistory.insert(vid);
		lastPosition = studyHistory.getPosition(vid);
		// The study clock restarts with each newly loaded video.
		studyStart = SystemClock.elapsedRealtime();
		studyDate = new Date();
		seekBar.setProgress(0);
		// The same device key goes to both the handout and the player.
		String key = KeyUtil.getKeyAndroidId(this);
		// -1 means no complete download of this video. In that case the stored download path is
		// left untouched before paper.load reads it; otherwise the local path is set first.
		int downloadType = CourseDownloadService.selectCompleteDownloadMediaType(cwareID, vid);
		if (downloadType != -1) {
			video.setDownloadStatus(1);
			video.setDownloadPath(CourseDownloadService.selectDownloadPath(cwareID, vid));
		}
		paper.load(video.getVideoID(), video.getDownloadPath(), key);
		if (downloadType != -1) {
			media.setUrl(downloadType, action);
			player.load(video, false, key, media.getPlayUrl(), PageExtra.getSid());
		} else if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		} else {
			// -1 selects the online URL in media.setUrl.
			media.setUrl(-1, action);
			player.load(video, true, key, media.getPlayUrl(), PageExtra.getSid());
			showOnlineMessage(video.getVideoID());
		}
		loading.setVisibility(View.VISIBLE);
	}

	/** 在线播放时服务器的提示(如试听) */
	private void showOnlineMessage(String videoID) {
		GetPlayOnlineMsgRequest request = new GetPlayOnlineMsgRequest(cwareID, videoID, PageExtra.getSid(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String msg) {
						// A blank reply, or one that arrives after finish(), shows nothing.
						if (StringUtil.isNotNull(msg) && !isFinishing()) {
							MyToast.show(PlayController.this, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 没有提示
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, "PlayController");
	}

	/** 换到混合列表中的另一个位置(或重新加载当前视频) */
	private void switchVideo(int index) {
		// Order matters: saveStudy reads media.getVideo() and the player position, and both change
		// after the next two steps.
		saveStudy();
		player.stop();
		media.setVideoIndex(index);
		startVideo();
	}

	private void playNext() {
		Video next = media.getNextVideo();
		if (next == null) {
			MyToast.show(this, R.string.player_no_next);
		} else if (canPlay(next)) {
			switchVideo(media.getVideos().indexOf(next));
		}
	}

	/** 写历史位置和一条学习行为记录(本次学习的时长) */
	private void saveStudy() {
		Video video = media.getVideo();
		// A player that is not ready saves nothing, for example when the video never prepared.
		if (video == null || !player.isReady()) {
			return;
		}
		String vid = StringUtil.unformatVid(video.getVideoID());
		int position = player.getPosition();
		studyHistory.update(vid, position);
		// The position goes to history in milliseconds and into the record in seconds. For
		// example, 95400 ms is recorded as 95.
		recordStudy(vid, position / 1000);
		// Restarting the clock makes the next record count only the time after this one.
		studyStart = SystemClock.elapsedRealtime();
		studyDate = new Date();
	}

	/** 一条学习行为记录: 从studyStart起学到的秒数, 结束时的位置(秒) */
	private void recordStudy(String vid, int positionSeconds) {
		// elapsedRealtime is not affected by wall-clock changes. For example, 2500 ms elapsed
		// gives 2 s, and anything under 1 s gives 0, so no record is written.
		long seconds = (SystemClock.elapsedRealtime() - studyStart) / 1000;
		if (seconds > 0) {
			StudyBehavior behavior = new StudyBehavior();
			behavior.uid = uid;
			behavior.cwareID = cwareID;
			behavior.videoID = vid;
			// The record is dated when the stretch began, not when it is saved.
			behavior.studyTime = DateUtil.getString(studyDate);
			behavior.position = String.valueOf(positionSeconds);
			behavior.duration = String.valueOf(seconds);
			behavior.divID = paper.getDivID();
			StudyBehaviorAnalysisService.insertRecord(behavior);
		}
	}

	private void showTime(int position) {
		// Both values are converted from milliseconds to seconds before formatting. For example,
		// 65000 ms becomes 65.
		timeView.setText(TimeUtil.getString(position / 1000) + "/" + TimeUtil.getString(player.getDuration() / 1000));
	}

	private void showExitWindow() {
		// Every button in the window dismisses it, and only bt_exit also finishes the activity.
		exitWindow = new ExitPlayerPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWindow.dismiss();
				if (v.getId() == R.id.bt_exit) {
					finish();
				}
			}
		});
		View root = findViewById(R.id.player_root);
		exitWindow.showAtLocation(root, android.view.Gravity.BOTTOM, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving always goes through the exit window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitWindow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!started) {
			startVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback resumes on return unless the user had paused it.
		if (!pausedByUser) {
			player.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves on every pause, so history and the study record are written even when the activity
		// is left without switching videos.
		saveStudy();
		player.pause();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending hideBars so it cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
		try {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
		} catch (SecurityException e) {
			// 未注册
		}
		player.stopLoad();
		Timelist.getInstance(this).release();
		super.onDestroy();
	}

	@Override
	public void onPrepared() {
		loading.setVisibility(View.GONE);
		// The seek bar max is the duration in milliseconds, the same unit as getPosition and seek,
		// so progress values pass straight to the player.
		seekBar.setMax(player.getDuration());
		player.startPlayer(lastPosition);
		if (player.getSpeed() != 0) {
			player.setPlaySpeed(SPEED_VALUES[speedIndex(Preference.getInstance_2().readPlaySpeed())]);
		}
		playButton.setText("暂停");
		pausedByUser = false;
		// Starts the 10 s auto-hide of the bars once playback begins.
		handler.postDelayed(hideBars, HIDE_DELAY);
	}

	/** 每秒: 进度条、时间, 并把位置写入历史 */
	@Override
	public boolean onUpdate() {
		int position = player.getPosition();
		seekBar.setProgress(position);
		showTime(position);
		// The handout is synced in whole seconds, while history keeps milliseconds.
		paper.syncTime(position / 1000);
		Video video = media.getVideo();
		if (video != null) {
			studyHistory.update(StringUtil.unformatVid(video.getVideoID()), position);
		}
		return true;
	}

	@Override
	public void onCompletionNext() {
		Video video = media.getVideo();
		if (video != null) {
			// Records with the video length as the end position, then restarts the clock. The
			// saveStudy inside the following switchVideo therefore counts only the time after this
			// point.
			recordStudy(StringUtil.unformatVid(video.getVideoID()), video.getLength());
			studyStart = SystemClock.elapsedRealtime();
			studyDate = new Date();
		}
		playButton.setText("播放");
		playNext();
	}

	@Override
	public boolean onError(int what) {
		loading.setVisibility(View.GONE);
		// Known error codes get specific toasts, and every other code gets the generic play error.
		switch (what) {
		case BasePlayerError.NOT_NET:
			MyToast.show(this, R.string.player_error_network);
			break;
		case BasePlayerError.ERROR_IP_RESPONSE:
			MyToast.show(this, R.string.player_error_ip);
			break;
		case -6:
			MyToast.show(this, R.string.player_error_not_found_file);
			break;
		default:
			MyToast.show(this, R.string.player_error_play);
			break;
		}
		return true;
	}

	@Override
	public void onBufferWait() {
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(int percent) {
		// The loading view stays visible until buffering reports 100 or more.
		loading.setVisibility(percent >= 100 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onSeekComplete() {
		showTime(player.getPosition());
	}

	/** 来电: 暂停 */
	@Override
	public void plugOut() {
		// Pauses only when playing, so a call during a user pause does not cause plugIn to start
		// playback.
		if (player.isPlaying()) {
			pausedByCall = true;
			player.pause();
		}
	}

	/** 通话结束: 继续 */
	@Override
	public void plugIn() {
		if (pausedByCall) {
			pausedByCall = false;
			player.start();
		}
	}
}
