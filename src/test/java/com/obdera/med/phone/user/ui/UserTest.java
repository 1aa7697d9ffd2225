/*
 * Covers nearby classmates, the customer-service chat and exam news, each driven through AppDriver
 * after the backend restarts. start() also resets the news subscription and 1001's chat last-read
 * time in the Preference singleton. Nearby tests give the shadow LocationManager a GPS fix through
 * openNearby, then open the screen from the home tab menu through fromHomeMenu. Chat and news
 * tests open their activities directly or from that menu. Paging is set off with synthetic
 * MotionEvent drags, and results are checked in views, adapters, Preference and the backend's User
 * records.
 */
package com.obdera.med.phone.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obdera.frame.extra.BaseConfig;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.TabMainActivity;
import com.obdera.med.phone.faq.refresh.PullToRefreshGridView;
import com.obdera.med.phone.user.entity.ChatMsg;
import com.obdera.med.phone.user.entity.News;
import com.obdera.med.phone.user.entity.UserLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import backend.Backend;
import backend.Course;
import backend.User;

/** Nearby classmates, the customer-service chat and exam news against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
	/**
	 * Application context, used for intents, system services and the display density.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		// Preference is a singleton whose stored values outlive a test
		Preference.getInstance_2().writeNewsSubScribe("");
		// With the last-read time empty, the chat test's later non-empty check shows that the chat
		// screen wrote one.
		Preference.getInstance_2().writeLastTime("1001", "");
	}

	@Test
	public void nearbyClassmatesListTheVisibleOnesByDistanceAndShowTheirSubjects() throws Exception {
		login("1001", "zhangsan");
		// Turns the nearby switch on, so the screen locates without asking first, unlike
		// withTheNearbySwitchOffTheScreenAsksBeforeLocating.
		Preference.getInstance_2().writeNearbyUser("1001", true);
		// 同学01 (1101) is no learner of the other tests, whose course lists stay as they were
		Course.grant("1101", "3002", "2099-12-31 00:00:00");
		NearbyUserActivity nearby = openNearby();
		View root = nearby.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "王五") != null);
		// 李四 about 190 m away, 王五 about 3.8 km; 赵六 hides himself
		assertNotNull(AppDriver.find(AppDriver.row(AppDriver.find(root, "李四")), "300m内"));
		assertNotNull(AppDriver.find(AppDriver.row(AppDriver.find(root, "王五")), "5km内"));
		assertNull(AppDriver.find(root, "赵六"));
		View row = AppDriver.row(AppDriver.find(root, "同学01"));
		GridView grid = (GridView) row.getParent();
		int position = grid.getPositionForView(row);
		// Rows sit in a GridView, so the tap goes through performItemClick with the row's adapter
		// position and id.
		grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
		Dialog dialog = null;
		// Several dialogs may have been shown. The one holding nearby_listview is the classmate's
		// dialog, and the last one found is kept.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.findViewById(R.id.nearby_listview) != null) {
				dialog = shown;
			}
		}
		View dialogRoot = dialog.getWindow().getDecorView();
		// 外科学 is subject 3002, which the grant above gave to 1101.
		AppDriver.until(() -> AppDriver.find(dialogRoot, "外科学") != null);
		// The dialog names the classmate in full-width brackets.
		assertNotNull(AppDriver.find(dialogRoot, "（同学01）"));
	}

	@Test
	public void pullingUpTheGridListsTheNextPage() throws Exception {
		login("1001", "zhangsan");
		Preference.getInstance_2().writeNearbyUser("1001", true);
		NearbyUserActivity nearby = openNearby();
		PullToRefreshGridView pull = (PullToRefreshGridView) nearby.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		// the first page of 20 holds 赵六, who hides himself
		AppDriver.until(() -> grid.getCount() == 19);
		// Scrolls to the last of the 19 items, so the upward drag below reaches the grid's end.
		grid.setSelection(18);
		AppDriver.idle(100);
		// Scaling by density keeps the drag at 200 dp on any screen. For example, a density of 1.5
		// gives 300 px.
		float x = 100, y = 600, distance = 200 * app.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// All four events share one downTime t, so together they form a single upward drag.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - distance, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - distance, 0));
		// The next page adds five classmates, taking the count from 19 to 24, and the item at
		// index 23 is the last one added.
		AppDriver.until(() -> grid.getCount() == 24);
		assertEquals("同学22", ((UserLocation) grid.getAdapter().getItem(23)).getUsername());
	}

	@Test
	public void withTheNearbySwitchOffTheScreenAsksBeforeLocating() throws Exception {
		login("1001", "zhangsan");
		Preference.getInstance_2().writeNearbyUser("1001", false);
		NearbyUserActivity nearby = openNearby();
		View root = nearby.getWindow().getDecorView();
		// With the switch off, the screen shows this notice and an alert dialog instead of
		// locating.
		assertNotNull(AppDriver.find(root, "附近的同学未开启"));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> AppDriver.find(root, "李四") != null);
		// Accepting the alert both lists the classmates and stores the switch as on for 1001.
		assertTrue(Preference.getInstance_2().readNearbyUser("1001"));
	}

	@Test
	public void chatShowsRecordsAndNewRepliesAndSendsAQuestionButNotAnEmptyOne() throws Exception {
		login("1001", "zhangsan");
		Intent intent = new Intent(app, ChatMsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ChatMsgActivity chat = AppDriver.open(intent);
		View root = chat.getWindow().getDecorView();
		// The wait needs both the record text and the notice of two new replies.
		AppDriver.until(() -> AppDriver.find(root, "在课件页面点击讲义即可下载。") != null
				&& AppDriver.find(root, "您有2条新回复：在课件页面点击讲义即可下载。") != null);
		// Opening the chat wrote a last-read time, replacing the empty value that start() set.
		assertFalse(Preference.getInstance_2().readLastTime("1001").isEmpty());

		EditText input = (EditText) chat.findViewById(R.id.input);
		// Input made only of spaces counts as empty. The toast asks for a question, and the send
		// is not made.
		input.setText("  ");
		chat.findViewById(R.id.submit).performClick();
		assertNotNull(AppDriver.find(ShadowToast.getLatestToast().getView(), "请输入您要咨询的问题"));

		input.setText("能否延长课程有效期？");
		chat.findViewById(R.id.submit).performClick();
		// The backend records the question under the user name that login set, which
		// User.lastQuestion reads.
		AppDriver.until(() -> "能否延长课程有效期？".equals(User.lastQuestion("zhangsan")));
		// Gives the list time to show the sent question before it is looked up.
		AppDriver.settle(300);
		assertNotNull(AppDriver.find(root, "能否延长课程有效期？"));
		// The input box is cleared after a send that succeeds.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void aChatQuestionThatTheServerDoesNotTakeIsReportedAsNotSent() throws Exception {
		login("1001", "zhangsan");
		ChatMsgActivity chat = AppDriver.open(new Intent(app, ChatMsgActivity.class));
		AppDriver.until(() -> AppDriver.find(chat.getWindow().getDecorView(), "在课件页面点击讲义即可下载。") != null);
		Properties config = BaseConfig.getInstance().getConfig();
		String route = config.getProperty("CHAT_MSG");
		// The route is read from the shared BaseConfig properties, so the added suffix sends the
		// question to a route the backend does not take. The finally block restores the route for
		// later tests.
		config.setProperty("CHAT_MSG", route + "Gone");
		try {
			((EditText) chat.findViewById(R.id.input)).setText("能否开发票？");
			chat.findViewById(R.id.submit).performClick();
			// Every shown toast is searched, not just the latest, since another toast may follow
			// the failure toast.
			AppDriver.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
					.anyMatch(toast -> AppDriver.find(toast.getView(), "发送失败，请稍后重试") != null));
		} finally {
			config.setProperty("CHAT_MSG", route);
		}
	}

	@Test
	public void pullingTheChatDownShowsTheOlderPage() throws Exception {
		login("1002", "lisi");
		ChatMsgActivity chat = AppDriver.open(new Intent(app, ChatMsgActivity.class));
		ListView list = (ListView) chat.findViewById(R.id.chat_question_answer_lv);
		// The first page holds ten questions, 问题03 to 问题12, oldest first.
		AppDriver.until(() -> questions(list).size() == 10);
		assertEquals("问题03", questions(list).get(0));
		assertEquals("问题12", questions(list).get(9));
		// Scrolls to the top, so the downward drag below reaches the list's start.
		list.setSelection(0);
		AppDriver.idle(100);
		long t = SystemClock.uptimeMillis();
		// One gesture with one downTime, dragging from y 100 to 600.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
		// The older page adds the two remaining questions, so the list grows from 10 to 12 and
		// begins with 问题01.
		AppDriver.until(() -> questions(list).size() == 12);
		assertEquals("问题01", questions(list).get(0));
	}

	/** The questions a chat list holds, oldest first. */
	private static List<String> questions(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only ChatMsg items are collected; items of any other type in the adapter are
			// skipped.
			if (list.getAdapter().getItem(i) instanceof ChatMsg) {
				out.add(((ChatMsg) list.getAdapter().getItem(i)).getText());
			}
		}
		return out;
	}

	@Test
	public void newsOfTheSubscribedSubjectOpensAndTurnsRead() throws Exception {
		login("1001", "zhangsan");
		InfoActivity info = fromHomeMenu("考试资讯");
		View root = info.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "内科学复习重点解析") != null);
		// News of 外科学 is not listed for 1001, while news of 内科学 is.
		assertNull(AppDriver.find(root, "外科学实践技能考试须知"));
		View row = AppDriver.row(AppDriver.find(root, "内科学复习重点解析"));
		assertNotNull(AppDriver.find(row, "未阅读"));
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Clicking the row opens the detail and also marks the row 已阅读. idle(0) runs the click's
		// posted work before the label is checked.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppDriver.idle(0);
		assertNotNull(AppDriver.find(AppDriver.row(AppDriver.find(root, "内科学复习重点解析")), "已阅读"));
		NewsDetailActivity detail = AppDriver.next(info);
		News news = (News) detail.getIntent().getSerializableExtra("NEWS");
		WebView web = (WebView) detail.findViewById(R.id.news_web);
		// The detail's WebView loads exactly the url of the News passed in the NEWS extra.
		assertEquals(news.getUrl(), shadowOf(web).getLastLoadedUrl());
		assertTrue(news.getUrl().endsWith("/news/702.html"));
	}

	@Test
	public void examNewsShowsTheSubscriptionsOfTheUserNowLoggedIn() throws Exception {
		login("1001", "zhangsan");
		InfoActivity first = AppDriver.open(new Intent(app, InfoActivity.class));
		AppDriver.until(() -> AppDriver.find(first.getWindow().getDecorView(), "内科学") != null);
		login("1003", "wangwu");
		// A second screen opened after switching to 1003 must not show 1001's subscription, even
		// though the first screen loaded it.
		View root = AppDriver.open(new Intent(app, InfoActivity.class)).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "您还没有订阅科目") != null);
		assertNull(AppDriver.find(root, "内科学"));
	}

	@Test
	public void subscribingASubjectIsSavedOnTheServer() throws Exception {
		login("1002", "lisi");
		NewsSubscribeActivity subscribe = AppDriver.open(new Intent(app, NewsSubscribeActivity.class));
		View root = subscribe.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "外科学") != null);
		// Tapping sub_chechkbox on the 外科学 row saves the subscription in the backend.
		AppDriver.row(AppDriver.find(root, "外科学")).findViewById(R.id.sub_chechkbox).performClick();
		AppDriver.until(() -> User.subscriptionsOf("1002").contains("3002"));
		// Exactly one subscription remains, so the tap added 3002 and nothing else.
		assertEquals(1, User.subscriptionsOf("1002").size());
	}

	/** Opens the nearby screen with a device fix near 李四. */
	private NearbyUserActivity openNearby() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9163);
		fix.setLongitude(116.3972);
		// The fix is timestamped now and given to the shadow LocationManager before the screen
		// opens, so a location is there when the screen asks for one.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return fromHomeMenu("附近的同学");
	}

	/** Taps a home tab menu item and opens what it starts. */
	private <T extends Activity> T fromHomeMenu(String item) throws Exception {
		TabMainActivity main = AppDriver.open(new Intent(app, TabMainActivity.class));
		// The home menu lives in the tab's activity, not in TabMainActivity itself. The started
		// activity is still read from main.
		Activity home = AppDriver.currentTab(main);
		View row = AppDriver.row(AppDriver.find(home.getWindow().getDecorView(), item));
		AdapterView<?> menu = (AdapterView<?>) row.getParent();
		int position = menu.getPositionForView(row);
		// The menu is an AdapterView, so the tap goes through performItemClick with the row's
		// position and id.
		menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
		return AppDriver.next(main);
	}

	private static void login(String uid, String name) {
		AppDriver.login(uid);
		// The user name is set as well, because the backend's chat record is looked up by name
		// (User.lastQuestion).
		PageExtra.setUserName(name);
	}
}
