/*
 * Drives the personal tab of TabMainActivity under Robolectric: the avatar, the study stats, the
 * messages, the followed exams, logout and the 答疑 and 下载 rows. Before each test, Backend.start
 * runs. Most tests then log in through AppDriver, open the tab with personal() and tap rows by
 * their visible text through clickRow. Outcomes are read from toasts, Preference, the server-side
 * calls in backend, database rows counted by AppDriver.count, and the intents and services
 * Robolectric records. SettingTest reuses personal, clickRow and find.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdera.download.down.DownloadService;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.widget.CircleImageView;
import com.obdera.med.phone.app.ui.widget.SwitchButton;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.jpush.MsgActivity;
import com.obdera.med.phone.jpush.MsgReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;
import backend.Course;
import backend.Personal;

/** The personal tab as TabMainActivity hosts it: avatar, study stats, messages, followed exams, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	/**
	 * The test's Robolectric application: it sends the broadcasts and its shadow holds the
	 * services the app stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Runs before every test, ahead of any login or server call that test makes.
		Backend.start();
	}

	@Test
	public void cameraPictureIsUploadedAsTheAvatar() throws Exception {
		AppDriver.login("1001");
		takePhoto(personal());
		// The upload's outcome shows only as a toast, so the test goes on once the latest toast
		// text is "头像已更新".
		AppDriver.until(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
		// The URL the server holds for 1001 must match the one the app wrote to Preference, and
		// the server must have received a non-empty image under it.
		String url = Personal.imageOf("1001");
		assertEquals(url, Preference.getInstance_2().readImageUrl("1001"));
		assertTrue(Personal.uploaded(url).length > 0);
	}

	@Test
	public void avatarStaysWhenTheServerRefusesTheUpdate() throws Exception {
		// 9999 is put straight into PageExtra rather than through AppDriver.login, and the test
		// expects the server to refuse its upload.
		PageExtra.setUid("9999");
		PageExtra.setLogin(true);
		takePhoto(personal());
		AppDriver.until(() -> "头像上传失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// An empty string means no avatar URL was written for 9999 after the refusal.
		assertEquals("", Preference.getInstance_2().readImageUrl("9999"));
	}

	@Test
	public void studyStatsComeFromTheServerAndStayWhenOffline() throws Exception {
		// a user of no other test or seed: this week's questions are the two below
		AppDriver.login("1005");
		// One right and one wrong answer both count, so the weekly stat reads "2道".
		Course.questionDone("1005", "3001", "q1", true);
		Course.questionDone("1005", "3001", "q2", false);
		View root = personal().getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "2道") != null);
		assertNotNull(AppDriver.find(root, "本周做题"));
		// A third answer is recorded only after the stat is on screen, so a refresh that reached
		// the server would no longer show "2道".
		Course.questionDone("1005", "3001", "q3", true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the ACTION_LOGIN broadcast below asks the page to refresh while
		// offline; setPackage keeps the broadcast inside the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(PersonalActivity.ACTION_LOGIN).setPackage(app.getPackageName()));
		AppDriver.settle(300);
		// The stat must still read "2道" and not count the third answer, so the offline refresh
		// kept the earlier value.
		assertNotNull(AppDriver.find(root, "2道"));
	}

	@Test
	public void messagesListNewestFirstOpenAndDelete() throws Exception {
		AppDriver.login("1001");
		// Pushed in this order, so "新课上线" is the newer message and must be row 0.
		push("考试报名", "报名下周截止");
		push("新课上线", "内科学新增习题课");
		Activity personal = personal();
		clickRow(personal.getWindow().getDecorView(), "消息");
		MsgActivity msgs = AppDriver.next(personal);
		ListView list = find(msgs.getWindow().getDecorView(), ListView.class);
		assertEquals(2, list.getCount());
		assertTrue(AppDriver.texts(list.getChildAt(0)).get(0).startsWith("新课上线"));
		// Opening row 0 must mark that message read, which the query checks through isread = 1.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals(1, AppDriver.count("select * from jpush_msg where isread = 1 and title = '新课上线'"));
		// After the click, row 1 is still "考试报名"; long-clicking it brings up a confirm dialog,
		// whose positive button is clicked on the next line.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		AppDriver.idle(0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		// The message is gone from both the list and the jpush_msg table.
		assertEquals(1, list.getCount());
		assertEquals(0, AppDriver.count("select * from jpush_msg where title = '考试报名'"));
	}

	@Test
	public void followedExamsKeepOneOnAndAreSavedOnLeaving() throws Exception {
		AppDriver.login("1002");
		Activity personal = personal();
		clickRow(personal.getWindow().getDecorView(), "我关注的考试");
		// Robolectric only records the started intent, so the test builds MyExamActivity from it
		// to get a live page.
		ActivityController<MyExamActivity> exams = Robolectric.buildActivity(MyExamActivity.class,
				shadowOf(personal).getNextStartedActivity()).setup();
		View root = exams.get().getWindow().getDecorView();
		// The test waits until the subjects are loaded and "外科学" shows as followed.
		AppDriver.until(() -> AppDriver.find(root, "药事管理与法规") != null && switchOf(root, "外科学").isOn());
		switchOf(root, "外科学").performClick();
		// At this point the page refuses to switch "外科学" off: it shows the toast and leaves the
		// switch on.
		assertEquals("至少关注一个科目", ShadowToast.getTextOfLatestToast());
		assertTrue(switchOf(root, "外科学").isOn());
		// Order matters: "内科学" is followed first, and only then can "外科学" be switched off.
		switchOf(root, "内科学").performClick();
		switchOf(root, "外科学").performClick();
		// The choices are checked only after the page is paused, stopped and destroyed, since they
		// are stored on leaving.
		exams.pause().stop().destroy();
		assertEquals(1, AppDriver.count("select * from user_subject where userid = '1002' and subjectid = '1011' and checked = 1"));
		assertEquals(1, AppDriver.count("select * from user_subject where userid = '1002' and subjectid = '1012' and checked = 0"));
	}

	@Test
	public void logoutClearsTheSessionStopsDownloadsAndOpensLogin() throws Exception {
		AppDriver.login("1001");
		Activity personal = personal();
		clickRow(personal.getWindow().getDecorView(), "退出该账号");
		// Clicking the row opens a confirm dialog; its "退出" text is clicked to log out.
		AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
		assertFalse(PageExtra.isLogin());
		assertEquals("", PageExtra.getUid());
		// DownloadService must be the next service the app stopped.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void faqAndDownloadRowsOpenTheirScreensOnceLoggedIn() throws Exception {
		AppDriver.login("1001");
		Activity personal = personal();
		clickRow(personal.getWindow().getDecorView(), "我的答疑");
		// AppDriver.started gives the class name of the started activity, so these screens are
		// named as strings.
		assertEquals("com.obdera.med.phone.faq.ui.FaqMainActivity", AppDriver.started(personal));
		clickRow(personal.getWindow().getDecorView(), "我的下载");
		assertEquals("com.obdera.med.phone.course.ui.DownloadManageActivity", AppDriver.started(personal));
	}

	/** Taps the avatar, picks the camera and hands back a picture as the camera app does. */
	private static void takePhoto(Activity personal) {
		// The first CircleImageView in the tab's tree is taken as the avatar.
		find(personal.getWindow().getDecorView(), CircleImageView.class).performClick();
		clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		// The camera intent comes from Robolectric's record of startActivityForResult; no camera
		// app runs.
		Intent camera = shadowOf(personal).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 60 x 60 ARGB_8888 bitmap (60 * 60 * 4 = 14400 bytes of pixels) goes under "data", the
		// extra in which a camera returns its thumbnail.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		// Delivers RESULT_OK to the activity's onActivityResult with the request code the camera
		// intent was started with.
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, photo);
	}

	/** The personal tab's activity, built as TabMainActivity's child. */
	static Activity personal() throws Exception {
		TabMainActivity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class));
		// Selecting the TAB_MY tag makes the host create the personal child activity, which
		// AppDriver.currentTab then returns.
		main.getTabHost().setCurrentTabByTag(MobclickListener.ClickTag.TAB_MY);
		return AppDriver.currentTab(main);
	}

	/** Clicks the row (the clickable ancestor) that shows a text. */
	static void clickRow(View root, String text) {
		// If the text is not shown, view is null and the loop below throws a NullPointerException.
		View view = AppDriver.find(root, text);
		// Labels usually carry no listener themselves, so the walk climbs parent by parent, e.g.
		// TextView to LinearLayout row, stopping at the first view with an OnClickListener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Lets work posted by the click run before the caller inspects the screen.
		AppDriver.idle(0);
	}

	/** The first view of a type under a view, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first and pre-order: the view itself is tested before its children, which are
		// searched in index order.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static SwitchButton switchOf(View root, String subject) {
		// The SwitchButton is found under the parent of the subject's label, so each subject's
		// switch must share that parent with its label.
		return find((View) AppDriver.find(root, subject).getParent(), SwitchButton.class);
	}

	/** A custom message as the push service hands it to the app. */
	private void push(String title, String message) {
		// setPackage keeps the broadcast inside the app so MsgReceiver receives it as it would
		// from the push service.
		app.sendBroadcast(new Intent(MsgReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(MsgReceiver.EXTRA_TITLE, title).putExtra(MsgReceiver.EXTRA_MESSAGE, message));
		AppDriver.idle(0);
	}
}
