/*
 * Opens 设置 from the personal tab in start, reusing PersonalTest's personal and clickRow, and keeps
 * the SettingMainActivity and its decor view for every test. Sub-pages are opened by rows of that
 * same activity: their rows are found under the same root, and back on a sub-page returns to the
 * main page without finishing. Each test checks its outcome in the preferences of the player,
 * download and push libraries, in Logger, or in toasts, dialogs and started intents.
 */
package com.obdera.med.phone.app.ui;

import static com.obdera.med.phone.app.ui.PersonalTest.clickRow;
import static com.obdera.med.phone.app.ui.PersonalTest.find;
import static org.junit.Assert.assertArrayEquals;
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.classroom.cwarepackage.download.DownloadPreference;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.frame.jpush.util.JPush;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.user.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Personal;

/** 设置 from the personal tab: the main page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Set by start to the activity the 设置 row started.
	 */
	private SettingMainActivity settings;
	/**
	 * The decor view of settings; sub-page rows are searched under it too.
	 */
	private View root;

	@Before
	public void start() throws Exception {
		Backend.start();
		AppDriver.login("1001");
		Activity personal = PersonalTest.personal();
		clickRow(personal.getWindow().getDecorView(), "设置");
		settings = AppDriver.next(personal);
		root = settings.getWindow().getDecorView();
	}

	@Test
	public void mainPageOffersRecommendedAppsKeepsTheNearbySwitchAndSendsFeedback() throws Exception {
		// The recommended apps come from the server, so the test waits for "医学题库" to appear.
		AppDriver.until(() -> AppDriver.find(root, "医学题库") != null);
		HorizontalListView apps = find(root, HorizontalListView.class);
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		// The first app's tap must start an intent whose data is that app's download URL.
		assertEquals("http://apps.example/download/tiku.apk", shadowOf(settings).getNextStartedActivity().getDataString());
		// The current value is read first, so the check holds whichever value is stored: one click
		// must flip it.
		boolean nearby = Preference.getInstance_2().readNearbyUser("1001");
		((CheckBox) root.findViewById(R.id.nearby_user)).performClick();
		assertEquals(!nearby, Preference.getInstance_2().readNearbyUser("1001"));
		clickRow(root, "意见反馈");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The feedback text goes into the dialog's first EditText; the positive button sends it.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("希望增加夜间模式");
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The server must have received the typed text.
		assertTrue(Personal.feedbackContents().contains("希望增加夜间模式"));
	}

	@Test
	public void playPageSetsTheHandoutSizeAndColourAndBackReturnsToTheMainPage() throws Exception {
		clickRow(root, "播放设置");
		clickRow(root, "讲义文字大小");
		AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大").performClick();
		// Choosing "大" stores a text size of 130 in PlayerPreference.
		assertEquals(130, PlayerPreference.readPaperTextSize());
		clickRow(root, "讲义背景颜色");
		AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "浅绿色").performClick();
		// "浅绿色" is stored as the colour "#e5ffae", and the row then shows the chosen name.
		assertEquals("#e5ffae", PlayerPreference.getBackgroundColor());
		assertNotNull(AppDriver.find(root, "浅绿色"));
		// Back on a sub-page returns to the main page, whose "播放设置" row shows again, and the
		// activity does not finish.
		settings.onBackPressed();
		assertNotNull(AppDriver.find(root, "播放设置"));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void informPageStopsPushAndSetsQuietHours() throws Exception {
		// A known start state: receiving on and quiet hours off, so each click below has a known
		// direction.
		Preference.getInstance_2().writeIsReceiveMsg(true);
		Preference.getInstance_2().writeDisturbCheck(false);
		clickRow(root, "消息通知");
		((CheckBox) root.findViewById(R.id.notificationType)).performClick();
		// Unticking notificationType stops JPush and writes false to Preference.
		assertTrue(JPush.getInstance().isStopped());
		assertFalse(Preference.getInstance_2().readIsReceiveMsg());
		((CheckBox) root.findViewById(R.id.disturbType)).performClick();
		// Turning quiet hours on hands JPush the hours 8 and 22.
		assertArrayEquals(new int[] { 8, 22 }, JPush.getInstance().getTime());
		((CheckBox) root.findViewById(R.id.notificationType)).performClick();
		// Ticking notificationType again resumes JPush.
		assertFalse(JPush.getInstance().isStopped());
	}

	@Test
	public void helpPageClearsTheCacheAndTurnsTheDebugLogOnAndOff() throws Exception {
		clickRow(root, "帮助中心");
		clickRow(root, "清除缓存");
		// This toast uses a custom view, so its text is searched in that view rather than read
		// with getTextOfLatestToast.
		AppDriver.until(() -> ShadowToast.getLatestToast() != null
				&& AppDriver.find(ShadowToast.getLatestToast().getView(), "缓存已清除") != null);
		// "发送日志" is not shown until debug mode is on.
		assertNull(AppDriver.find(root, "发送日志"));
		clickRow(root, "调试模式");
		assertTrue(Logger.isDebug);
		clickRow(root, "发送日志");
		// The started intent carries the send intent under Intent.EXTRA_INTENT, as a chooser does,
		// and its text must include device details.
		Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("device: "));
		clickRow(root, "调试模式");
		assertFalse(Logger.isDebug);
	}

	@Test
	public void downloadPageKeepsDownloadsOffTheMobileNetworkWhileWifiOnlyIsTicked() throws Exception {
		clickRow(root, "下载设置");
		// The checkbox is looked up in the parent it shares with the "只在WIFI下下载" label.
		View row = (View) AppDriver.find(root, "只在WIFI下下载").getParent();
		CheckBox wifiOnly = (CheckBox) row.findViewById(R.id.download_check);
		// A mounted card and a connected mobile network leave the wifi-only setting as the one
		// thing that decides.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(wifiOnly.isChecked());
		// While wifi-only is ticked, no download path is given on the mobile network; after
		// unticking, the preference reads false and a path is returned.
		assertNull(DownloadUtil.checkAvalilableDownloadPath(settings));
		wifiOnly.performClick();
		assertFalse(DownloadPreference.readDownLoadCheck());
		assertNotNull(DownloadUtil.checkAvalilableDownloadPath(settings));
	}
}
