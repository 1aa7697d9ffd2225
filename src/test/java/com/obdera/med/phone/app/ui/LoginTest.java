/*
 * Tests login, registration, password retrieval, the kick-out and the services started after login
 * by driving the real screens and dialogs in Robolectric against the backend replacement. start
 * resets PageExtra to a logged-out state before each test. Most tests fill in and submit the login
 * screen through logIn and submit, then check PageExtra and the shadow application's records.
 * broadcasts() reads all broadcasts sent so far, while services() drains the queue of started
 * services, so a second call sees only services started after the first. Offline cases remove the
 * active network and rely on users saved with LoginDataController.
 */
package com.obdera.med.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.paper.StudyBehavior;
import com.obdera.frame.analysis.WatchDog;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.dialog.LoginDialog;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.extra.LoginDataController;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.service.JpushService;
import com.obdera.med.phone.app.service.StudyBehaviorAnalysisService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.service.UploadStudyBehavior;
import com.obdera.med.phone.app.service.UpdateUserLocationService;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.report.BaoGaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Member;

/** Login, registration, password retrieval, the kick-out and the after-login services against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept as Application so shadowOf gives the application shadow, which records broadcasts,
	 * started services and activities started outside an activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		// Clears any user, sid, login flag and subject left in PageExtra, so each test starts
		// logged out.
		PageExtra.setUid("");
		PageExtra.setSid("");
		PageExtra.setLogin(false);
		PageExtra.setSubjectid("");
	}

	@Test
	public void logInOpensTheMainTabAnnouncesItAndStartsTheServices() throws Exception {
		LoginActivity login = logIn(new Intent(app, LoginActivity.class), "zhangsan", "123456");
		assertEquals(TabMainActivity.class.getName(), AppDriver.started(login));
		assertEquals("1001", PageExtra.getUid());
		// The stored sid must be the one the backend issued for this login.
		assertEquals(Member.currentSid("1001"), PageExtra.getSid());
		assertTrue(broadcasts().contains("com.obdera.med.phone.Login"));
		// services() consumes the started-service queue; here it must hold all three services
		// started after login.
		assertTrue(services().containsAll(List.of(SyncService.class.getName(), JpushService.class.getName(),
				UpdateUserLocationService.class.getName())));
	}

	@Test
	public void wrongPasswordShowsThePasswordErrorAndOpensNothing() throws Exception {
		LoginActivity login = AppDriver.open(new Intent(app, LoginActivity.class));
		submit(login, "zhangsan", "000000");
		String error = app.getString(R.string.login_error_pass);
		// Waits for the password-error toast; afterwards no screen may have been opened and the
		// login flag stays off.
		AppDriver.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void classExtraChoosesTheScreenAfterLogin() throws Exception {
		// CLASS_EXTRA holds a class object; login must open that screen instead of the main tabs.
		Intent intent = new Intent(app, LoginActivity.class).putExtra("CLASS_EXTRA", MajorActivity.class);
		assertEquals(MajorActivity.class.getName(), AppDriver.started(logIn(intent, "lisi", "654321")));
	}

	/** A login of its own: a second login of the same user replaces the first, whose login check may then kick. */
	@Test
	public void keyIntentChoosesTheScreenAfterLogin() throws Exception {
		Intent intent = new Intent(app, LoginActivity.class).putExtra("key_intent", "value_course_report");
		assertEquals(BaoGaoActivity.class.getName(), AppDriver.started(logIn(intent, "lisi", "654321")));
	}

	@Test
	public void withoutNetworkTheSavedUserLogsIn() throws Exception {
		// PageExtra's uid is set to the user being saved before insertUser, and the last uid then
		// points at the same user.
		PageExtra.setUid("1001");
		new LoginDataController(app).insertUser("1001", "123456", "zhangsan");
		PreferenceManager.setLastUid("1001");
		assertEquals(TabMainActivity.class.getName(), AppDriver.started(zhangsanLogsInOffline()));
	}

	@Test
	public void loginDialogLogsInThroughTheMemberUrl() throws Exception {
		// The one-element array lets the callback lambda store the result code; 99 marks that no
		// callback has come yet.
		int[] result = { 99 };
		LoginDialog dialog = new LoginDialog(host(), (code, info) -> result[0] = code);
		dialog.show();
		((TextView) dialog.findViewById(R.id.etUserName)).setText("zhangsan");
		((TextView) dialog.findViewById(R.id.etPwd)).setText("123456");
		dialog.findViewById(R.id.btnLogin).performClick();
		AppDriver.until(PageExtra::isLogin);
		// After the login flag is set, idle(1300) advances the clock so delayed work from the
		// dialog can run before the result and its showing state are checked.
		AppDriver.idle(1300);
		assertEquals(LoginDialog.CODE_SUCCESS, result[0]);
		assertFalse(dialog.isShowing());
		assertEquals(Member.currentSid("1001"), PageExtra.getSid());
		assertTrue(broadcasts().contains("com.obdera.med.phone.Login"));
	}

	@Test
	public void registerDialogRefusesATakenName() throws Exception {
		new LoginDialog(host()).show();
		// The register button opens a second dialog, which becomes the latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		// lisi already exists on the backend, so the name must be refused with the taken-name
		// message.
		fill(register, R.id.etUserName, "lisi", R.id.etPwd, "123456", R.id.etRealName, "李四", R.id.etPhone, "13800009999");
		register.findViewById(R.id.btn).performClick();
		TextView error = (TextView) register.findViewById(R.id.tvError);
		AppDriver.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("学员代码已存在，请更换学员代码", error.getText().toString());
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void registerScreenCreatesTheUserAndLogsIn() throws Exception {
		LoginActivity login = AppDriver.open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.rightButton).performClick();
		RegisterWebActivity register = AppDriver.next(login);
		// The millisecond clock modulo 1000000 gives a suffix below one million, for example
		// 1700000123456 gives xin123456, so repeated runs are unlikely to reuse a taken name.
		String name = "xin" + System.currentTimeMillis() % 1000000;
		fill(register.getWindow().getDecorView(), R.id.userNameEditText, name, R.id.userPasswordEditText, "pass123",
				R.id.realnameEditText, "赵六", R.id.callPhoneEditText, "13900001234");
		register.findViewById(R.id.register_btn).performClick();
		AppDriver.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		// Registration must end in the main tabs, logged in under the new name with the backend's
		// current sid.
		assertEquals(TabMainActivity.class.getName(), AppDriver.started(register));
		assertTrue(PageExtra.isLogin());
		assertEquals(name, PageExtra.getUserName());
		assertEquals(Member.currentSid(PageExtra.getUid()), PageExtra.getSid());
	}

	@Test
	public void retrievedPasswordLogsIn() throws Exception {
		LoginActivity login = AppDriver.open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.getBackPwd).performClick();
		LoginRetryPwsActivity retry = AppDriver.next(login);
		View root = retry.getWindow().getDecorView();
		fill(root, R.id.retry_phone, "13800001003");
		retry.findViewById(R.id.retry_send_code).performClick();
		// Waiting for the code step keeps the code from being typed before its field is shown; the
		// code itself is read back from the backend's record for 1003.
		AppDriver.until(() -> retry.findViewById(R.id.retry_step_code).getVisibility() == View.VISIBLE);
		fill(root, R.id.retry_code, Member.lastVerifyCode("1003"));
		retry.findViewById(R.id.retry_check_code).performClick();
		fill(root, R.id.retry_new_pwd, "wangwu88", R.id.retry_new_pwd_again, "wangwu88");
		retry.findViewById(R.id.retry_submit).performClick();
		// The retrieval screen must finish once the new password is set; the original login screen
		// then has to accept it.
		AppDriver.until(retry::isFinishing);
		submit(login, "wangwu", "wangwu88");
		AppDriver.until(PageExtra::isLogin);
		assertEquals("1003", PageExtra.getUid());
	}

	@Test
	public void callServiceDialsTheServiceNumber() throws Exception {
		LoginActivity login = AppDriver.open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.callService).performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getExitView().ok.performClick();
		// The confirm dialog's ok button must start a dial intent for the service number, not a
		// call.
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.customer_phone_num1), dial.getDataString());
	}

	@Test
	public void kickBroadcastLogsOutAndShowsTheOfflineNotice() throws Exception {
		PageExtra.setUid("1001");
		PageExtra.setLogin(true);
		// A kick broadcast to the application must end the login and start the login screen from
		// the application context.
		app.sendBroadcast(new Intent(WatchDog.BRAOADCAST_ACTION_KICK));
		// idle(0) delivers the broadcast before the started activity is read.
		AppDriver.idle(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(PageExtra.isLogin());
		// Opening that intent must show the offline notice alert.
		AppDriver.open(intent);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("下线通知", shadowOf(notice).getTitle().toString());
	}

	@Test
	public void syncAfterEachLoginUploadsUnsyncedHistoryAndStops() throws Exception {
		// Seeds a courseware with its detail row, the subject, one history row at 123500 ms and
		// one exam score row with no synstatus yet.
		Cware cware = new Cware();
		cware.setCwareID("50012");
		cware.setCwID("cw50012");
		CwareService.insertCware("3001", cware);
		CwareService.insertCwareDetail(cware);
		SubjectService.insertCourse("3001", "内科学");
		if (!HistoryService.isExistHistory("500121", "50012", "1001", "3001")) {
			HistoryService.insertHistory("500121", "1001", "50012", "3001");
		}
		HistoryService.updateHistoryTime("500121", "50012", 123500, "1001", "3001");
		DatabaseUtil.getInstance().execSQL("insert into qz_paper (centerid, paperviewid) values (?, ?)", new Object[] {"71", "7101"});
		DatabaseUtil.getInstance().execSQL("insert into qz_member_paper_score (paperViewid, sitecourseid, totalscore, paperscore, spendtime, createtime, userid)"
				+ " values (?, ?, ?, ?, ?, datetime('now','localtime'), ?)", new Object[] {"7101", "3001", "80", "100", "600", "1001"});
		logIn(new Intent(app, LoginActivity.class), "zhangsan", "123456");
		assertTrue(services().contains(SyncService.class.getName()));
		// Robolectric records a service start without running it, so the test builds SyncService
		// itself and sends one start command.
		SyncService service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
		// The service must stop itself once its uploads are done.
		AppDriver.until(() -> shadowOf(service).isStoppedBySelf());
		// the exam score is uploaded too: the server's new id marks the row as synced
		AppDriver.until(() -> scoreSynced("7101"));
		URL url = new URL(new RequestApiImpl(app).getRequestUrl(RequestTypeImpl.History_Online));
		String online = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		// 123500 ms must reach the server as whole seconds, nextBeginTime 123.
		assertTrue(online, online.contains("\"videoid\":\"500121\",\"nextBeginTime\":\"123\""));
		// logged out as the personal tab does it (the subject stays), then in again
		PageExtra.setUid("");
		PageExtra.setLogin(false);
		logIn(new Intent(app, LoginActivity.class), "zhangsan", "123456");
		// services() drained the queue above, so this proves a second start after the second
		// login.
		assertTrue(services().contains(SyncService.class.getName()));
	}

	@Test
	public void aStudyRecordStoredWhileTheBehaviourUploadIsUnderWayStaysForTheNextUpload() throws Exception {
		AppDriver.login("1001");
		// The same StudyBehavior object is stored twice, changing only studyTime in between.
		StudyBehavior behavior = new StudyBehavior();
		behavior.uid = "1001";
		behavior.cwareID = "50012";
		behavior.videoID = "500121";
		behavior.divID = "5001201";
		behavior.position = "60";
		behavior.duration = "60";
		behavior.studyTime = "2026-12-01 10:00:00";
		StudyBehaviorAnalysisService.insertRecord(behavior);
		// upload() is started before the second record is stored, so that record arrives while the
		// upload is under way.
		new UploadStudyBehavior(app).upload();
		behavior.studyTime = "2026-12-01 10:05:00";
		StudyBehaviorAnalysisService.insertRecord(behavior);
		// Only the 10:00 record, which was uploaded, may be removed; the 10:05 one must stay for
		// the next upload.
		AppDriver.until(() -> AppDriver.count("select * from user_study_action where studyTime = '2026-12-01 10:00:00'") == 0);
		assertEquals(1, AppDriver.count("select * from user_study_action where user_id = '1001' and studyTime = '2026-12-01 10:05:00'"));
	}

	/** With no network, zhangsan logs in from the saved users as 1001; returns the login screen. */
	private LoginActivity zhangsanLogsInOffline() throws Exception {
		// Clears the uid so the saved user matching the name and password decides who logs in; a
		// null active network means no connection.
		PageExtra.setUid("");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = AppDriver.open(new Intent(app, LoginActivity.class));
		submit(login, "zhangsan", "123456");
		// Checked right after the click with no wait, so the offline login must be complete by
		// then.
		assertTrue(PageExtra.isLogin());
		assertEquals("1001", PageExtra.getUid());
		return login;
	}

	/**
	 * True only when the score row exists and its synstatus is no longer null.
	 */
	private static boolean scoreSynced(String paperViewId) {
		try (Cursor cursor = DatabaseUtil.getInstance().rawQuery(
				"select synstatus from qz_member_paper_score where paperViewid = ?", new String[] {paperViewId})) {
			return cursor.moveToFirst() && cursor.getString(0) != null;
		}
	}

	/** Opens the login screen, submits the name and password and waits for the login to end. */
	private LoginActivity logIn(Intent intent, String name, String password) throws Exception {
		// Waiting for isFinishing makes this return only after the login screen has closed itself.
		LoginActivity login = AppDriver.open(intent);
		submit(login, name, password);
		AppDriver.until(login::isFinishing);
		return login;
	}

	private static void submit(LoginActivity login, String name, String password) {
		// Sets the screen's own fields directly instead of looking the views up by id.
		login.userNameEditText.setText(name);
		login.passwordEditText.setText(password);
		login.loginButton.performClick();
	}

	/** Sets the texts of the views with the given ids: id, text, id, text, ... */
	private static void fill(Object in, Object... pairs) {
		// pairs must alternate an Integer id and a String text; an odd count would index past the
		// end, and in may be either a Dialog or a View.
		for (int i = 0; i < pairs.length; i += 2) {
			int id = (Integer) pairs[i];
			View view = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
			((TextView) view).setText((String) pairs[i + 1]);
		}
	}

	/**
	 * A plain activity, set up only to host the dialogs under test.
	 */
	private android.app.Activity host() {
		return Robolectric.buildActivity(android.app.Activity.class).setup().get();
	}

	/**
	 * The broadcast list is not consumed, so repeated calls see the same broadcasts plus any newer
	 * ones.
	 */
	private List<String> broadcasts() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			out.add(i.getAction());
		}
		return out;
	}

	private List<String> services() {
		List<String> out = new ArrayList<String>();
		// Takes started services one by one until the queue is empty, consuming each intent.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			out.add(i.getComponent().getClassName());
		}
		return out;
	}

	@Test
	public void withoutNetworkASavedUserOtherThanTheLastLogsIn() throws Exception {
		// The last logged-in uid is 1002, yet zhangsan's saved user 1001 must be the one that logs
		// in; the checks are in the helper.
		PageExtra.setUid("1001");
		new LoginDataController(app).insertUser("1001", "123456", "zhangsan");
		PageExtra.setUid("1002");
		new LoginDataController(app).insertUser("1002", "654321", "lisi");
		PreferenceManager.setLastUid("1002");
		zhangsanLogsInOffline();
	}

	@Test
	public void loginDialogTellsWhyAnUnknownNameFails() throws Exception {
		int[] result = { 99 };
		LoginDialog dialog = new LoginDialog(host(), (code, info) -> result[0] = code);
		dialog.show();
		((TextView) dialog.findViewById(R.id.etUserName)).setText("nobody");
		((TextView) dialog.findViewById(R.id.etPwd)).setText("123456");
		dialog.findViewById(R.id.btnLogin).performClick();
		// Waits for any result code; the error text must then explain why the unknown name failed.
		AppDriver.until(() -> result[0] != 99);
		assertFalse(((TextView) dialog.findViewById(R.id.tvError)).getText().toString().isEmpty());
	}
}
