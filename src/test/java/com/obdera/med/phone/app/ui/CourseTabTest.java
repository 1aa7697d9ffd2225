/*
 * Drives the course tab's screens through Robolectric against the backend replacement: my courses,
 * the subject's courseware page, the listening record and the free courses by major, plus two
 * parsers fed raw replies. Tests set up state in three ways: logging in through AppDriver and
 * granting courses on the backend, writing rows straight into the local tables with the helpers
 * further down, and setting the static PageExtra fields that name the subject a page is opened
 * for. Replies arrive asynchronously, so tests wait on screen text or table rows with
 * AppDriver.until before asserting.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.ApiCache;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.parser.CwareParser;
import com.obdera.med.phone.app.parser.MajorParser;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.entity.VideoPart;
import com.obdera.med.phone.course.history.UploadHistoryService;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.course.service.VideoPartService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.course.ui.VideoActivity;
import com.obdera.med.phone.player.PlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;
import backend.Course;

/** The course tab's jobs against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {
	/**
	 * Application context shared by the tests to build intents, read string resources and reach
	 * the connectivity service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Runs before each test, so every test talks to a started backend replacement.
		Backend.start();
	}

	@Test
	public void myCoursesListBoughtSubjectsAndOpenTheSubjectPage() throws Exception {
		AppDriver.login("1001");
		// Grants subject 3001 to user 1001 on the backend with an expiry far in the future, so my
		// courses lists it as bought.
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		CourseActivity course = open(CourseActivity.class);
		View root = course.getWindow().getDecorView();
		// The subject's row exists only once the course list has loaded; clicking earlier would
		// find no view.
		AppDriver.until(() -> AppDriver.find(root, "内科学") != null);
		AppDriver.row(AppDriver.find(root, "内科学")).findViewById(R.id.clickView).performClick();
		assertEquals(CwareActivity.class.getName(), AppDriver.started(course));
		// The click must leave the chosen subject id and the bought flag in PageExtra, the state
		// the courseware page is opened with.
		assertEquals("3001", PageExtra.getSubjectid());
		assertTrue(PageExtra.isBuy());
	}

	@Test
	public void myCoursesAskToLogInAgainWhenTheSessionIsGone() throws Exception {
		// a user whom no other test gives courses: stored courses would be shown instead of the prompt
		AppDriver.login("1004");
		// With a sid the backend does not know, loading my courses must end in the login prompt
		// and clear the login flag.
		PageExtra.setSid("expired");
		View root = open(CourseActivity.class).getWindow().getDecorView();
		// The wait ends on either the prompt or the load-failure text, so a failed load stops it
		// at once and the next assertion tells the two cases apart.
		AppDriver.until(() -> AppDriver.find(root, "您尚未登录") != null || AppDriver.find(root, "数据加载失败") != null);
		assertNotNull(AppDriver.find(root, "您尚未登录"));
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void continueLastStudyStartsThePlayer() throws Exception {
		lastStudy();
		// Wi-Fi is active so the play-only-on-Wi-Fi setting, if on, cannot block playback here.
		network(ConnectivityManager.TYPE_WIFI);
		CourseActivity course = open(CourseActivity.class);
		View root = course.getWindow().getDecorView();
		// The first of AppDriver.texts must be the last-study entry: the video name, a line break,
		// then the subject name.
		assertTrue(AppDriver.texts(root).get(0).startsWith("第2讲 消化系统疾病\n内科学"));
		((View) AppDriver.find(root, "继续学习").getParent()).performClick();
		// The player starts after the click has been handled, so the test waits for a started
		// activity before reading it.
		AppDriver.until(() -> shadowOf(course).peekNextStartedActivity() != null);
		Intent play = shadowOf(course).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals("50012", play.getStringExtra("cwareID"));
		List<?> videos = (List<?>) play.getSerializableExtra("videos");
		// index picks the listened video out of the videos list handed to the player; the default
		// of -1 would make get throw if the extra were missing.
		assertEquals("第2讲 消化系统疾病", ((Video) videos.get(play.getIntExtra("index", -1))).getVideoName());
	}

	@Test
	public void continueLastStudyStreamsOnlyOverWifiWhenSoSet() throws Exception {
		lastStudy();
		// Turns on the setting that allows playback only over Wi-Fi, then makes the active network
		// a mobile one.
		Preference.getInstance_2().writePlayCheck(true);
		network(ConnectivityManager.TYPE_MOBILE);
		CourseActivity course = open(CourseActivity.class);
		((View) AppDriver.find(course.getWindow().getDecorView(), "继续学习").getParent()).performClick();
		String wifi = app.getString(R.string.global_please_use_wifi);
		// Ends on either the Wi-Fi toast or a started activity, so the assertion below fails
		// quickly if the player starts anyway.
		AppDriver.until(() -> wifi.equals(ShadowToast.getTextOfLatestToast()) || shadowOf(course).peekNextStartedActivity() != null);
		assertNull(shadowOf(course).getNextStartedActivity());
	}

	@Test
	public void subjectPageListsCoursewareByYearAndOpensVideosAndRecords() throws Exception {
		AppDriver.login("1001");
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		open(CourseActivity.class);
		// Opening my courses fills class_sequence; waiting for its 4 rows makes the class order
		// available before the courseware page opens.
		AppDriver.until(() -> AppDriver.count("select * from class_sequence") == 4);
		subject("3001", "内科学", true);
		CwareActivity page = open(CwareActivity.class);
		View root = page.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "2026内科学基础精讲班") != null);
		// Clicking an open courseware row must start its video list with that Cware passed as
		// cware_extra.
		AppDriver.clickRow(root, "2026内科学基础精讲班");
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("50012", ((Cware) video.getSerializableExtra("cware_extra")).getCwareID());
		AppDriver.clickRow(root, "2026内科学习题精讲班");
		// The other courseware only shows the not-yet-available toast and starts nothing.
		assertEquals("课程暂未开通，正在制作中，敬请期待", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		AppDriver.clickRow(root, "2026年课程");
		// idle(0) runs the work posted by the year header click before the texts are read and the
		// two headers' positions compared.
		AppDriver.idle(0);
		List<String> texts = AppDriver.texts(root);
		assertTrue(texts.indexOf("2026年课程") < texts.indexOf("2025年课程"));
		// The listening record is reached from a row of the same page.
		AppDriver.row(AppDriver.find(root, "听课记录")).performClick();
		assertEquals(RecordActivity.class.getName(), AppDriver.started(page));
	}

	@Test
	public void listeningHistoryUploadsUnsyncedRowsAndMergesTheServers() throws Exception {
		AppDriver.login("1001");
		video("3001", "50013", "2026内科学强化提高班", "500132", "第2讲 泌尿系统疾病", "0");
		// 95500 ms of listening is stored locally and not yet synced, so opening the record page
		// has something to upload.
		listened("3001", "50013", "500132", 95500);
		subject("3001", "内科学", true);
		View root = open(RecordActivity.class).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "第2讲 泌尿系统疾病") != null);
		// The server holds whole seconds, so the 95500 ms stored above must come back as
		// nextBeginTime 95.
		AppDriver.until(() -> online().contains("\"videoid\":\"500132\",\"nextBeginTime\":\"95\""));
		// The server's record 500111 must then be merged into the local history under subject
		// 3001.
		AppDriver.until(() -> AppDriver.count("select * from history where _id = 500111 and subjectid = '3001'") > 0);
	}

	@Test
	public void freeCoursesByMajorOpenTheSubjectPageOfATopic() throws Exception {
		AppDriver.login("1001");
		assertEquals(CwareActivity.class.getName(), AppDriver.started(openTopic("外科学")));
		assertEquals("3002", PageExtra.getSubjectid());
		assertFalse(PageExtra.isBuy());
	}

	@Test
	public void aMajorReplyThatBreaksMidwayKeepsTheStoredMajors() {
		// The first reply is well formed and stores one major, id 9.
		MajorParser parser = new MajorParser();
		parser.parseObject(app, null, "{\"coursesMsg\":[{\"courseEduID\":\"9\",\"courseEduName\":\"甲\","
				+ "\"subjectList\":[{\"courseID\":\"91\",\"eduSubjectID\":\"901\"}]}]}");
		// In this reply the subject list holds a bare number, so parsing fails partway; the parser
		// must return the stored major 9 and leave one row in the table rather than a half-written
		// major 8.
		List<Major> majors = parser.parseObject(app, null, "{\"coursesMsg\":[{\"courseEduID\":\"8\",\"courseEduName\":\"乙\","
				+ "\"subjectList\":[{\"courseID\":\"81\",\"eduSubjectID\":\"801\"},1]}]}");
		assertEquals("9", majors.get(0).getId());
		assertEquals(1, AppDriver.count("select * from major"));
	}

	@Test
	public void courseActivityFetchesTheClassOrder() throws Exception {
		AppDriver.login("1001");
		// Emptying class_sequence and the API cache forces the activity to fetch the class order
		// from the backend instead of reusing stored or cached data.
		DatabaseUtil.getInstance().execSQL("delete from class_sequence");
		ApiCache.clearAllCache();
		open(CourseActivity.class);
		AppDriver.until(() -> AppDriver.count("select * from class_sequence") == 4);
		// Each row keeps a class id and its position; class 3 must sit at position 3.
		assertEquals(1, AppDriver.count("select * from class_sequence where id = '3' and sequence = 3"));
	}

	/**
	 * Sets the subject a page is opened for, as my courses leaves it after a click.
	 */
	private static void subject(String id, String name, boolean buy) {
		PageExtra.setSubjectid(id);
		PageExtra.setSubjectName(name);
		PageExtra.setBuy(buy);
	}

	/**
	 * Builds an intent for the activity class and lets AppDriver create and show it.
	 */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		return AppDriver.open(new Intent(app, type));
	}

	/**
	 * Opens the free courses by major, waits for the major list, opens that major and then clicks
	 * the given topic; idle(0) runs the work the first click posts so the topic rows exist for the
	 * second click.
	 */
	private MajorActivity openTopic(String topic) throws Exception {
		MajorActivity major = open(MajorActivity.class);
		View root = major.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "临床执业医师") != null);
		AppDriver.clickRow(root, "临床执业医师");
		AppDriver.idle(0);
		AppDriver.clickRow(root, topic);
		return major;
	}

	/** The backend's listening history of PageExtra's user and subject. */
	private String online() {
		// The reply body is read whole as UTF-8; an IOException becomes an AssertionError so
		// callers inside until conditions need not handle a checked exception.
		try {
			URL url = new URL(new RequestApiImpl(app).getRequestUrl(RequestTypeImpl.History_Online));
			return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A video as the courseware list and the video list leave it. */
	private static void video(String course, String cwareID, String cwareName, String videoID, String name, String demotype) {
		// Inserts a courseware with its mobile-open flag set to 1, its first part and one video in
		// that part; the part id is the courseware id plus 01, so 50013 gives 5001301.
		Cware cware = new Cware();
		cware.setCwareID(cwareID);
		cware.setCwID("cw" + cwareID);
		cware.setCwareName(cwareName);
		cware.setMoblieOpen("1");
		CwareService.insertCware(course, cware);
		VideoPart part = new VideoPart();
		part.setCwareID(cwareID);
		part.setPartID(cwareID + "01");
		part.setPartName("第1章");
		// The part is added only when absent, so calling this twice for the same courseware keeps
		// a single part.
		if (!VideoPartService.hasPart(part)) {
			VideoPartService.insertPart(part);
		}
		VideoService.insertVideo(cwareID, videoID, name, 1800, "", "", "", 0, 0, part.getPartID(), demotype, "", "", "");
	}

	/** 1001 listened to the video now, up to the position (ms), as the player leaves it. */
	private static void listened(String course, String cwareID, String videoID, int position) {
		// The history row is created once per video, courseware, user and subject; later calls
		// only move the stored position.
		if (!HistoryService.isExistHistory(videoID, cwareID, "1001", course)) {
			HistoryService.insertHistory(videoID, "1001", cwareID, course);
		}
		HistoryService.updateHistoryTime(videoID, cwareID, position, "1001", course);
	}

	/** 1001 bought course 3001 (as my courses store it) and last listened to one of its free videos. */
	private static void lastStudy() {
		AppDriver.login("1001");
		SubjectService.insertCourse("3001", "内科学");
		// The bought course is stored locally with a far expiry, without asking the backend.
		CourseUserCourseService.insertUserCourse("1001", "3001", 1, "2099-12-31 00:00:00", "801");
		video("3001", "50012", "2026内科学基础精讲班", "500122", "第2讲 消化系统疾病", "1");
		listened("3001", "50012", "500122", 900000);
	}

	private void network(int type) {
		// Replaces the active network with a connected one of the given type, such as TYPE_WIFI or
		// TYPE_MOBILE.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void coursewareWithoutATeacherNameIsListedWithTheRest() throws Exception {
		AppDriver.login("1001");
		PageExtra.setSubjectid("3009");
		String reply = "{\"code\":\"1\",\"courseID\":\"3009\",\"uid\":\"1001\",\"cwList\":["
				+ "{\"cwID\":\"cw90091\",\"cwareID\":\"90091\",\"cYearName\":\"2026\"},"
				+ "{\"cwID\":\"cw90092\",\"cwareID\":\"90092\",\"cYearName\":\"2026\",\"teacherName\":\"李明\"}]}";
		int count = 0;
		// The parser groups courseware into lists; counting across all lists checks that the
		// courseware lacking teacherName is not dropped.
		for (CwareList list : new CwareParser().parseObject(app, null, reply)) {
			count += list.getCwares().size();
		}
		assertEquals(2, count);
	}

	@Test
	public void listeningHistoryFetchesTheServersWhenEveryLocalRowIsSynced() throws Exception {
		AppDriver.login("1001");
		// Removing the server's record locally makes its return proof that the server's history
		// was fetched.
		DatabaseUtil.getInstance().execSQL("delete from history where _id = 500111");
		video("3001", "50013", "2026内科学强化提高班", "500132", "第2讲 泌尿系统疾病", "0");
		listened("3001", "50013", "500132", 95500);
		// Marks the local rows as synced, so nothing is left to upload and the page must still
		// fetch the server's history.
		UploadHistoryService.updateHistorySynStatus();
		subject("3001", "内科学", true);
		View root = open(RecordActivity.class).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "第2讲 泌尿系统疾病") != null);
		AppDriver.until(() -> AppDriver.count("select * from history where _id = 500111 and subjectid = '3001'") > 0);
	}

	@Test
	public void leavingMyCoursesWhileTheyLoadDoesNotCrash() throws Exception {
		AppDriver.login("1004");
		PageExtra.setSid("expired");
		// Creates, pauses, stops and destroys my courses straight away, while the load for the
		// expired session is still under way.
		Robolectric.buildActivity(CourseActivity.class, new Intent(app, CourseActivity.class)).setup().pause().stop()
				.destroy();
		// settle lets the late reply arrive after destruction; the test passes as long as nothing
		// throws.
		AppDriver.settle(1500);
	}
}
