/*
 * Downloads the first free video of courseware 50013 through VideoActivity and DownloadService,
 * then checks the files on the card, the 我的下载 pages and offline playback. Before each test, start
 * resets Backend, mounts the card, logs in 1001, grants course 3001 and empties the download
 * table. download() builds on downloadList(): it turns WiFi on, opens the list, taps the first
 * lesson, runs the recorded DownloadService by hand and waits for the complete row. myCwares,
 * downloadedVideos and playOffline are public static so other test classes can call them, and
 * myCwares must run before downloadedVideos so the courseware is stored under 内科学.
 */
package com.obdera.med.phone.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.obdera.download.down.DownloadService;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.ui.CourseActivity;
import com.obdera.med.phone.app.ui.CwareActivity;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.ui.DownloadEndActivity;
import com.obdera.med.phone.course.ui.DownloadManageActivity;
import com.obdera.med.phone.course.ui.VideoActivity;
import com.obdera.med.phone.player.PlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.Course;

/** Downloads from the courseware video list against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The test's Robolectric application, used to read strings and the services it records.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		// The host's part: a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.login("1001");
		PageExtra.setUserName("zhangsan");
		// Gives user 1001 access to course 3001.
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		PageExtra.setSubjectid("3001");
		PageExtra.setBuy(true);
		// The download table is emptied so that selectCompleteDownloadMediaType sees only this
		// test's rows.
		DatabaseUtil.getInstance().execSQL("delete from download", new Object[0]);
	}

	@Test
	public void aDownloadedVideoCarriesItsHandoutAndPlaysFromTheCard() throws Exception {
		VideoActivity page = download();
		View root = page.getWindow().getDecorView();
		// The card directory of courseware 50013, video 500131.
		String dir = CourseDownloadService.selectDownloadPath("50013", "500131");
		assertTrue(new File(dir, "videofile.dat").length() > 0);
		// The time-point and handout files can arrive after the video, so the test waits for both.
		AppDriver.until(() -> new File(dir, "timepoint.xml").exists() && new File(dir, "paper.xml").exists());
		AppDriver.until(() -> AppDriver.find(root, app.getString(R.string.download_finished)) != null);

		// Clicking video_download a second time, then the lesson, makes the page start a player
		// rather than a download; playOffline builds that player.
		root.findViewById(R.id.video_download).performClick();
		AppDriver.idle(0);
		AppDriver.clickRow(root, "第1讲 消化系统疾病");
		ActivityController<PlayController> player = playOffline(page);
		// The playable copy written next to videofile.dat must be exactly 1530 * 20 = 30600 bytes.
		assertEquals(1530 * 20, new File(dir, "videofile.mp4").length());
		player.destroy();
	}

	@Test
	public void myDownloadsListFinishedCoursewareBySubjectToPlayOrDelete() throws Exception {
		// myCwares first stores the courseware under 内科学, which downloadedVideos looks for.
		myCwares();
		download();
		String dir = CourseDownloadService.selectDownloadPath("50013", "500131");

		DownloadEndActivity end = downloadedVideos();
		View list = end.getWindow().getDecorView();
		AppDriver.clickRow(list, "第1讲 消化系统疾病");
		assertEquals(PlayController.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		// In edit mode, tapping the row selects it and delete removes it; with nothing left, the
		// page finishes.
		list.findViewById(R.id.download_edit).performClick();
		AppDriver.clickRow(list, "第1讲 消化系统疾病");
		list.findViewById(R.id.download_delete).performClick();
		assertTrue(end.isFinishing());
		// -1 means no complete download row remains, and the video file is removed from the card.
		assertEquals(-1, CourseDownloadService.selectCompleteDownloadMediaType("50013", "500131"));
		assertFalse(new File(dir, "videofile.dat").exists());
	}

	@Test
	public void withoutNetworkNothingIsQueued() throws Exception {
		// The network is on while the list loads and off only at the tap.
		network(true);
		VideoActivity page = downloadList();
		network(false);
		AppDriver.clickRow(page.getWindow().getDecorView(), "第1讲 消化系统疾病");
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		// The toast is shown and no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The first free video of courseware 50013 downloaded from its download list. */
	private VideoActivity download() throws Exception {
		network(true);
		VideoActivity page = downloadList();
		AppDriver.clickRow(page.getWindow().getDecorView(), "第1讲 消化系统疾病");
		// Robolectric only records the started service, so the test builds DownloadService from
		// that intent and runs startCommand (flags 0, start id 1).
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// 0 is the value the download row reports once complete; after deletion it becomes -1.
		AppDriver.until(() -> CourseDownloadService.selectCompleteDownloadMediaType("50013", "500131") == 0);
		return page;
	}

	/** The download list of courseware 50013, once the server's video list is in. */
	private VideoActivity downloadList() throws Exception {
		// The stored video list is deleted so the page must fetch it, which the wait for "第3讲
		// 血液系统疾病" confirms.
		DatabaseUtil.getInstance().execSQL("delete from cware_innerlistvideo where InnerCwareID = '50013'", new Object[0]);
		// A Cware with only its IDs and name is enough for VideoActivity's "cware_extra".
		Cware cware = new Cware();
		cware.setCwareID("50013");
		cware.setCwID("cw50013");
		cware.setCwareName("2026内科学强化提高班");
		VideoActivity page = AppDriver.open(new Intent(app, VideoActivity.class).putExtra("cware_extra", cware));
		View root = page.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "第3讲 血液系统疾病") != null);
		// video_download switches the page to its download list, where the first lesson must show.
		root.findViewById(R.id.video_download).performClick();
		AppDriver.idle(0);
		assertNotNull(AppDriver.find(root, "第1讲 消化系统疾病"));
		return page;
	}

	/** The courseware of my courses in 内科学 as the course tab and the subject page store them. */
	public static void myCwares() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SubjectService.insertCourse("3001", "内科学");
		// The subject and user-course rows go straight into the database before the course tab
		// loads.
		CourseUserCourseService.insertUserCourse("1001", "3001", 1, "2099-12-31 00:00:00", "801");
		PageExtra.setSubjectid("3001");
		PageExtra.setSubjectName("内科学");
		PageExtra.setBuy(true);
		AppDriver.open(new Intent(app, CourseActivity.class));
		// CourseActivity is done once class_sequence holds 4 rows.
		AppDriver.until(() -> AppDriver.count("select * from class_sequence") == 4);
		View cwares = AppDriver.open(new Intent(app, CwareActivity.class)).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(cwares, "2026内科学强化提高班") != null);
	}

	/** 我的下载, subject 内科学, its one courseware: the page of its downloaded videos. */
	public static DownloadEndActivity downloadedVideos() throws Exception {
		DownloadManageActivity manage = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(),
				DownloadManageActivity.class));
		View root = manage.getWindow().getDecorView();
		AppDriver.find(root, "内科学").performClick();
		AppDriver.idle(1000);
		ListView cwareList = (ListView) root.findViewById(R.id.cwareListView);
		// Exactly one courseware must be listed under 内科学.
		assertEquals(1, cwareList.getCount());
		cwareList.performItemClick(cwareList.getChildAt(0), 0, 0);
		return AppDriver.next(manage);
	}

	/** With the network off, builds the player that a page started and waits until it is prepared from the card. */
	public static ActivityController<PlayController> playOffline(Activity page) throws Exception {
		network(false);
		// Each media source reports a duration of 1800000 ms (30 minutes) and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
		ActivityController<PlayController> controller = Robolectric.buildActivity(PlayController.class,
				shadowOf(page).getNextStartedActivity()).setup();
		PlayController player = controller.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_surface);
		// Robolectric creates no real surface, so each registered callback gets surfaceCreated by
		// hand to let the player go on.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// prepared from the card: the copy decrypted with this device's key
		AppDriver.until(() -> player.findViewById(R.id.loadingView2).getVisibility() == View.GONE);
		return controller;
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On gives a connected WiFi network; off leaves no active network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void finishedVideosOfACoursewareWithoutChaptersAreOnlyTheDownloadedOnes() throws Exception {
		myCwares();
		download();
		// With the courseware's video_part rows removed, the finished list must show the
		// downloaded lesson 1 but not the undownloaded lesson 2.
		DatabaseUtil.getInstance().execSQL("delete from video_part where CwareID = '50013'", new Object[0]);
		View list = downloadedVideos().getWindow().getDecorView();
		assertNotNull(AppDriver.find(list, "第1讲 消化系统疾病"));
		assertNull(AppDriver.find(list, "第2讲 泌尿系统疾病"));
	}
}
