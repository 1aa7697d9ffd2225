/*
 * Robolectric tests of the question-and-answer screens (my questions, details, asking and
 * follow-ups, drafts, an exam item's questions, essence and the daily question) against the
 * `Backend` helpers and the `Faq` helper's static records. Before each test, `start` resets the
 * `Faq` helper, logs user 1001 into the static `PageExtra` state, empties the local `faq_question`
 * table and gives the user course 3001 with a far-off end date and a subject row for it. After
 * each test, `finishRequests` waits until Volley holds no request in flight, so late replies
 * cannot write into the next test's database. Tests tap views, wait with `AppDriver.until` or
 * `AppDriver.settle` for asynchronous replies, and then check the UI, the local rows and what
 * `Faq` has stored (`find`, `views`, `scores`). `reveal` scrolls the expandable list of my
 * questions until a row is on screen.
 */
package com.obdera.med.phone.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.AppDriver;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.daytest.CalendarActivity;
import com.obdera.med.phone.faq.daytest.DayTestActivity;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.ui.widget.FaqQuestionType;
import com.obdera.med.phone.faq.util.QuestionAdapterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import backend.Backend;
import backend.Course;
import backend.Faq;

/** Questions and answers: my questions, details, asking, drafts and an exam item's questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that whole question lists are laid out
public class FaqTest {
	/**
	 * Robolectric's application, used to build intents and to reach the latest popup window
	 * through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Backend.start();
		Faq.reset();
		PageExtra.setUid("1001");
		// The session id is taken from the `Course` helper for user 1001, so requests are made as
		// that logged-in user.
		PageExtra.setSid(Course.sidOf("1001"));
		PageExtra.setLogin(true);
		PageExtra.setUserName("zhangsan");
		DatabaseUtil.getInstance().execSQL("delete from faq_question", new String[0]);
		// The user's course rows are replaced by one course, 3001, with an end date far in the
		// future, so every test starts with a valid course.
		DatabaseUtil.getInstance().execSQL("delete from course_user_course where uid = ?", new String[] { "1001" });
		DatabaseUtil.getInstance().execSQL("insert into course_user_course(uid, courseId, boardid, enddate) values(?, ?, ?, ?)",
				new String[] { "1001", "3001", "3001", "2099-12-31 00:00:00" });
		// Subject 3002 is deleted too, because some tests insert it and the table is not otherwise
		// reset.
		DatabaseUtil.getInstance().execSQL("delete from SUBJECT where cid = ? or cid = ?", new String[] { "3001", "3002" });
		DatabaseUtil.getInstance().execSQL("insert into SUBJECT(cid, name) values(?, ?)", new String[] { "3001", "内科学" });
	}

	/** Replies still in flight would write a test's questions into the next test's database. */
	@After
	public void finishRequests() throws Exception {
		// Volley keeps the requests it has not finished in the private `mCurrentRequests` set,
		// which is read here through reflection.
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(BaseApplication.getInstance().getRequestQueue());
		AppDriver.until(() -> {
			// Volley adds to and removes from this set while holding its lock, so the emptiness
			// check takes the same lock.
			synchronized (requests) {
				return requests.isEmpty();
			}
		});
	}

	@Test
	public void myQuestionsShowTopicsWithTheirFloorsAndTeacherAnswers() throws Exception {
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "这道题为什么选B?") != null);
		assertNotNull(AppDriver.find(root, "大叶性肺炎和小叶性肺炎怎么区分?"));
		assertNotNull(AppDriver.find(root, "那X线表现呢?"));
		assertNotNull(AppDriver.find(root, "感染是最常见诱因, 尤其是呼吸道感染."));
		assertNotNull(AppDriver.find(root, "针对题目的提问"));
		// A question on the exam item used by a later test must not appear among this user's
		// questions.
		assertNull(AppDriver.find(root, "心律失常算不算诱因?"));
	}

	@Test
	public void aVoiceClipPlaysAndIsKeptAndAPictureOpensTheViewer() throws Exception {
		// The clip is saved to external storage, which has to be mounted for the file check below
		// to succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String voice = Backend.config().getProperty("faqapi") + "/media/v502.amr";
		// `ShadowMediaPlayer` fails to prepare a source it has no info for. The clip is declared
		// 3000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		AppDriver.row(AppDriver.find(root, "那X线表现呢?")).findViewById(R.id.faq_mian_child_question_voice_palyer_LL)
				.performClick();
		// A short idle lets the player, prepared with no delay, start playing.
		AppDriver.idle(10);
		assertTrue(QuestionAdapterUtil.mediaPlayer.isPlaying());
		File kept = new File(Environment.getExternalStorageDirectory(),
				Backend.config().getProperty("audiopath") + "/v502.amr");
		// The clip is downloaded asynchronously into the `audiopath` folder on external storage,
		// so the test waits for the file to exist.
		AppDriver.until(kept::exists);
		View picture = AppDriver.row(AppDriver.find(root, "这道题为什么选B?")).findViewById(R.id.faq_mian_child_question_image_LL);
		// The picture gets its click listener only later, so the click waits for it.
		AppDriver.until(picture::hasOnClickListeners);
		picture.performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Backend.config().getProperty("faqapi") + "/media/p503.bmp", viewer.getStringExtra("path"));
		Activity touch = AppDriver.open(viewer);
		// A down and an up at the same point form a tap, which closes the viewer; compare the slow
		// drag in the last test.
		touch.getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(touch.isFinishing());
	}

	@Test
	public void detailsListEveryFloorCountAViewAndRateTheAnswer() throws Exception {
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		// `getOrDefault` gives 0 if floor 502 has never been viewed, so the check holds on a fresh
		// backend.
		int viewsBefore = Faq.views.getOrDefault(502, 0);
		// The header is the label's grandparent, the view that carries the click listener.
		View header = (View) AppDriver.find(root, "针对课程的提问").getParent().getParent();
		header.performClick();
		FaqDetailsActivity details = AppDriver.next(main);
		View page = details.getWindow().getDecorView();
		assertNotNull(AppDriver.find(page, "大叶性肺炎和小叶性肺炎怎么区分?"));
		assertNotNull(AppDriver.find(page, "那X线表现呢?"));
		// Opening the details counts one view of floor 502, which is sent asynchronously.
		AppDriver.until(() -> Faq.views.getOrDefault(502, 0) == viewsBefore + 1);
		View rate = details.findViewById(R.id.faq_details_rate);
		// on the default screen's width (320dp) the button is laid out whole
		int shown = rate.getWidth();
		// An unspecified measure gives the button's natural width; a laid-out width at least that
		// large means the button is not clipped.
		rate.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertTrue(shown > 0 && shown >= rate.getMeasuredWidth() && rate.isClickable());
		((RatingBar) details.findViewById(R.id.faq_details_rating)).setRating(4);
		rate.performClick();
		AppDriver.until(() -> "感谢您做出的评价".equals(ShadowToast.getTextOfLatestToast()));
		// The rating is stored against topic 501, not against floor 502.
		assertEquals(Integer.valueOf(4), Faq.scores.get(501));
	}

	@Test
	public void askAQuestionAboutACourseSendsItAndListsItInMyQuestions() throws Exception {
		FaqAskPortraitActivity ask = AppDriver.open(new Intent(app, FaqAskPortraitActivity.class)
				.putExtra("type", FaqQuestionType.NOMAL));
		ask.findViewById(R.id.faq_ask_course).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ask.findViewById(R.id.faq_ask_category).performClick();
		// The category list loads after the course pick, so the wait needs a showing dialog with
		// both items, not just the course dialog left from before.
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2);
		assertEquals("学习方法", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("怎样记住抗生素的分类?");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject saved = Faq.find("怎样记住抗生素的分类?");
		assertEquals("3001", saved.get("boardID").getAsString());
		// The second category item has id 73, and the board id is the course picked first, 3001.
		assertEquals("73", saved.get("categoryID").getAsString());
		// stored as a course question, whose group the list heads at once
		assertEquals(1, AppDriver.count("select * from faq_question where questionContent = '怎样记住抗生素的分类?' and faqtype = '1'"));
		assertTrue(ask.isFinishing());
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		AppDriver.until(() -> AppDriver.find(main.getWindow().getDecorView(), "怎样记住抗生素的分类?") != null);
	}

	@Test
	public void continueAskWithAPictureUploadsItAndAddsAFloorToTheTopic() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		AppDriver.row(AppDriver.find(root, "那X线表现呢?")).findViewById(R.id.faq_mian_child_continue_ask).performClick();
		FaqAskPortraitActivity ask = AppDriver.next(main);
		ask.findViewById(R.id.faq_ask_photo_button).performClick();
		// The dialog's second item opens a picker, whose started intent the test answers below
		// with a picture file.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
		// A 40x30 PNG is written into the cache directory to stand as the picked picture.
		File picture = new File(app.getCacheDir(), "gallery.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(picture)));
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("还有别的区别吗?");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The picture is uploaded first and its backend URL is appended to the text as an `img`
		// tag, so the record is found by that prefix.
		JsonObject floor = Faq.find("还有别的区别吗?<img src=\"" + Backend.config().getProperty("faqapi") + "/media/");
		assertEquals("501", floor.get("topicID").getAsString());
		// The follow-up is stored under topic 501 as floor 3.
		assertEquals("3", floor.get("faqfloor").getAsString());
		AppDriver.until(() -> AppDriver.find(root, "还有别的区别吗?") != null);
		// The new floor is listed after the floor it followed.
		assertTrue(AppDriver.texts(root).indexOf("那X线表现呢?") < AppDriver.texts(root).indexOf("还有别的区别吗?"));
		View photo = AppDriver.row(AppDriver.find(root, "还有别的区别吗?")).findViewById(R.id.faq_mian_child_question_image_LL);
		AppDriver.until(photo::hasOnClickListeners);
		photo.performClick();
		android.widget.ImageView viewer = (android.widget.ImageView) ((android.view.ViewGroup) AppDriver.next(main)
				.findViewById(android.R.id.content)).getChildAt(0);
		AppDriver.until(() -> viewer.getDrawable() != null);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) viewer.getDrawable()).getBitmap();
		// The viewer shows the uploaded picture at its own size, 40x30.
		assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void aVoiceClipIsRecordedByHoldingForTwoSecondsOrMore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		AppDriver.row(AppDriver.find(root, "那X线表现呢?")).findViewById(R.id.faq_mian_child_continue_ask).performClick();
		FaqAskPortraitActivity ask = AppDriver.next(main);
		View hold = ask.findViewById(R.id.faq_ask_voice_button);
		AppDriver.until(() -> hold.getVisibility() == View.VISIBLE);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// An up 10 ms after the down is below the two-second minimum, so only a toast is shown and
		// no voice area appears.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(List.of("录音不能少于2秒!"), AppDriver.texts(ShadowToast.getLatestToast().getView()));
		assertEquals(View.GONE, ask.findViewById(R.id.faq_ask_voice_district).getVisibility());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// `settle(2300)` lets 2.3 s pass while the button is held, past the two-second minimum.
		AppDriver.settle(2300);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, ask.findViewById(R.id.faq_ask_voice_district).getVisibility());
		// the host's recorder writes no file, so the first send fails and keeps the follow-up
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("带语音的追问");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed send is kept as a row with `submitStatus` 2, and its `armImage` column holds
		// the path of the voice file.
		Cursor draft = DatabaseUtil.getInstance().rawQuery("select armImage from faq_question where submitStatus = 2",
				new String[0]);
		draft.moveToFirst();
		// The test writes a short file that starts with the AMR header into that path, so the
		// retry has a clip to upload.
		java.nio.file.Files.write(new File(draft.getString(0)).toPath(), "#!AMR\nclip".getBytes());
		draft.close();
		AppDriver.settle(100);
		reveal(main, "带语音的追问").findViewById(R.id.faq_mian_child_try_send).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The retry sends the text with a `cdel_voice` marker followed by the uploaded clip's URL.
		assertNotNull(Faq.find("带语音的追问<cdel_voice>" + Backend.config().getProperty("faqapi") + "/media/"));
	}

	@Test
	public void aFailedFollowUpIsKeptToRetryOrDelete() throws Exception {
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		// `Faq.down` is static and makes the backend fail the sends. The `finally` block clears it
		// so later tests are not affected even if an assertion fails.
		Faq.down = true;
		try {
			for (String text : new String[] { "第一次没发出去", "第二次也没发出去" }) {
				reveal(main, "那X线表现呢?").findViewById(R.id.faq_mian_child_continue_ask).performClick();
				FaqAskPortraitActivity ask = AppDriver.next(main);
				((EditText) ask.findViewById(R.id.faq_ask_content)).setText(text);
				ask.findViewById(R.id.faq_ask_submit).performClick();
				AppDriver.until(() -> "提交失败，保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()));
				AppDriver.settle(100);
				assertTrue(reveal(main, text).findViewById(R.id.faq_mian_child_try_send).isShown());
				// The toast is reset so that the next round's wait cannot match the toast left
				// from this round.
				ShadowToast.reset();
				// drafts are keyed by their time to the second
				Thread.sleep(1100);
			}
		} finally {
			Faq.down = false;
		}
		reveal(main, "第一次没发出去").findViewById(R.id.faq_mian_child_try_send).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("501", Faq.find("第一次没发出去").get("topicID").getAsString());
		// The retried draft's local row changes to `submitStatus` 1 asynchronously, after the
		// success toast.
		AppDriver.until(() -> AppDriver.count("select * from faq_question where questionContent = '第一次没发出去' and submitStatus = 1") == 1);
		reveal(main, "第二次也没发出去").findViewById(R.id.faq_mian_child_delete).performClick();
		// Deleting removes the failed follow-up from the list, and the backend never received it.
		AppDriver.until(() -> AppDriver.find(root, "第二次也没发出去") == null);
		assertNull(Faq.find("第二次也没发出去"));
	}

	@Test
	public void pullingMyQuestionsDownFetchesNewAnswers() throws Exception {
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "那X线表现呢?") != null);
		// The answer is added on the backend after the list has loaded, so only a refresh can show
		// it.
		Faq.answer(502, "可见大片均匀致密影.");
		View pull = main.findViewById(R.id.refresh_view);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The move drags 400 px down from the first touch, which starts the pull-to-refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
		AppDriver.until(() -> AppDriver.find(root, "可见大片均匀致密影.") != null);
	}

	@Test
	public void aCategoryWithChaptersAsksForChapterPageAndQuestionNumber() throws Exception {
		FaqAskPortraitActivity ask = AppDriver.open(new Intent(app, FaqAskPortraitActivity.class)
				.putExtra("type", FaqQuestionType.NOMAL));
		ask.findViewById(R.id.faq_ask_course).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ask.findViewById(R.id.faq_ask_category).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Category item 0 needs a chapter, page and number, so their fields only appear once it is
		// picked.
		AppDriver.until(() -> ask.findViewById(R.id.et_chapter_ll).getVisibility() == View.VISIBLE);
		ask.findViewById(R.id.bt_select_chapter).performClick();
		ListView chapters = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.chapter_list);
		// The chapter list is inside a popup window and is reached through the application's
		// shadow.
		shadowOf(chapters).performItemClick(1);
		assertEquals("第二章 循环系统", ((EditText) ask.findViewById(R.id.et_chapter)).getText().toString());
		((EditText) ask.findViewById(R.id.et_page)).setText("12");
		((EditText) ask.findViewById(R.id.et_number)).setText("q9");
		// The question number is checked against the backend, and q9 is rejected.
		ask.findViewById(R.id.bt_next).performClick();
		AppDriver.until(() -> "题号不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) ask.findViewById(R.id.et_number)).setText("q2");
		ask.findViewById(R.id.bt_next).performClick();
		AppDriver.until(() -> "题号正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("第12页第二题的答案对吗?");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject saved = Faq.find("第12页第二题的答案对吗?");
		assertEquals("第二章 循环系统", saved.get("chapterNum").getAsString());
		assertEquals("12", saved.get("pageNum").getAsString());
		assertEquals("q2", saved.get("questionNum").getAsString());
	}

	@Test
	public void anEmptyQuestionIsNotSent() throws Exception {
		FaqAskPortraitActivity ask = AppDriver.open(new Intent(app, FaqAskPortraitActivity.class)
				.putExtra("type", FaqQuestionType.NOMAL));
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("   ");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!ask.isFinishing());
	}

	@Test
	public void unsentQuestionsAreKeptAsDraftsToDeleteOrReopenAndSend() throws Exception {
		for (String text : new String[] { "草稿里的问题", "不要的草稿" }) {
			FaqAskPortraitActivity ask = AppDriver.open(new Intent(app, FaqAskPortraitActivity.class)
					.putExtra("type", FaqQuestionType.NOMAL));
			((EditText) ask.findViewById(R.id.faq_ask_content)).setText(text);
			ask.findViewById(R.id.faq_ask_back).performClick();
			// The back dialog's save-draft choice stores the text locally and closes the ask
			// screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.faq_save_draft).performClick();
			assertTrue(ask.isFinishing());
			// drafts are keyed by their time to the second
			Thread.sleep(1100);
		}
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		main.findViewById(R.id.faq_main_drafts).performClick();
		View root = main.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "不要的草稿") != null);
		ListView drafts = (ListView) main.findViewById(R.id.faq_draft_list);
		View unwanted = AppDriver.row(AppDriver.find(root, "不要的草稿"));
		// The row is selected through the list's item click before the delete button removes the
		// selected draft.
		drafts.performItemClick(unwanted, drafts.getPositionForView(unwanted), 0);
		main.findViewById(R.id.faq_draft_delete).performClick();
		AppDriver.until(() -> AppDriver.find(root, "不要的草稿") == null);
		// A long click reopens the draft in the ask screen with its text filled in.
		AppDriver.row(AppDriver.find(root, "草稿里的问题")).performLongClick();
		FaqAskPortraitActivity ask = AppDriver.next(main);
		assertEquals("草稿里的问题", ((EditText) ask.findViewById(R.id.faq_ask_content)).getText().toString());
		ask.findViewById(R.id.faq_ask_course).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ask.findViewById(R.id.faq_ask_category).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("73", Faq.find("草稿里的问题").get("categoryID").getAsString());
		// Sending the reopened draft leaves no row with `submitStatus` 2, the status the failed
		// sends above are kept under.
		assertEquals(0, AppDriver.count("select * from faq_question where submitStatus = 2"));
	}

	@Test
	public void anExamItemListsEveryonesQuestionsOnItAndTakesANewOne() throws Exception {
		// Opens the questions on exam item 9001 of course 3001.
		Activity topic = AppDriver.open(new Intent(app, FaqTopicActivity.class).putExtra("siteCourseID", "3001")
				.putExtra("QNo", "9001").putExtra("QNoName", "心力衰竭最常见的诱因是").putExtra("QNoPaperName", "")
				.putExtra("type", 99));
		View root = topic.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "心律失常算不算诱因?") != null);
		assertNotNull(AppDriver.find(root, "这道题为什么选B?"));
		// Only questions on item 9001 are listed, whoever asked them.
		assertNull(AppDriver.find(root, "大叶性肺炎和小叶性肺炎怎么区分?"));
		topic.findViewById(R.id.faq_topic_ask).performClick();
		FaqAskPortraitActivity ask = AppDriver.next(topic);
		((EditText) ask.findViewById(R.id.faq_ask_content)).setText("肺水肿算不算诱因?");
		ask.findViewById(R.id.faq_ask_submit).performClick();
		AppDriver.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject saved = Faq.find("肺水肿算不算诱因?");
		assertEquals("9001", saved.get("questionID").getAsString());
		// The new question is tied to item 9001 and sent with `faqFlag` "0".
		assertEquals("0", saved.get("faqFlag").getAsString());
	}

	@Test
	public void essenceListsTheSubjectsEssentialTopicsAndOpensTheirDetails() throws Exception {
		EssenceActivity essence = AppDriver.open(new Intent(app, EssenceActivity.class));
		View root = essence.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "心律失常算不算诱因?") != null);
		assertNotNull(AppDriver.find(root, "那X线表现呢?"));
		assertNull(AppDriver.find(root, "这道题为什么选B?"));
		// The essence list offers no follow-up button.
		assertNull(AppDriver.find(root, "继续提问"));
		View row = AppDriver.row(AppDriver.find(root, "心律失常算不算诱因?"));
		ExpandableListView list = (ExpandableListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent details = shadowOf(essence).getNextStartedActivity();
		assertEquals(FaqDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen is opened with `isessence` set to true.
		assertTrue(details.getBooleanExtra("isessence", false));
	}

	@Test
	public void dailyQuestionCountsDownTakesTheRightAnswerAndPaysGold() throws Exception {
		DayTestActivity day = AppDriver.open(new Intent(app, DayTestActivity.class));
		TextView answer = (TextView) day.findViewById(R.id.tv_right_answer);
		AppDriver.until(() -> answer.getText().length() > 0);
		AppDriver.idle(3000);
		// After 3000 ms the countdown reads 01:57, so it started at 02:00 and counts down once per
		// second.
		assertEquals("01:57", ((TextView) day.findViewById(R.id.tv_cal_time)).getText().toString());
		assertEquals("本题已被回答0次,正确率0%", ((TextView) day.findViewById(R.id.tv_ques_census)).getText().toString());
		ListView options = (ListView) day.findViewById(R.id.lv_ques_body);
		// The first and the last positions are skipped, so only the option rows are visited. An
		// option is tapped when its first character occurs in the right answer.
		for (int i = 1; i < options.getCount() - 1; i++) {
			View row = options.getChildAt(i);
			String text = ((TextView) row.findViewById(R.id.valueTextView)).getText().toString();
			if (answer.getText().toString().contains(text.substring(0, 1))) {
				options.performItemClick(row, i, i);
			}
		}
		day.findViewById(R.id.tv_submit).performClick();
		AppDriver.until(() -> day.findViewById(R.id.tv_answered).getVisibility() == View.VISIBLE);
		assertEquals("回答正确", ((TextView) day.findViewById(R.id.tv_isright)).getText().toString());
		assertEquals(View.VISIBLE, day.findViewById(R.id.gifView).getVisibility());
		day.findViewById(R.id.tv_nextday).performClick();
		// The next-day button is refused for today's question.
		assertEquals("时间还没到哦", ShadowToast.getTextOfLatestToast());
		day.findViewById(R.id.tv_lastday).performClick();
		String yesterday = java.time.LocalDate.now().minusDays(1).toString();
		AppDriver.until(() -> AppDriver.find(day.getWindow().getDecorView(), "每日一题 " + yesterday) != null);
		// Yesterday's question can still be submitted, as its submit button shows again.
		assertEquals(View.VISIBLE, day.findViewById(R.id.tv_submit).getVisibility());
		day.findViewById(R.id.iv_currentday).performClick();
		Intent calendar = shadowOf(day).getNextStartedActivity();
		assertEquals("3001", calendar.getStringExtra("subjectid"));
		CalendarActivity cal = AppDriver.open(calendar);
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// A calendar cell's text is the day of the month, a line break and a mark for the day's
		// answer.
		AppDriver.until(() -> AppDriver.find(cal.getWindow().getDecorView(), today + "\n对") != null);
		AppDriver.find(cal.getWindow().getDecorView(), today + "\n对").performClick();
		assertEquals(java.time.LocalDate.now().toString(), shadowOf(cal).getResultIntent().getStringExtra("date"));
	}

	/** Scrolls my questions until the row showing the text is on screen, and returns that row. */
	private static View reveal(FaqMainActivity main, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.content_view);
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			AppDriver.settle(50);
			TextView found = AppDriver.find(list, text);
			if (found != null) {
				return AppDriver.row(found);
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void essenceSubjectGridSwitchesToASubjectWithoutEssence() throws Exception {
		// A second course, 3002, is added with its subject, so the essence grid lists two
		// subjects.
		DatabaseUtil.getInstance().execSQL("insert into course_user_course(uid, courseId, boardid, enddate) values(?, ?, ?, ?)",
				new String[] { "1001", "3002", "3002", "2099-12-31 00:00:00" });
		DatabaseUtil.getInstance().execSQL("insert into SUBJECT(cid, name) values(?, ?)", new String[] { "3002", "外科学" });
		EssenceActivity essence = AppDriver.open(new Intent(app, EssenceActivity.class));
		View root = essence.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "心律失常算不算诱因?") != null);
		assertNotNull(AppDriver.find(root, "外科学"));
		essence.findViewById(R.id.iv_edit_cate).performClick();
		View grid = shadowOf(app).getLatestPopupWindow().getContentView();
		GridView subjects = (GridView) grid.findViewById(R.id.gv_title_container);
		assertEquals("外科学", subjects.getAdapter().getItem(1));
		shadowOf(subjects).performItemClick(1);
		// The idle lets the popup close before its state is checked.
		AppDriver.idle(600);
		assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
		// Subject 3002 has no essence, so the empty-state label is shown.
		AppDriver.until(() -> AppDriver.find(root, "本课程无答疑精华") != null);
	}

	@Test
	public void anotherUsersQuestionShowsNoBadgeUnlessItIsEssence() throws Exception {
		Question floor = new Question();
		// The floor comes from user 1002, not the logged-in 1001, and it is not essence.
		floor.setUid("1002");
		floor.setEssential("0");
		floor.setContent("心衰和肾衰怎么鉴别?");
		QuestionParent topic = new QuestionParent();
		topic.setQuestions(List.of(floor));
		FaqDetailsActivity details = AppDriver.open(new Intent(app, FaqDetailsActivity.class).putExtra("question", topic));
		AppDriver.until(() -> AppDriver.find(details.getWindow().getDecorView(), "心衰和肾衰怎么鉴别?") != null);
		assertEquals(View.GONE, details.findViewById(R.id.faq_mian_into_essence).getVisibility());
	}

	@Test
	public void pullingTheEssenceOfASubjectWithoutAnyEndsTheRefresh() throws Exception {
		// The user's only course becomes 3002, which has no essence, so the page opens on the
		// empty label.
		DatabaseUtil.getInstance().execSQL("update course_user_course set courseId = ?, boardid = ? where uid = ?",
				new String[] { "3002", "3002", "1001" });
		DatabaseUtil.getInstance().execSQL("insert into SUBJECT(cid, name) values(?, ?)", new String[] { "3002", "外科学" });
		EssenceActivity essence = AppDriver.open(new Intent(app, EssenceActivity.class));
		View root = essence.getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(root, "本课程无答疑精华") != null);
		View pull = essence.findViewById(R.id.refresh_view);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
		// The refresh label shows right after the pull; the test then waits for it to go even
		// though no topics come back.
		assertNotNull(AppDriver.find(root, "正在刷新..."));
		AppDriver.until(() -> AppDriver.find(root, "正在刷新...") == null);
	}

	@Test
	public void anAnswerWithALineBreakAfterAnUnquotedPictureShowsThePicture() throws Exception {
		// The `src` value has no quotes and a line break follows the tag; the picture must still
		// be found.
		Faq.answer(502, "看这张片子<img src=" + Backend.config().getProperty("faqapi") + "/media/p503.bmp><br/>");
		FaqMainActivity main = AppDriver.open(new Intent(app, FaqMainActivity.class));
		AppDriver.until(() -> AppDriver.find(main.getWindow().getDecorView(), "那X线表现呢?") != null);
		((View) AppDriver.find(main.getWindow().getDecorView(), "针对课程的提问").getParent().getParent()).performClick();
		View page = AppDriver.next(main).getWindow().getDecorView();
		AppDriver.until(() -> AppDriver.find(page, "看这张片子") != null);
		View picture = AppDriver.row(AppDriver.find(page, "看这张片子")).findViewById(R.id.faq_mian_into_answer_image_LL);
		AppDriver.until(picture::hasOnClickListeners);
	}

	@Test
	public void aSlowDragMovesThePictureWithoutClosingTheViewer() throws Exception {
		Activity touch = AppDriver.open(new Intent(app, TouchActivity.class));
		View image = touch.findViewById(android.R.id.content);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves of 4 px each, from x 14 to 50, with the event time rising with x, keep the
		// viewer open as a drag rather than a tap.
		for (int x = 14; x <= 50; x += 4) {
			image.dispatchTouchEvent(MotionEvent.obtain(0, x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		image.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, 10, 0));
		assertTrue(!touch.isFinishing());
	}
}
