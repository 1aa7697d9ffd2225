/*
 * Drives the home tab as TabMainActivity hosts it, against the backend replacement: the banner
 * pager, the left page button that continues the last study or switches tabs, the check-in button
 * and the discount notice. Each test reaches the tab through home(), which opens TabMainActivity
 * again and keeps it in main so tests can read which tab is current. Login is faked by writing
 * PageExtra's uid, the backend's sid for that user and the login flag directly, and local rows are
 * written through the app's services.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.entity.VideoPart;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.course.service.VideoPartService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.player.PlayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Course;

/** The home tab's jobs, through HomeActivity as TabMainActivity hosts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each home() call; read to check which tab the page button switched to.
	 */
	private TabMainActivity main;

	@Before
	public void start() throws Exception {
		Backend.start();
		// Every test starts on a connected Wi-Fi network.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void bannerShowsTodaysPicturesAdvancesAndOpensItsLink() throws Exception {
		HomeActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Waits until the adapter is set and a page exists, so the count is not read from an empty
		// pager.
		AppDriver.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// idle(5000) advances the clock by five seconds, after which the banner must have moved
		// from item 0 to item 1.
		AppDriver.idle(5000);
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// getChildAt(0) need not be the current item, so the pattern accepts the link of either
		// picture, majorID 101 or 102.
		assertTrue(link.getDataString(), link.getDataString().matches(".*/course/web/choose\\?majorID=10[12]"));
	}

	@Test
	public void pageButtonContinuesTheLastStudyOrOpensTheCourseTab() throws Exception {
		login("1003");
		HomeActivity home = home();
		// 1003 has no last study, so after the tab settles the button must switch the host to tab
		// 1.
		AppDriver.settle(300);
		home.findViewById(R.id.pageLeftButton).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());

		login("1001");
		video("500122", "第2讲 消化系统疾病");
		// Stores 1001's history for the video at 900000 ms, so the label must turn to continue
		// study.
		HistoryService.insertHistory("500122", "1001", "50012", "3001");
		HistoryService.updateHistoryTime("500122", "50012", 900000, "1001", "3001");
		home = home();
		TextView label = (TextView) home.findViewById(R.id.pageLeftTextView);
		AppDriver.until(() -> "继续学习".equals(label.getText().toString()));
		home.findViewById(R.id.pageLeftButton).performClick();
		// home is reassigned above, so the lambda needs this effectively final copy.
		Activity from = home;
		AppDriver.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals("50012", play.getStringExtra("cwareID"));
		List<?> videos = (List<?>) play.getSerializableExtra("videos");
		// index selects the listened video from the list handed to the player.
		assertEquals("第2讲 消化系统疾病", ((Video) videos.get(play.getIntExtra("index", -1))).getVideoName());
	}

	@Test
	public void nextBeginTimeIsAskedOnEveryResumeAndSetsTheLabel() throws Exception {
		login("1001");
		// Emptying History and the stored videos leaves the server as the only source of the last
		// study.
		DatabaseUtil.getInstance().execSQL("delete from History");
		DatabaseUtil.getInstance().execSQL("delete from cware_innerlistvideo");
		HomeActivity home = home();
		TextView label = (TextView) home.findViewById(R.id.pageLeftTextView);
		// the server's records are stored, but none of their videos is known here yet
		AppDriver.until(() -> AppDriver.count("select * from History where Uid = '1001' and _id = '500121'") == 1);
		// The stored records still name no known video, so after settling the label stays at start
		// study.
		AppDriver.settle(200);
		assertEquals("开始学习", label.getText().toString());
		video("500121", "第1讲 呼吸系统疾病");
		// Calling onResume again after the video is stored must fetch the next begin time anew,
		// find video 500121 and change the label.
		home.onResume();
		AppDriver.until(() -> "继续学习".equals(label.getText().toString()));
		assertEquals("500121", String.valueOf(home.courseInfo.getVideoid()));
	}

	@Test
	public void checkInWhileLoggedOutLeadsToLogin() throws Exception {
		PageExtra.setLogin(false);
		HomeActivity home = home();
		home.findViewById(R.id.pageRightButton).performClick();
		// The latest dialog is the login prompt; its ok button must open the login screen and
		// dismiss the dialog.
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getExitView().title.getText().toString());
		dialog.getExitView().ok.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void checkInSignsOnceADayWithGoldForTheDaysInARow() throws Exception {
		login("1001");
		HomeActivity home = home();
		home.findViewById(R.id.pageRightButton).performClick();
		// The check-in screen opens at once; the today label tells when the sign status has
		// loaded.
		SignInActivity signIn = AppDriver.next(home);
		TextView today = (TextView) signIn.findViewById(R.id.today);
		AppDriver.until(() -> "今天还没有签到".equals(today.getText().toString()));
		signIn.findViewById(R.id.sign).performClick();
		TextView gold = (TextView) signIn.findViewById(R.id.gold);
		// 1001 checked in yesterday and the day before (seed): the third day in a row earns 3
		AppDriver.until(() -> "今天已签到".equals(today.getText().toString()));
		assertEquals("签到成功, 获得金币3个", gold.getText().toString());
		// A second check-in on the same day only shows a toast.
		signIn.findViewById(R.id.sign).performClick();
		AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("今天已经签过到了, 明天再来吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discountNoticeOpensOnceAfterLoginAndCloses() throws Exception {
		login("1002");
		// The notice is tied to showDiscount; the finally resets it to 0 whether or not the test
		// passes.
		BaseConfig.getInstance().getConfig().setProperty("showDiscount", "1");
		try {
			HomeActivity home = home();
			Intent discount = shadowOf(home).getNextStartedActivity();
			assertEquals(DiscountActivity.class.getName(), discount.getComponent().getClassName());
			// A second resume must start nothing, so the notice opens once.
			home.onResume();
			assertNull(shadowOf(home).getNextStartedActivity());
			DiscountActivity notice = AppDriver.open(discount);
			TextView title = (TextView) notice.findViewById(R.id.title);
			AppDriver.until(() -> title.getText().length() > 0);
			assertEquals("新学员优惠", title.getText().toString());
			notice.findViewById(R.id.close).performClick();
			assertTrue(notice.isFinishing());
		} finally {
			BaseConfig.getInstance().getConfig().setProperty("showDiscount", "0");
		}
	}

	/**
	 * Opens TabMainActivity, keeps it in main and returns the current tab, which must be the home
	 * tab for the cast to hold.
	 */
	private HomeActivity home() throws Exception {
		main = AppDriver.open(new Intent(app, TabMainActivity.class));
		return (HomeActivity) AppDriver.currentTab(main);
	}

	/**
	 * Fakes a login without a request, using the sid the backend holds for the user.
	 */
	private static void login(String uid) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
	}

	/** A video of 1001's bought course 3001, as the course tab leaves it. */
	private static void video(String videoID, String name) {
		// Also stores subject 3001 and 1001's bought course with a far expiry; courseware 50012
		// and part 5001201 are fixed, and the part is added only when absent so repeated calls
		// keep one part.
		SubjectService.insertCourse("3001", "内科学");
		CourseUserCourseService.insertUserCourse("1001", "3001", 1, "2099-12-31 00:00:00", "801");
		Cware cware = new Cware();
		cware.setCwareID("50012");
		cware.setCwID("cw50012");
		cware.setCwareName("2026内科学基础精讲班");
		cware.setMoblieOpen("1");
		CwareService.insertCware("3001", cware);
		VideoPart part = new VideoPart();
		part.setCwareID("50012");
		part.setPartID("5001201");
		part.setPartName("第1章");
		if (!VideoPartService.hasPart(part)) {
			VideoPartService.insertPart(part);
		}
		VideoService.insertVideo("50012", videoID, name, 1800, "", "", "", 0, 0, part.getPartID(), "1", "", "", "");
	}
}
