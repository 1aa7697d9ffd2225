/*
 * Robolectric tests that drive the exercise-bank screens (subject page, paper lists, answering,
 * answer cards, records, mistakes, favourites and self-help practice) against the `Backend`
 * helpers, checking views, rows in the local SQLite tables and what the `Exam` helper holds for
 * user 1001. Before each test, `start` empties the exercise tables, the API cache and the static
 * activity stack, clears the `Exam` helper's data for user 1001, logs that user in and puts
 * subject 3001 with a bought course into the static `PageExtra` state. Most tests reach a paper
 * through the private helpers: `papers` opens the paper list of a `Center` built by `center`, and
 * `exam` taps a row there to start an `ExamActivity`. `choose`, `action`, `text` and `favourites`
 * wrap the taps and lookups that several tests repeat. Because asynchronous work finishes later,
 * every step that waits on it is wrapped in `AppDriver.until` or `AppDriver.idle`.
 */
package com.obdera.med.phone.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.ApiCache;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.CwareActivity;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.faq.ui.FaqTopicActivity;
import com.obdera.med.phone.exam.task.UpdateService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Exam;

/** The exercise bank's jobs against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * Robolectric's application context, used only to build the intents that open each screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		// Each of these eleven exercise tables is emptied, so no papers, answers, favourites,
		// mistakes or scores from an earlier test are left in the shared database.
		for (String table : new String[] { "qz_center", "qz_paper", "qz_paper_part", "qz_paper_question", "qz_question",
				"qz_question_option", "qz_member_done_question", "qz_member_fav_ques", "qz_member_question_error",
				"qz_member_paper_score", "qz_member_paper_question" }) {
			DatabaseUtil.getInstance().execSQL("delete from " + table);
		}
		// Cached API results from an earlier test would otherwise be served in place of fresh
		// requests to the backend.
		ApiCache.clearAllCache();
		// `ExamActivityStack.activities` is static, so activities added by an earlier test would
		// otherwise still be listed.
		ExamActivityStack.activities.clear();
		// The backend's data for user 1001 is cleared before that same user logs in again below.
		Exam.forget("1001");
		AppDriver.login("1001");
		// `PageExtra` is static state read by the screens. Subject 3001 matches the course of the
		// `Center` from `center()`, and the buy flag is true unless a test sets it to false.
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
		AppDriver.clickRow(root, "内科学历年真题");
		PaperActivity papers = AppDriver.next(page);
		// The paper list receives the tapped center as a serializable `Center` extra, and its id
		// must be 101.
		assertEquals("101", ((Center) papers.getIntent().getSerializableExtra("center")).getCenterID());
		View list = papers.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(list, "2024年内科学真题(一)") != null);
		assertNotNull(AppDriver.find(list, "内科学历年真题"));
	}

	@Test
	public void nonBuyersOpenOnlyTheFreePaperAndAreAskedToBuy() throws Exception {
		// The flag has to be cleared before the paper list is opened, so the list is built for a
		// user without the course.
		PageExtra.setBuy(false);
		View list = papers("101", "内科学历年真题").getWindow().getDecorView();
		((View) AppDriver.find(list, "2024年内科学真题(一)").getParent()).performClick();
		AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您需要购买课程后才能使用", shadowOf(buy).getMessage().toString());
		// The tapped row's `child_layout` stays `GONE`, so a non-buyer gets the prompt and not the
		// row's buttons.
		assertEquals(View.GONE, AppDriver.row(AppDriver.find(list, "2024年内科学真题(一)")).findViewById(R.id.child_layout).getVisibility());
	}

	@Test
	public void papersOfACenterDownloadForOfflineUseAndDelete() throws Exception {
		PaperActivity papers = papers("101", "内科学历年真题");
		View list = papers.getWindow().getDecorView();
		// Menu item 0 only starts `UpdateService`. The started intent carries the center id as the
		// int 101, not as the string held by `Center`.
		action(papers, 0);
		Intent start = shadowOf(papers).getNextStartedService();
		assertEquals(101, start.getIntExtra("centerID", 0));
		// Robolectric records started services without running them, so the test builds
		// `UpdateService` itself and passes it the captured intent.
		Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
		AppDriver.until(() -> AppDriver.find(list, "下载完成") != null);
		assertEquals(8 + 1, AppDriver.count("select * from qz_paper_question"));
		// Menu item 1 asks first; the deletion runs only after the `ExitDialog`'s ok view is
		// clicked.
		action(papers, 1);
		((ExitDialog) ShadowDialog.getLatestDialog()).getExitView().ok.performClick();
		assertEquals(0, AppDriver.count("select * from qz_paper_question"));
	}

	@Test
	public void answeringAPaperScoresItAndUploadsTheMistakes() throws Exception {
		// The argument is the id of the row button to tap. `allNumLayout` opens the whole paper,
		// and the helper's own comment lists the other modes.
		ExamActivity exam = exam(R.id.allNumLayout);
		View root = exam.getWindow().getDecorView();
		// `idle(0)` runs the tasks already queued on the main looper so the counter shows the
		// first page.
		AppDriver.idle(0);
		assertEquals("1/7", text(root, R.id.countTextView));
		// Option 1 is B. The 400 ms idle lets the pager move on by itself, which is why the
		// counter reads 2/7 afterwards.
		choose(exam, 1);
		AppDriver.idle(400);
		assertEquals("2/7", text(root, R.id.countTextView));
		choose(exam, 2);
		AppDriver.idle(400);
		// A and B are tapped with no idle in between, so both picks land on the third question,
		// which takes several answers.
		choose(exam, 0);
		choose(exam, 1);
		assertEquals(View.VISIBLE, exam.findViewById(R.id.rightButton).getVisibility());
		exam.findViewById(R.id.rightButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button of the hand-in confirmation submits the paper; the answer card then
		// opens asynchronously.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
		QuestionListActivity card = AppDriver.next(exam);
		View result = card.getWindow().getDecorView();
		// B right (2), C wrong, AB of ABD half right (2 of 4); the four left unanswered count nowhere
		assertEquals("4.0分", text(result, R.id.scoreTextView));
		assertEquals("1题", text(result, R.id.rightTextView));
		assertEquals("2题", text(result, R.id.wrongTextView));
		// Only the three questions that got an answer are stored as done for user 1001.
		assertEquals(3, AppDriver.count("select * from qz_member_done_question where userid = '1001'"));
		// the paper's full mark: 2 + 2 + 4 + 1 + 5 + 2 + 2
		assertEquals(1, AppDriver.count("select * from qz_member_paper_score where paperScore = 18"));
		// The mistakes are uploaded asynchronously; only 5002 and 5003 are expected, since 5001
		// was answered right.
		AppDriver.until(() -> Exam.errorsOf("1001").equals(java.util.Arrays.asList("5002", "5003")));
	}

	@Test
	public void pausingKeepsTheAnswersAndTheCardJumpsToAQuestion() throws Exception {
		ExamActivity exam = exam(R.id.allNumLayout);
		// After two answers with an idle after each, the first two questions are done, so the card
		// receives their ids in that order.
		choose(exam, 1);
		AppDriver.idle(400);
		choose(exam, 0);
		AppDriver.idle(400);
		exam.findViewById(R.id.Button_card).performClick();
		Intent cardIntent = shadowOf(exam).getNextStartedActivityForResult().intent;
		assertEquals(java.util.Arrays.asList("5001", "5002"), cardIntent.getStringArrayListExtra("doneQuestionIds"));
		QuestionListActivity card = AppDriver.open(cardIntent);
		// title, grid and line per part: the third part's grid holds the judge question, 4th of 7
		android.widget.GridView part = (android.widget.GridView) ((ViewGroup) card.findViewById(R.id.questionListLayout)).getChildAt(7);
		// Item 0 of that grid is the fourth question overall, index 3, which is why the counter
		// reads 4/7 afterwards.
		part.performItemClick(null, 0, 0);
		assertTrue(card.isFinishing());
		// Robolectric does not deliver results between activities, so the card's result intent is
		// handed back to the exam by hand.
		shadowOf(exam).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		AppDriver.idle(0);
		assertEquals("4/7", text(exam.getWindow().getDecorView(), R.id.countTextView));
		exam.onBackPressed();
		AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button of the back dialog leaves the paper without handing it in, and the
		// reopened paper below still has its answers.
		stop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(0);
		assertTrue(exam.isFinishing());
		ExamActivity again = exam(R.id.allNumLayout);
		assertEquals("4/7", text(again.getWindow().getDecorView(), R.id.countTextView));
		// Question 5001 keeps option 1 (B). `currentIndex` is zero-based, so 3 matches the
		// counter's 4/7.
		assertEquals(java.util.Arrays.asList(1), again.optionSelectAnswerMap.get("5001"));
		assertEquals(3, again.currentIndex);
	}

	@Test
	public void favouritesOfABoughtCourseSyncWithTheServer() throws Exception {
		ExamActivity exam = exam(R.id.allNumLayout);
		TextView favorite = (TextView) exam.findViewById(R.id.Button_favorite);
		// One tap both stores the row locally and sends the favourite to the backend. The label
		// change marks that the reply has arrived.
		favorite.performClick();
		AppDriver.until(() -> "取消收藏".equals(favorite.getText().toString()));
		assertEquals(1, AppDriver.count("select * from qz_member_fav_ques where questionID = 5001 and userid = '1001'"));
		assertEquals(java.util.Arrays.asList("5001"), Exam.favoritesOf("1001"));
		// A second tap on the same button removes the favourite in both places.
		favorite.performClick();
		AppDriver.until(() -> "收藏".equals(favorite.getText().toString()));
		assertEquals(0, AppDriver.count("select * from qz_member_fav_ques"));
		assertTrue(Exam.favoritesOf("1001").isEmpty());
	}

	@Test
	public void answerAskAndCalculatorButtons() throws Exception {
		ExamActivity exam = exam(R.id.allNumLayout);
		// Each question page has its own answer layout, hidden until the shared show-answer button
		// is tapped.
		View answer = exam.questionAdapter.getCurrentView().findViewById(R.id.answerLayout);
		assertEquals(View.GONE, answer.getVisibility());
		exam.findViewById(R.id.showAnswerButton).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		exam.findViewById(R.id.Button_ask).performClick();
		Intent ask = shadowOf(exam).getNextStartedActivity();
		assertEquals(FaqTopicActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("5001", ask.getStringExtra("QNo"));
		// The ask extra joins the center name and the paper name with a space.
		assertEquals("内科学历年真题 2025年内科学真题", ask.getStringExtra("QNoPaperName"));
		exam.findViewById(R.id.Button_calc).performClick();
		CalcActivity calc = AppDriver.next(exam);
		View keys = calc.getWindow().getDecorView();
		// The keys are evaluated left to right: 1 and 2 give 12, + 3 gives 15, and × 2 gives 30.
		// Applying × first would give 18.
		for (String key : new String[] { "1", "2", "+", "3", "×", "2", "=" }) {
			AppDriver.find(keys, key).performClick();
		}
		assertEquals("30", text(keys, R.id.calcDisplay));
	}

	@Test
	public void askingAboutAMistakeOfAnExpiredCourseShowsThePrompt() throws Exception {
		// The end date lies in the past, so the user holds course 3001 but it has expired.
		CourseUserCourseService.insertUserCourse("1001", "3001", 1, "2000-01-01 00:00:00", "801");
		// Marks question 5002 as a mistake answered C, so it is listed under its knowledge point.
		Exam.mark("1001", "5002", "C");
		ExamCourseErrorOrStoreActivity sets = AppDriver.open(new Intent(app, ExamCourseErrorOrStoreActivity.class).putExtra("type", "0"));
		View root = sets.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "高血压") != null);
		AppDriver.clickRow(root, "高血压");
		ErrorOrStoreActivity errors = AppDriver.next(sets);
		AppDriver.until(() -> errors.pagerAdapter != null);
		errors.findViewById(R.id.Button_ask).performClick();
		// `start` does not clear `course_user_course`, so the expired course is removed here,
		// before the assertions, so that a failing assertion cannot leave it behind.
		DatabaseUtil.getInstance().execSQL("delete from course_user_course where uid = ?", new String[] { "1001" });
		assertEquals("您需要购买课程后才能使用", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// No question screen may be started once the prompt is shown.
		assertNull(shadowOf(errors).getNextStartedActivity());
	}

	@Test
	public void recordsListDonePapersWithScoresAndUnfinishedOnesAndReopenThem() throws Exception {
		// an unfinished paper is kept on the external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExamActivity exam = exam(R.id.allNumLayout);
		choose(exam, 1);
		// Only question 5001 is answered before this first attempt is handed in, so the record
		// below scores just that question.
		exam.findViewById(R.id.rightButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> shadowOf(exam).peekNextStartedActivity() != null);
		// The second attempt starts the same paper again, answers one question and then leaves
		// without handing in, which keeps it as unfinished.
		ExamActivity paused = exam(R.id.allNumLayout);
		choose(paused, 2);
		paused.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(0);
		RecordPaperActivity records = AppDriver.open(new Intent(app, RecordPaperActivity.class).putExtra("center", center()));
		View root = records.getWindow().getDecorView();
		AppDriver.idle(0);
		List<String> texts = AppDriver.texts(root);
		// The records must show both the unfinished attempt and the first attempt's score: 2, the
		// worth of question 5001 answered B, followed by the unit.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("未完成", "2", "分")));
		AppDriver.clickRow(root, "分");
		Intent review = shadowOf(records).getNextStartedActivity();
		// Tapping the scored row reopens the paper with `cmd` 1.
		assertEquals(1, review.getIntExtra("cmd", -1));
		ExamActivity reopened = AppDriver.open(review);
		AppDriver.until(() -> reopened.questionAdapter != null);
		assertEquals(java.util.Arrays.asList("5001"), reopened.doneQuestionIds);
		// The reopened paper is only a review: `isExaming` is false and only 5001 is listed as
		// done.
		assertEquals(false, reopened.isExaming);
	}

	@Test
	public void mistakesByKnowledgePointAreAnsweredAgainAndReviewedFromTheCard() throws Exception {
		Exam.mark("1001", "5002", "C");
		// Three mistakes are marked, but the point's count reads 2, so only two of them are listed
		// under that knowledge point.
		Exam.mark("1001", "5004", "B");
		Exam.mark("1001", "5003", "AC");
		ExamCourseErrorOrStoreActivity sets = AppDriver.open(new Intent(app, ExamCourseErrorOrStoreActivity.class).putExtra("type", "0"));
		View root = sets.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "高血压") != null);
		assertEquals("2题", ((TextView) AppDriver.row(AppDriver.find(root, "高血压")).findViewById(R.id.tv_point_ques_count)).getText().toString());
		AppDriver.clickRow(root, "高血压");
		ErrorOrStoreActivity errors = AppDriver.next(sets);
		AppDriver.until(() -> errors.pagerAdapter != null && errors.pagerAdapter.getCurrentView() != null);
		View page = errors.getWindow().getDecorView();
		assertEquals("1/2", text(page, R.id.countTextView));
		assertNotNull(AppDriver.find(page, "上次作答：C"));
		ListView options = (ListView) errors.pagerAdapter.getCurrentView().findViewById(R.id.question_opions_list);
		// The options list is shifted by one position, as in `choose`, so position 1 is option A.
		options.performItemClick(null, 1, 0);
		errors.findViewById(R.id.rightButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> shadowOf(errors).peekNextStartedActivity() != null);
		Intent cardIntent = shadowOf(errors).getNextStartedActivity();
		// Only the question answered on this visit, 5002, reaches the card as done.
		assertEquals(java.util.Arrays.asList("5002"), cardIntent.getStringArrayListExtra("doneQuestionIds"));
		ErrorOrStoreQuestionListActivity card = AppDriver.open(cardIntent);
		android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) card.findViewById(R.id.questionListLayout)).getChildAt(0);
		// Item 1 of the card's grid is the point's second mistake, 5004, which opens in a new
		// error screen.
		grid.performItemClick(null, 1, 0);
		ErrorOrStoreActivity review = AppDriver.next(card);
		AppDriver.until(() -> review.pagerAdapter != null);
		assertEquals("5004", review.currentQuestionId);
	}

	@Test
	public void favouritesOfTheSubjectAreUnfavouritedFromTheList() throws Exception {
		ErrorOrStoreActivity favorites = favourites();
		assertEquals("1/2", text(favorites.getWindow().getDecorView(), R.id.countTextView));
		favorites.findViewById(R.id.Button_favorite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list shrinks only after the backend confirms the removal, hence the wait.
		AppDriver.until(() -> favorites.questionList.size() == 1);
		assertEquals(java.util.Arrays.asList("5011"), Exam.favoritesOf("1001"));
		assertEquals("1/1", text(favorites.getWindow().getDecorView(), R.id.countTextView));
	}

	@Test
	public void selfHelpPracticeMakesAServerScoredPaperOfTheChosenPoints() throws Exception {
		SelfHelpPracticeActivity practice = AppDriver.open(new Intent(app, SelfHelpPracticeActivity.class));
		View root = practice.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "循环系统疾病") != null);
		// The group is expanded in code, and `idle` lays out its children so the two points can be
		// found by their text.
		practice.expandableListView.expandGroup(0);
		AppDriver.idle(0);
		AppDriver.find(root, "心力衰竭").performClick();
		AppDriver.find(root, "高血压").performClick();
		practice.findViewById(R.id.bar_right).performClick();
		Intent edit = shadowOf(practice).getNextStartedActivity();
		ModificationPaperParameterActivity parameters = AppDriver.open(edit);
		// Toggling the judgement box drops a type. The back test below shows that this box stands
		// for type 3, so the types left here are "1,2".
		parameters.findViewById(R.id.cb_judgement).performClick();
		parameters.findViewById(R.id.bar_right).performClick();
		assertTrue(parameters.isFinishing());
		// The parameters screen's result is passed back by hand, as Robolectric does not forward
		// it.
		shadowOf(practice).receiveResult(edit, shadowOf(parameters).getResultCode(), shadowOf(parameters).getResultIntent());
		practice.findViewById(R.id.bt_start_exam).performClick();
		Intent start = shadowOf(practice).getNextStartedActivity();
		assertEquals("701,702", start.getStringExtra("pointIDs"));
		assertEquals("1,2", start.getStringExtra("questionTypes"));
		TaskExamActivity task = AppDriver.open(start);
		AppDriver.until(() -> task.questionAdapter != null && task.questionAdapter.getCurrentView() != null);
		assertEquals("1/4", text(task.getWindow().getDecorView(), R.id.countTextView));
		// `TaskExamActivity` is passed to `choose`, which takes an `ExamActivity`, so it extends
		// that class.
		choose(task, 1);
		// the practice time (30 minutes unless changed) runs out: the paper is handed in
		AppDriver.idle(30 * 60 * 1000);
		AppDriver.until(() -> shadowOf(task).peekNextStartedActivity() != null);
		TaskQuestionListActivity result = AppDriver.next(task);
		assertEquals("2分", text(result.getWindow().getDecorView(), R.id.scoreTextView));
		assertEquals("1题", text(result.getWindow().getDecorView(), R.id.rightTextView));
	}

	@Test
	public void backOnThePracticeParametersHandsThemBackOrStaysWithNoTypeChecked() throws Exception {
		// The screen starts with only type 3. The judgement box unchecks it, leaving no type at
		// all, and back then keeps the screen open.
		ModificationPaperParameterActivity parameters = AppDriver.open(new Intent(app, ModificationPaperParameterActivity.class)
				.putExtra("questionTypes", "3").putExtra("questionTime", "30").putExtra("questionNum", "20"));
		parameters.findViewById(R.id.cb_judgement).performClick();
		parameters.onBackPressed();
		assertFalse(parameters.isFinishing());
		// Checking the single-choice box makes type 1 the only type, so back finishes the screen
		// and returns "1" in the `paperParam` bundle.
		parameters.findViewById(R.id.cb_single_choose).performClick();
		parameters.onBackPressed();
		assertTrue(parameters.isFinishing());
		assertEquals("1", shadowOf(parameters).getResultIntent().getBundleExtra("paperParam").getString("questionTypes"));
	}

	/**
	 * Center 101 belongs to course 3001, the subject that `start` puts into `PageExtra`.
	 */
	private static Center center() {
		Center center = new Center();
		center.setCenterID("101");
		center.setCenterName("内科学历年真题");
		center.setSiteCourseId("3001");
		return center;
	}

	/** Opens the first paper of center 101 from its row (cmd 0 all, 2 undone, 3 mistakes, 4 favourites). */
	private ExamActivity exam(int count) throws Exception {
		PaperActivity papers = papers("101", "内科学历年真题");
		View list = papers.getWindow().getDecorView();
		View row = AppDriver.row(AppDriver.find(list, "2025年内科学真题(一)"));
		// Tapping the title opens the row, whose buttons are hidden until then, as the non-buyer
		// test shows.
		row.findViewById(R.id.title_layout).performClick();
		row.findViewById(count).performClick();
		ExamActivity exam = AppDriver.next(papers);
		// Questions load asynchronously; tests may read the current page only once both the
		// adapter and its current view exist.
		AppDriver.until(() -> exam.questionAdapter != null && exam.questionAdapter.getCurrentView() != null);
		return exam;
	}

	/** Picks an item of the paper list's title-bar menu: 0 download all, 1 delete. */
	private static void action(PaperActivity papers, int item) {
		papers.findViewById(R.id.rightButton).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup menu is not clicked through the UI. Its listener is called directly with the
		// chosen menu item.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
	}

	/** Taps an option (0 = A) of the question on the current page. */
	private static void choose(ExamActivity exam, int option) {
		ListView options = (ListView) exam.questionAdapter.getCurrentView().findViewById(R.id.question_opions_list);
		// Positions are shifted by one, so option A is position 1.
		options.performItemClick(null, option + 1, 0);
	}

	private static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	private PaperActivity papers(String centerID, String name) throws Exception {
		Center center = center();
		center.setCenterID(centerID);
		center.setCenterName(name);
		PaperActivity papers = AppDriver.open(new Intent(app, PaperActivity.class).putExtra("center", center));
		View root = papers.getWindow().getDecorView();
		// The list is ready once it has an adapter and more than one child view, so the paper rows
		// are on screen.
		AppDriver.until(() -> ((ListView) root.findViewById(R.id.examPaperListView)).getAdapter() != null
				&& ((ListView) root.findViewById(R.id.examPaperListView)).getChildCount() > 1);
		return papers;
	}

	@Test
	public void clearingAShortAnswerDropsIt() throws Exception {
		ExamActivity exam = exam(R.id.allNumLayout);
		// Page index 4 holds question 5005, a short-answer question with a text input.
		exam.viewPager.setCurrentItem(4);
		AppDriver.idle(0);
		assertEquals("5005", exam.currentQuestionId);
		android.widget.EditText input = (android.widget.EditText) exam.questionAdapter.getCurrentView().findViewById(R.id.inputAnswerEditText);
		input.setText("吸氧");
		assertEquals("吸氧", exam.shortAnswerMap.get("5005"));
		// Clearing the text removes the entry from `shortAnswerMap`; it is not kept as an empty
		// string.
		input.setText("");
		assertNull(exam.shortAnswerMap.get("5005"));
	}

	@Test
	public void unfavouritingAQuestionRemovesItAfterPagingOn() throws Exception {
		ErrorOrStoreActivity favorites = favourites();
		favorites.findViewById(R.id.Button_favorite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the deletion of 5001 is sent and held while the user pages on to 5011
		BaseApplication.getInstance().getRequestQueue().stop();
		// With the queue stopped, `idle` runs the local steps of the removal while its request
		// stays held.
		AppDriver.idle(0);
		((android.support.v4.view.ViewPager) favorites.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The queue is restarted only after the pager has moved to 5011, so the reply arrives
		// while a different question is current.
		BaseApplication.getInstance().getRequestQueue().start();
		AppDriver.until(() -> favorites.questionList.size() == 1);
		assertEquals("5011", favorites.questionList.get(0).getId());
	}

	/** Marks questions 5001 and 5011 of topic 1011 and opens them from the subject's favourites. */
	private ErrorOrStoreActivity favourites() throws Exception {
		// Both favourites are created under topic 1011, which is set in the static `PageExtra`
		// before the list is opened.
		PageExtra.setTopicid("1011");
		Exam.mark("1001", "5001", null);
		Exam.mark("1001", "5011", null);
		// Type "1" opens the favourites list; the mistake tests pass "0".
		ExamCourseErrorOrStoreActivity sets = AppDriver.open(new Intent(app, ExamCourseErrorOrStoreActivity.class).putExtra("type", "1"));
		View root = sets.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "心力衰竭") != null);
		// Opens all of the subject's favourites at once rather than one knowledge point.
		sets.findViewById(R.id.tv_lookup_all).performClick();
		ErrorOrStoreActivity favorites = AppDriver.next(sets);
		AppDriver.until(() -> favorites.pagerAdapter != null);
		return favorites;
	}
}
