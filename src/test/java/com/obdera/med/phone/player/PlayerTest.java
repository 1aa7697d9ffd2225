package com.obdera.med.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.course.ui.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Course;

/** The courseware video list and the player against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The host's part: every stream is a 30-minute medium that prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
	}

	@Test
	public void videoListLocksPaidVideosAndOpensAFreeOneInThePlayer() throws Exception {
		login("1002", false);
		VideoActivity page = videos("50012", "第3讲 泌尿系统疾病");
		View root = page.getWindow().getDecorView();
		assertTrue(AppDriver.texts(root).contains("第2章 消化系统疾病"));
		clickRow(root, "第3讲 泌尿系统疾病");
		assertEquals(app.getString(R.string.course_not_buy_course), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		clickRow(root, "第2讲 消化系统疾病");
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		List<?> list = (List<?>) play.getSerializableExtra("videos");
		assertEquals("第2讲 消化系统疾病", ((Video) list.get(play.getIntExtra("index", -1))).getVideoName());
	}

	@Test
	public void playerResumesAtTheLastPositionAndSavesTheStudyRecords() throws Exception {
		login("1001", true);
		PageExtra.setUserName("zhangsan");
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		VideoActivity page = videos("50013", "第3讲 血液系统疾病");
		clickRow(page.getWindow().getDecorView(), "第2讲 泌尿系统疾病");
		Intent play = shadowOf(page).getNextStartedActivity();
		HistoryService.insertHistory("500132", "1001", "50013", "3001");
		HistoryService.updateHistoryTime("500132", "50013", 900000, "1001", "3001");

		ActivityController<PlayController> controller = Robolectric.buildActivity(PlayController.class, play).setup();
		PlayController player = controller.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		TextView time = (TextView) player.findViewById(R.id.player_time);
		AppDriver.until(() -> time.getText().toString().startsWith("00:15:00/00:30:00"));
		assertEquals(app.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());

		AppDriver.idle(60000);
		controller.pause();
		int position = HistoryService.getLastPlayPosition("500132", "50013", "1001");
		assertTrue(position >= 960000 && position < 961000);
		assertEquals(1, count("select * from user_study_action where user_id = '1001' and videoID = '500132'"
				+ " and duration = '60' and videoPlayposition = '960'"));
	}

	private static void login(String uid, boolean buy) {
		PageExtra.setUid(uid);
		PageExtra.setSid(Course.sidOf(uid));
		PageExtra.setLogin(true);
		Course.registerSession(Course.sidOf(uid), uid);
		PageExtra.setSubjectid("3001");
		PageExtra.setSubjectName("内科学");
		PageExtra.setBuy(buy);
	}

	/** The video list of a courseware as the subject page opens it, once the server's list is in. */
	private VideoActivity videos(String cwareID, String last) throws Exception {
		Cware cware = new Cware();
		cware.setCwareID(cwareID);
		cware.setCwID("cw" + cwareID);
		cware.setCwareName("课件" + cwareID);
		cware.setMoblieOpen("1");
		VideoActivity page = AppDriver.open(new Intent(app, VideoActivity.class).putExtra("cware_extra", cware));
		View root = page.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, last) != null);
		return page;
	}

	private static void clickRow(View root, String text) {
		View row = AppDriver.row(AppDriver.find(root, text));
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static int count(String sql) {
		try (Cursor c = DatabaseUtil.getInstance().rawQuery(sql, null)) {
			return c.getCount();
		}
	}
}
