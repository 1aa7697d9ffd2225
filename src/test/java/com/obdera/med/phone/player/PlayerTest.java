/*
 * Exercises the courseware video list in VideoActivity and the PlayController player under
 * Robolectric against the Backend replacement. Before each test, start reports a connected Wi-Fi
 * network and makes every media source a 30-minute medium. play logs in uid 1001 with the course
 * granted and opens the video list through videos. It clicks a row to get the player intent,
 * resets the history and note tables, seeds a resume position and builds PlayController from that
 * intent. The controller field keeps that player so close can destroy it after each test. Results
 * are read from the player's views and from the local database through HistoryService, NoteService
 * and AppDriver.count.
 */
package com.obdera.med.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.classroom.cdelplayer.paper.PaperUtil;
import com.obdera.classroom.cdelplayer.paper.Timelist;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.TimeUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Note;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.course.ui.VideoActivity;
import com.obdera.med.phone.player.service.NoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import backend.Backend;
import backend.Course;

/** The courseware video list and the player against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Only play assigns this, so it stays null in tests that never play, which close checks for.
	 */
	private ActivityController<PlayController> controller;

	@Before
	public void start() throws Exception {
		Backend.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any code asking ConnectivityManager for the active network sees a connected Wi-Fi
		// network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The host's part: every stream is a 30-minute medium that prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
	}

	@Test
	public void videoListLocksPaidVideosAndOpensAFreeOneInThePlayer() throws Exception {
		// With buy false the user has not bought the course, so paid rows in the list stay locked.
		login("1002", false);
		VideoActivity page = videos("50012", "第3讲 泌尿系统疾病");
		View root = page.getWindow().getDecorView();
		assertTrue(AppDriver.texts(root).contains("第2章 消化系统疾病"));
		// A locked row only shows the not-bought toast and starts no activity, which the null
		// check confirms.
		AppDriver.clickRow(root, "第3讲 泌尿系统疾病");
		assertEquals(app.getString(R.string.course_not_buy_course), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		AppDriver.clickRow(root, "第2讲 消化系统疾病");
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// The player gets the whole list plus an index into it; the -1 default makes a missing
		// index fail on get.
		List<?> list = (List<?>) play.getSerializableExtra("videos");
		assertEquals("第2讲 消化系统疾病", ((Video) list.get(play.getIntExtra("index", -1))).getVideoName());
	}

	@Test
	public void playerResumesAtTheLastPositionAndSavesTheStudyRecords() throws Exception {
		// Resumes at 900000 ms, which is 15 minutes into the 30-minute medium.
		play(900000);
		assertEquals(app.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());
		// Playing 60 s moves the position from 900000 to about 960000 ms; the range allows the few
		// ms the clock overruns.
		AppDriver.idle(60000);
		// Pausing is what stores the position and the study record.
		controller.pause();
		int position = HistoryService.getLastPlayPosition("500132", "50013", "1001");
		assertTrue(position >= 960000 && position < 961000);
		// The record stores seconds: duration 60 for the minute played and position 960 for 960000
		// ms.
		assertEquals(1, AppDriver.count("select * from user_study_action where user_id = '1001' and videoID = '500132'"
				+ " and duration = '60' and videoPlayposition = '960'"));
	}

	@Test
	public void handoutFollowsThePlayTimeInTheChosenTextSize() throws Exception {
		// The stored size 130 must come out as font-size:130% in the handout HTML.
		PlayerPreference.writePaperTextSize(130);
		PlayController player = play(900000);
		player.findViewById(R.id.player_paper_button).performClick();
		// The handout container holds its WebView as the first child.
		ShadowWebView paper = shadowOf((WebView) ((ViewGroup) player.findViewById(R.id.player_paper)).getChildAt(0));
		AppDriver.until(() -> paper.getLastLoadDataWithBaseURL() != null);
		assertTrue(paper.getLastLoadDataWithBaseURL().data.contains("font-size:130%"));
		assertTrue(paper.getLastLoadDataWithBaseURL().data.contains("<h3>二、肾病综合征</h3>"));
		// Once the HTML loads, the player jumps the page to the node for the play time, here
		// node02 at 900 s.
		AppDriver.until(() -> "javascript:showNode('node02')".equals(paper.getLastLoadedUrl()));
	}

	@Test
	public void noteIsSavedAtTheHandoutNodeAndLeadsBackToIt() throws Exception {
		PlayController player = play(900000);
		// Waits for the time list so the note can be tied to a handout node.
		AppDriver.until(() -> Timelist.getInstance(player).isReady());
		player.findViewById(R.id.player_note_button).performClick();
		EditText text = (EditText) player.findViewById(R.id.noteContent);
		// Saving an empty note only shows the prompt toast.
		player.findViewById(R.id.saveNote).performClick();
		assertEquals(app.getString(R.string.player_please_input_note), ShadowToast.getTextOfLatestToast());
		text.setText("蛋白尿 > 3.5g/d");
		player.findViewById(R.id.saveNote).performClick();
		String saved = app.getString(R.string.player_upload_note_success);
		AppDriver.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The note written at 900 s carries node02 as its node.
		Note note = NoteService.readNotes("50013", "500132", "1001").get(0);
		assertEquals("node02", note.getNodeID());

		player.findViewById(R.id.player_note_button).performClick();
		View panel = player.findViewById(R.id.player_note);
		AppDriver.until(() -> AppDriver.find(panel, "蛋白尿 > 3.5g/d") != null);
		AppDriver.find(panel, "蛋白尿 > 3.5g/d").performClick();
		AppDriver.until(() -> AppDriver.find(panel, "看课程") != null);
		// The panel button with that label hides the panel and seeks to the note's node, which the
		// time label shows as 00:12:00.
		AppDriver.find(panel, "看课程").performClick();
		assertEquals(View.GONE, panel.getVisibility());
		AppDriver.until(() -> ((TextView) player.findViewById(R.id.player_time)).getText().toString().startsWith("00:12:00"));

		player.findViewById(R.id.player_note_button).performClick();
		AppDriver.until(() -> AppDriver.find(panel, "蛋白尿 > 3.5g/d") != null);
		AppDriver.find(panel, "蛋白尿 > 3.5g/d").performClick();
		AppDriver.until(() -> AppDriver.find(panel, "删除") != null);
		AppDriver.find(panel, "删除").performClick();
		// Deletion goes through a confirmation dialog, confirmed with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String deleted = app.getString(R.string.player_delete_note_success);
		AppDriver.until(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(NoteService.readNotes("50013", "500132", "1001").isEmpty());
	}

	@Test
	public void nextSkipsTheChapterHeadingAndKeepsWhereThePreviousVideoStopped() throws Exception {
		PlayController player = play(900000);
		// 30 s of play before next puts the stored position at about 930000 ms for the video left.
		AppDriver.idle(30000);
		// The row after the current video is a chapter heading, so next must land on the following
		// video, not the heading.
		player.findViewById(R.id.player_next).performClick();
		assertEquals("第3讲 血液系统疾病", ((TextView) player.findViewById(R.id.player_name)).getText().toString());
		int position = HistoryService.getLastPlayPosition("500132", "50013", "1001");
		assertTrue(position >= 930000 && position < 931000);
		TextView time = (TextView) player.findViewById(R.id.player_time);
		// The new video starts at zero over the same 30-minute length.
		AppDriver.until(() -> time.getText().toString().equals("00:00:00/00:30:00"));
	}

	@After
	public void close() {
		// Destroying the player after each test stops it from running into the next one.
		if (controller != null) {
			controller.destroy();
		}
	}

	/** 1001 owns the course and plays video 500132 from the video list, having listened up to position (ms). */
	private PlayController play(int position) throws Exception {
		// With buy true and the grant for subject 3001, the rows of courseware 50013 are open.
		login("1001", true);
		PageExtra.setUserName("zhangsan");
		Course.grant("1001", "3001", "2099-12-31 00:00:00");
		VideoActivity page = videos("50013", "第3讲 血液系统疾病");
		// Robolectric only records the started intent, so the player is built from it by hand
		// below.
		AppDriver.clickRow(page.getWindow().getDecorView(), "第2讲 泌尿系统疾病");
		Intent play = shadowOf(page).getNextStartedActivity();
		// Clears the history row and all notes left by earlier tests, then seeds a history with
		// the given position so the player resumes there.
		DatabaseUtil.getInstance().execSQL("delete from history where _id = 500132", new Object[0]);
		DatabaseUtil.getInstance().execSQL("delete from cware_user_note", new Object[0]);
		HistoryService.insertHistory("500132", "1001", "50013", "3001");
		HistoryService.updateHistoryTime("500132", "50013", position, "1001", "3001");

		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(PlayController.class, play).setup();
		PlayController player = controller.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_surface);
		// Calls surfaceCreated on each callback on the fake holder by hand, so the player gets a
		// surface to play into.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		TextView time = (TextView) player.findViewById(R.id.player_time);
		// Dividing by 1000 turns ms into seconds, e.g. 900000 into 900, which TimeUtil formats for
		// the label; waiting on it means playback has begun at the seed.
		String at = TimeUtil.getString(position / 1000) + "/00:30:00";
		AppDriver.until(() -> time.getText().toString().equals(at));
		return player;
	}

	private static void login(String uid, boolean buy) {
		AppDriver.login(uid);
		// The subject id matches the course granted in play.
		PageExtra.setSubjectid("3001");
		PageExtra.setSubjectName("内科学");
		PageExtra.setBuy(buy);
	}

	/**
	 * The video list of a courseware as the subject page opens it, once the server's list is in
	 * (rows that earlier tests stored hold URLs encrypted with another test's device key).
	 */
	private VideoActivity videos(String cwareID, String last) throws Exception {
		// Clearing the stored rows of this courseware makes the page take its list from the
		// server.
		DatabaseUtil.getInstance().execSQL("delete from cware_innerlistvideo where InnerCwareID = ?", new Object[] { cwareID });
		Cware cware = new Cware();
		cware.setCwareID(cwareID);
		// The cw id is the courseware id with a "cw" prefix, e.g. "cw50013".
		cware.setCwID("cw" + cwareID);
		cware.setCwareName("课件" + cwareID);
		cware.setMoblieOpen("1");
		VideoActivity page = AppDriver.open(new Intent(app, VideoActivity.class).putExtra("cware_extra", cware));
		View root = page.getWindow().getDecorView();
		// The list is in once the name of its last row appears.
		AppDriver.until(() -> AppDriver.find(root, last) != null);
		return page;
	}

	@Test
	public void aVideoPlayedToItsEndCountsItsStudyTimeOnce() throws Exception {
		// the vendor's player keeps the finished video ready until the next one loads
		Preference.getInstance_2().writeIsUseSysMediaPlayer(false);
		play(1770000);
		// The preference is switched back right after the player is built with the vendor player.
		Preference.getInstance_2().writeIsUseSysMediaPlayer(true);
		// Removes the records from setup so the count covers only the end of the video.
		DatabaseUtil.getInstance().execSQL("delete from user_study_action where videoID = '500132'", new Object[0]);
		// Starting at 1770000 ms, the medium ends after 30 s; idling 31 s lets the player finish
		// and move on.
		AppDriver.idle(31000);
		assertEquals("第3讲 血液系统疾病", ((TextView) controller.get().findViewById(R.id.player_name)).getText().toString());
		assertEquals(1, AppDriver.count("select * from user_study_action where user_id = '1001' and videoID = '500132'"));
	}

	@Test
	public void aVideoWithoutHandoutSaysSoInThePaper() throws Exception {
		PlayController player = play(900000);
		// The next video has no handout, so the page must show the no-paper text.
		player.findViewById(R.id.player_next).performClick();
		ShadowWebView paper = shadowOf((WebView) ((ViewGroup) player.findViewById(R.id.player_paper)).getChildAt(0));
		String none = app.getString(R.string.player_no_paper);
		AppDriver.until(() -> paper.getLastLoadDataWithBaseURL() != null && paper.getLastLoadDataWithBaseURL().data.contains(none));
	}

	@Test
	public void aHandoutPictureInATwoLetterFolderIsShownOnline() {
		// The relative src in a two-letter folder must become an absolute URL under the host, with
		// single quotes.
		assertEquals("<img src='http://img/cw/kcjzjy/ab/x.gif'>",
				PaperUtil.replaceWithOnline("<img src=\"ab/x.gif\">", "/cw", "http://img"));
	}
}
