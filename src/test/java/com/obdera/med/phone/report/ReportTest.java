/*
 * Drives the subject page (CwareActivity) and the report screen (BaoGaoActivity) through
 * AppDriver, with Backend.start called before each test. Each test first sets the user and the
 * current subject in PageExtra through login, sometimes grants the course with Course.grant, and
 * then opens an activity. It waits with AppDriver.until for text that loads asynchronously before
 * it asserts anything. The report tests reach the screen through report(), which grants course
 * 3003 to user 1003 before opening it.
 */
package com.obdera.med.phone.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.CwareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Course;

/**
 * The subject page's stats header and the study report against the backend replacement. The
 * report's user is 1003 (wangwu) in 妇产科学 (3003), whose listening and exercises come from
 * stubs/data/report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void start() throws Exception {
		// Runs before each test, ahead of any login or grant the test makes.
		Backend.start();
	}

	@Test
	public void subjectPageShowsItsStatsOnTheBlueBand() throws Exception {
		login("1001", "3001", "内科学");
		CwareActivity page = open(CwareActivity.class);
		// The band is the grandparent of the 效果评估 label. The label's parent is the clickable score
		// cell (see scoreCell), and the cell's parent carries the background colour.
		View band = (View) AppDriver.find(page.getWindow().getDecorView(), "效果评估").getParent().getParent();
		// The cast holds only while the band's background is a plain ColorDrawable. Any other
		// drawable fails the test with ClassCastException.
		assertEquals(page.getResources().getColor(R.color.title_bg), ((ColorDrawable) band.getBackground()).getColor());
	}

	@Test
	public void scoreCellOpensTheReportWithTheCompositeScore() throws Exception {
		login("1003", "3003", "妇产科学");
		// Without this grant the report does not load, as reportOfACourseNotBoughtFailsToLoad
		// shows. The far-off expiry keeps the grant valid.
		Course.grant("1003", "3003", "2099-12-31 00:00:00");
		CwareActivity page = open(CwareActivity.class);
		View cell = scoreCell(page);
		// The cell gets its listener and its score text only after the stats arrive, so a click
		// made earlier would not open the report.
		AppDriver.until(() -> cell.hasOnClickListeners() && AppDriver.find(cell, "48分") != null);
		cell.performClick();
		// AppDriver.next returns the activity that the page started, which here is the report.
		View root = AppDriver.next(page).getWindow().getDecorView();
		// The report loads its own data, so the test waits again for the score before collecting
		// texts.
		AppDriver.until(() -> AppDriver.find(root, "48分") != null);
		List<String> texts = AppDriver.texts(root);
		assertTrue(texts.toString(), texts.containsAll(List.of("陈静老师", "听课击败了0%的同学", "做题击败了100%的同学")));
	}

	@Test
	public void listeningReportShowsProgressCourseSharesAndChapterHours() throws Exception {
		View root = report();
		AppDriver.find(root, "听课报告").performClick();
		// The tab's text appears only once its data has loaded, so the test waits for the progress
		// line before reading the other texts.
		AppDriver.until(() -> AppDriver.find(root, "听课进度21%，击败了0%的同学") != null);
		List<String> texts = AppDriver.texts(root);
		assertTrue(texts.toString(), texts.containsAll(List.of("妇产科学 75%", "外科学 25%",
				"第1章 妊娠生理：已听0.93小时 / 共0.93小时，同学平均0.47小时")));
	}

	@Test
	public void exerciseReportShowsAccuracyProgressAndTheChapterPie() throws Exception {
		View root = report();
		AppDriver.find(root, "做题报告").performClick();
		AppDriver.until(() -> AppDriver.find(root, "正确率75%（同学平均70%）") != null);
		List<String> texts = AppDriver.texts(root);
		assertTrue(texts.toString(), texts.containsAll(List.of("熟练度50%", "做题进度67%，击败了100%的同学",
				"章节练习分布（已练章节占75%）", "■ 第1章 女性生殖系统解剖 50%", "■ 第2章 妊娠生理 25%", "■ 第3章 正常分娩 25%")));
		// There are three legend rows, one for each chapter asserted above. Any extra chapter in
		// the pie would change this count.
		assertEquals(3, ((android.view.ViewGroup) root.findViewById(R.id.report_pie_legend)).getChildCount());
	}

	@Test
	public void scoreCellAsksToLogInWhenLoggedOut() throws Exception {
		login("1003", "3003", "妇产科学");
		// Clears the login flag that login() just set. The subject stays chosen, but the user
		// counts as logged out.
		PageExtra.setLogin(false);
		CwareActivity page = open(CwareActivity.class);
		View cell = scoreCell(page);
		AppDriver.until(cell::hasOnClickListeners);
		cell.performClick();
		// The click only shows the please-login toast, and the next assertion checks that no
		// activity is started.
		assertEquals(page.getString(R.string.global_please_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void reportOfACourseNotBoughtFailsToLoad() throws Exception {
		// No Course.grant is made for 3002 in this test, so the report request fails, and no score
		// text may appear.
		login("1003", "3002", "外科学");
		View root = open(BaoGaoActivity.class).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "报告加载失败，请稍后再试") != null);
		assertNull(AppDriver.find(root, "0分"));
	}

	/** The report of 1003 in 3003, bought through the billing stand-in. */
	private View report() throws Exception {
		login("1003", "3003", "妇产科学");
		Course.grant("1003", "3003", "2099-12-31 00:00:00");
		return open(BaoGaoActivity.class).getWindow().getDecorView();
	}

	private static View scoreCell(CwareActivity page) {
		return (View) AppDriver.find(page.getWindow().getDecorView(), "效果评估").getParent();
	}

	private static <T extends android.app.Activity> T open(Class<T> type) throws Exception {
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Sets the session for uid and makes courseID the current subject. setBuy(true) is set even in
	 * the test of a course not bought, so the failure there does not come from this flag.
	 */
	private static void login(String uid, String courseID, String name) {
		AppDriver.login(uid);
		PageExtra.setSubjectid(courseID);
		PageExtra.setSubjectName(name);
		PageExtra.setBuy(true);
	}
}
