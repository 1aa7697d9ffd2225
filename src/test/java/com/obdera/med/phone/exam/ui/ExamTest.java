package com.obdera.med.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.ApiCache;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.CwareActivity;
import com.obdera.med.phone.exam.entity.Center;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Course;
import backend.Exam;

/** The exercise bank's jobs against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		for (String table : new String[] { "qz_center", "qz_paper", "qz_paper_part", "qz_paper_question", "qz_question",
				"qz_question_option", "qz_member_done_question", "qz_member_fav_ques", "qz_member_question_error",
				"qz_member_paper_score", "qz_member_paper_question" }) {
			DatabaseUtil.getInstance().execSQL("delete from " + table);
		}
		ApiCache.clearAllCache();
		PageExtra.setUid("1001");
		PageExtra.setSid(Course.sidOf("1001"));
		PageExtra.setLogin(true);
		Course.registerSession(Course.sidOf("1001"), "1001");
		PageExtra.setSubjectid("3001");
		PageExtra.setSubjectName("内科学");
		PageExtra.setBuy(true);
	}

	@Test
	public void subjectPageListsTheCentersAndOpensTheirPapers() throws Exception {
		CwareActivity page = AppDriver.open(new Intent(app, CwareActivity.class));
		View root = page.getWindow().getDecorView();
		((View) AppDriver.find(root, "做题").getParent()).performClick();
		AppDriver.until(() -> AppDriver.find(root, "内科学章节练习") != null);
		clickRow(root, "内科学历年真题");
		PaperActivity papers = AppDriver.next(page);
		assertEquals("101", ((Center) papers.getIntent().getSerializableExtra("center")).getCenterID());
		View list = papers.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(list, "2024年内科学真题(一)") != null);
		assertNotNull(AppDriver.find(list, "内科学历年真题"));
	}

	@Test
	public void answeringAPaperScoresItAndUploadsTheMistakes() throws Exception {
		PaperActivity papers = papers("101", "内科学历年真题");
		View list = papers.getWindow().getDecorView();
		AppDriver.find(list, "2025年内科学真题(一)").performClick();
		View row = AppDriver.row(AppDriver.find(list, "2025年内科学真题(一)"));
		assertEquals("7", text(row, R.id.allNumTextView));
		row.findViewById(R.id.allNumLayout).performClick();
		ExamActivity exam = AppDriver.next(papers);
		AppDriver.until(() -> exam.questionAdapter != null);
		View root = exam.getWindow().getDecorView();
		AppDriver.idle(0);
		assertEquals("1/7", text(root, R.id.countTextView));
		choose(exam, 1);
		AppDriver.idle(400);
		assertEquals("2/7", text(root, R.id.countTextView));
		choose(exam, 2);
		AppDriver.idle(400);
		choose(exam, 0);
		choose(exam, 1);
		exam.findViewById(R.id.rightButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
		QuestionListActivity card = AppDriver.next(exam);
		View result = card.getWindow().getDecorView();
		// B right (2), C wrong, AB of ABD half right (2 of 4); the four left unanswered count nowhere
		assertEquals("4.0分", text(result, R.id.scoreTextView));
		assertEquals("1题", text(result, R.id.rightTextView));
		assertEquals("2题", text(result, R.id.wrongTextView));
		assertEquals(3, count("select * from qz_member_done_question where userid = '1001'"));
		AppDriver.until(() -> Exam.errorsOf("1001").equals(java.util.Arrays.asList("5002", "5003")));
	}

	/** Taps an option (0 = A) of the question on the current page. */
	private static void choose(ExamActivity exam, int option) {
		ListView options = (ListView) exam.questionAdapter.getCurrentView().findViewById(R.id.question_opions_list);
		options.performItemClick(null, option + 1, 0);
	}

	private static int count(String sql) {
		try (Cursor c = DatabaseUtil.getInstance().rawQuery(sql, null)) {
			return c.getCount();
		}
	}

	private static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	private PaperActivity papers(String centerID, String name) throws Exception {
		Center center = new Center();
		center.setCenterID(centerID);
		center.setCenterName(name);
		center.setSiteCourseId("3001");
		PaperActivity papers = AppDriver.open(new Intent(app, PaperActivity.class).putExtra("center", center));
		View root = papers.getWindow().getDecorView();
		AppDriver.until(() -> ((ListView) root.findViewById(R.id.examPaperListView)).getAdapter() != null
				&& ((ListView) root.findViewById(R.id.examPaperListView)).getChildCount() > 1);
		return papers;
	}

	private static void clickRow(View root, String text) {
		View row = AppDriver.row(AppDriver.find(root, text));
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
