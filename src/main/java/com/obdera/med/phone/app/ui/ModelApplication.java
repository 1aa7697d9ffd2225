/*
 * Application subclass whose onCreate prepares ApiCache, the database helper, the image loader,
 * the UI scale factor, the kick-out receiver and the download controller. It also holds shared
 * state for the whole process: a reusable analysis thread, and a map and activity reference used
 * by the exam screens.
 */
package com.obdera.med.phone.app.ui;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.classroom.cwarepackage.download.DownloadPreference;
import com.obdera.download.down.DownloadControler;
import com.obdera.med.phone.course.service.CourseDownloadInterface;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AnalysisThread;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.app.receiver.KickReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口: 启动时准备缓存标记、数据库、图片加载和界面缩放比例.
 */
public class ModelApplication extends BaseApplication {
	/** 界面按480像素宽设计, 其它宽度按比例缩放 */
	private static final float DESIGN_WIDTH = 480f;
	private AnalysisThread analysisThread;

	@Override
	public void onCreate() {
		super.onCreate();
		ApiCache.init(this);
		// The returned instance is discarded; the call is made for its effect of being obtained at
		// startup.
		DBHelper.getInstance();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Float division by 480: a 720-pixel-wide screen gives SCALE_X = 1.5, and a 480-pixel
		// screen gives 1.0.
		UiUtil.SCALE_X = getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
		// 被踢下线时打开登录页
		KickReceiver.register(this);
		// 下载队列的控制(构造时登记到DownloadManager)
		new DownloadControler(this, DownloadPreference.readDownloadThreadNumCheck(), SplashActivity.class,
				new CourseDownloadInterface(this));
	}

	/** 登录后的统计线程(含看门狗); 上一个已停止时换新的 */
	public synchronized AnalysisThread getAnalysisThread() {
		// The method is synchronized, so concurrent callers get the same thread; a new one is
		// created only when none exists or the current one reports isQuit().
		if (analysisThread == null || analysisThread.isQuit()) {
			analysisThread = new AnalysisThread();
		}
		return analysisThread;
	}

	/** 做题界面的缓存, 打开一套新试卷时清空 */
	private final Map<String, Object> examCache = new HashMap<String, Object>();
	/** 打开了答题卡的做题界面 */
	private Activity examActivity;

	public Map<String, Object> getExamCache() {
		// The mutable map itself is returned, so callers share and change one instance.
		return examCache;
	}

	public void setExamActivity(Activity activity) {
		examActivity = activity;
	}
}
