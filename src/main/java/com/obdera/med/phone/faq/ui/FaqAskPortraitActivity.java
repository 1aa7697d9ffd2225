/*
 * Screen for writing and sending one question in a mode picked by the int "type" extra: normal,
 * follow-up on a topic, reopened draft or exam question. onCreate wires the ask, chapter, photo
 * and voice helpers and prefills the shared question object for the mode. Course and category
 * pickers then fill its ids; categories arrive on the main-thread handler after each refresh
 * request. submit checks the input, fills text, time and user, builds an optional ChapterInput and
 * hands all of it to FaqDataController.uploadData, whose outcome returns to the handler as
 * QuestionSubmitTask.SUCCESS or FAILED.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Category;
import com.obdera.med.phone.faq.entity.ChapterInput;
import com.obdera.med.phone.faq.entity.Course;
import com.obdera.med.phone.faq.entity.FaqChapterInfo;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.CourseService;
import com.obdera.med.phone.faq.service.QuestionService;
import com.obdera.med.phone.faq.task.GetMyCourseRequest;
import com.obdera.med.phone.faq.task.GetQuestionCategoryRequest;
import com.obdera.med.phone.faq.task.QuestionSubmitTask;
import com.obdera.med.phone.faq.ui.widget.FaqAskPortraitView;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqQuestionType;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.faq.ui.widget.SelectChapterView;
import com.obdera.med.phone.faq.ui.widget.TakePhotoController;
import com.obdera.med.phone.faq.ui.widget.TakeVoiceController;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.faq.util.PersonKeyUtil;
import com.obdera.med.phone.faq.view.SelectChapterPopWindow;

import java.util.Date;
import java.util.List;

/**
 * 提问/追问: 文字, 一张照片(拍照或相册), 一段语音(按住录音2-60秒), 选课程和分类(有章节时填章节、页码、
 * 题号). 提交时先传图片, 再传语音, 再发问题; 发送失败的追问存入草稿箱, 返回时可把未发的问题存为草稿.
 */
public class FaqAskPortraitActivity extends Activity implements View.OnClickListener {
	// 当前提问类型, 取FaqQuestionType的值
	public static int TYPE;

	private FaqAskPortraitView askView;
	private SelectChapterView chapterView;
	private TakePhotoController photo;
	private TakeVoiceController voice;
	private FaqDataController controller;
	/**
	 * The single object every path fills and submits; draft mode swaps it for the draft passed in.
	 */
	private Question question = new Question();
	/**
	 * Kept so the index picked in the course dialog maps back to the course at that position.
	 */
	private List<Course> courses;
	private List<Category> categories;
	/**
	 * The last category picked; chapter loading and the question-number check both use it.
	 */
	private Category category;
	/**
	 * Non-null only when the chosen category has a non-empty chapter list, which makes submit send
	 * the typed chapter, page and question numbers.
	 */
	private FaqChapterInfo chapterInfo;
	/**
	 * Passed to uploadData as is; only exam mode changes it, to "2".
	 */
	private String code = "1";

	/**
	 * Bound to the main looper so the dialogs, toasts and finish calls below run on the UI thread
	 * whichever thread posts the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FaqDataController.CATEGORY_SUCCESS:
				// The sender must put a List<Category> in obj; the cast is unchecked.
				categories = (List<Category>) msg.obj;
				chooseCategory();
				break;
			case FaqDataController.CATEGORY_FAIL:
				MyToast.showAtCenter(FaqAskPortraitActivity.this, "该课程没有提问分类");
				break;
			case QuestionSubmitTask.SUCCESS:
				DialogHelper.destroyLoading(FaqAskPortraitActivity.this);
				MyToast.showAtCenter(FaqAskPortraitActivity.this, "提交成功");
				finish();
				break;
			case QuestionSubmitTask.FAILED:
				DialogHelper.destroyLoading(FaqAskPortraitActivity.this);
				// Shows the failure text from obj when one is sent, otherwise a generic message;
				// the screen closes either way.
				MyToast.showAtCenter(FaqAskPortraitActivity.this, msg.obj == null ? "提交失败" : msg.obj.toString());
				finish();
				break;
			}
		}
	};

	/** 对一个主题继续提问 */
	public static void continueAsk(Activity from, QuestionParent topic) {
		// The topic goes in as a Serializable extra, so its questions list and answer are
		// serialized with it.
		Intent intent = new Intent(from, FaqAskPortraitActivity.class);
		intent.putExtra("type", FaqQuestionType.CONTUIN);
		intent.putExtra("question", topic);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_ask_activity);
		// Kept in a static field, so it holds the mode of the most recently created ask screen; a
		// missing extra means normal mode.
		TYPE = getIntent().getIntExtra("type", FaqQuestionType.NOMAL);
		controller = new FaqDataController(this);
		askView = new FaqAskPortraitView(this);
		((ViewGroup) findViewById(R.id.faq_ask_body)).addView(askView.getView());
		chapterView = new SelectChapterView(this);
		((ViewGroup) findViewById(R.id.faq_ask_chapter)).addView(chapterView.getView());
		// Both controllers get askView so they can show the photo or voice they produce on it.
		photo = new TakePhotoController(this, askView);
		voice = new TakeVoiceController(this, askView);
		askView.setOnClickListener();
		chapterView.setOnClickListener();
		askView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.faq_ask_photo) {
					photo.showDeleteDialog(question);
				} else if (v.getId() == R.id.faq_ask_voice) {
					voice.showDeleteDialog(question);
				}
				return true;
			}
		});
		askView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts recording and lifting or cancelling stops it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					voice.startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					voice.stopRecord();
					// The recording path is stored only if the voice container became visible,
					// meaning the voice controller kept the recording.
					if (((View) askView.getVoice().getParent()).getVisibility() == View.VISIBLE) {
						question.setAmrPath(voice.getAmrPath());
					}
				}
				// Returning false lets the view's own click and long-click handling run as well.
				return false;
			}
		});
		photo.setWatchOrDelete(new TakePhotoController.WatchOrDelete() {
			@Override
			public void watchOrDelete(View view) {
				// The first item opens the full-size image; any other item asks to delete the
				// photo.
				if (view.getId() == R.id.item_one) {
					Intent intent = new Intent(FaqAskPortraitActivity.this, TouchActivity.class);
					intent.putExtra("path", question.getImagePath());
					startActivity(intent);
				} else {
					photo.showDeleteDialog(question);
				}
			}
		});
		photo.setTakePhotoSave(new TakePhotoController.TakePhotoSave() {
			@Override
			public void save() {
				fill(askView.getEditTextContent());
				// Saved as a draft: isSubmit "2" and floor "0", stored through QuestionService
				// with "3" as given.
				question.setIsSubmit("2");
				question.setFloorNumber("0");
				QuestionService.insertQuestionMap(null, question, "3");
				finish();
			}

			@Override
			public void cancel() {
				finish();
			}
		});
		// Voice stays hidden until supportVoice hears that the course allows it.
		askView.setVoiceButtonGone();
		findViewById(R.id.faq_ask_back).setOnClickListener(this);
		findViewById(R.id.faq_ask_submit).setOnClickListener(this);
		findViewById(R.id.faq_ask_course).setOnClickListener(this);
		findViewById(R.id.faq_ask_category).setOnClickListener(this);
		Intent intent = getIntent();
		if (TYPE == FaqQuestionType.CONTUIN) {
			QuestionParent topic = (QuestionParent) intent.getSerializableExtra("question");
			question.setCourseID(topic.getCourseID());
			question.setCategoryID(topic.getCategoryID());
			question.setMajorID(topic.getMajorID());
			question.setTopicId(topic.getTopicId());
			question.setqNo(topic.getqNo());
			question.setqNoName(topic.getqNoName());
			question.setFaqType(topic.getFaqType());
			// Next floor number, e.g. a topic holding 3 questions gives "4".
			question.setFloorNumber(String.valueOf(topic.getQuestions().size() + 1));
			question.setBoardName(topic.getBoardName());
			askView.setFaqaskTitleName("继续提问");
		} else if (TYPE == FaqQuestionType.DRAFT) {
			Question draft = (Question) intent.getSerializableExtra("question");
			// The draft replaces the whole question, so its local _id, time and ids carry into the
			// submit.
			question = draft;
			askView.setEditTextContent(draft.getContent());
			photo.showDraftPicture(draft);
			voice.showDraftAmr(draft);
			if (draft.getCourseID() != null) {
				((TextView) findViewById(R.id.faq_ask_course)).setText(CourseService.getCourseName(draft.getCourseID()));
			}
		} else if (TYPE == FaqQuestionType.EXAM) {
			// 针对试题的提问
			code = "2";
			question.setCourseID(intent.getStringExtra("siteCourseID"));
			question.setqNo(intent.getStringExtra("QNo"));
			question.setqNoName(intent.getStringExtra("QNoName"));
			question.setFaqType("0");
			// 试题提问归入站点的试题分类(讲义提问是"100")
			question.setCategoryID(String.valueOf(PersonKeyUtil.getCategoryID("200")));
			askView.setFaqaskTitleName(intent.getStringExtra("QNoName"));
		}
		// 普通提问和草稿要选课程和分类(草稿带着已选的)
		boolean select = TYPE == FaqQuestionType.NOMAL || TYPE == FaqQuestionType.DRAFT;
		// Follow-up and exam modes already carry course and category, so their pickers are hidden.
		findViewById(R.id.faq_ask_select).setVisibility(select ? View.VISIBLE : View.GONE);
		// The voice check needs a course, so it runs here only when the mode already supplied one.
		if (question.getCourseID() != null) {
			supportVoice(question.getCourseID());
		}
		// A separate controller fetches the free-question count; success appends it to the title
		// and failure leaves the title alone.
		FaqDataController free = new FaqDataController(this);
		free.setStringcallback(new FaqRequestInterface<String>() {
			@Override
			public void successCallBack(String count) {
				((TextView) findViewById(R.id.faq_ask_title)).append(" (剩余免费提问" + count + "次)");
			}

			@Override
			public void failCallBack() {
			}
		});
		free.getFaqFreeCount(PageExtra.getUid());
	}

	/**
	 * Builds a new controller per call; it can only show the voice button, so a caller switching
	 * courses must hide it first, as chooseCourse does.
	 */
	private void supportVoice(String boardID) {
		FaqDataController support = new FaqDataController(this);
		support.setStringcallback(new FaqRequestInterface<String>() {
			@Override
			public void successCallBack(String isVoice) {
				if ("1".equals(isVoice)) {
					askView.setVoiceButtonVisble();
				}
			}

			@Override
			public void failCallBack() {
			}
		});
		support.whetherSupportVoice(boardID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faq_ask_back:
			onBackPressed();
			break;
		case R.id.faq_ask_submit:
			submit();
			break;
		case R.id.faq_ask_course:
			loadCourses();
			break;
		case R.id.faq_ask_category:
			// Categories belong to a course, so one must be chosen first.
			if (question.getCourseID() == null) {
				MyToast.showAtCenter(this, "请先选择课程");
			} else {
				loadCategories();
			}
			break;
		case R.id.faq_ask_photo_button:
			photo.showPhotoNoDialog();
			break;
		case R.id.faq_ask_photo:
			photo.showPhotoHaveDialog();
			break;
		case R.id.faq_ask_voice:
			// Tapping the voice view toggles between stopping playback and playing the stored
			// recording.
			if (voice.isPlaying()) {
				voice.stopAmr();
				voice.stopAnimation();
			} else {
				voice.playMedia(question.getAmrPath());
			}
			break;
		case R.id.bt_select_chapter:
			// The chapter list pops up only after loadChapters found chapters; picking one writes
			// its name into the chapter field.
			if (chapterInfo != null && chapterInfo.getChapterInfolist() != null) {
				final SelectChapterPopWindow pop = new SelectChapterPopWindow(this, chapterInfo.getChapterInfolist(),
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								chapterView.setETchapteText(chapterInfo.getChapterInfolist().get(position).getChapterName());
							}
						});
				pop.showAsDropDown(chapterView.getEtChapterLl());
			}
			break;
		case R.id.bt_next:
			// Checks the typed question number against the chosen category; a result of "1" means
			// it exists.
			FaqDataController check = new FaqDataController(this);
			check.setStringcallback(new FaqRequestInterface<String>() {
				@Override
				public void successCallBack(String result) {
					MyToast.showAtCenter(FaqAskPortraitActivity.this, "1".equals(result) ? "题号正确" : "题号不存在");
				}

				@Override
				public void failCallBack() {
					MyToast.showAtCenter(FaqAskPortraitActivity.this, "校验失败, 请检查网络");
				}
			});
			check.faqCheckNumber(chapterView.getQuestionrNumber(), category);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Unsent text outside draft mode triggers the save prompt, whose answers run the save and
		// cancel callbacks set in onCreate; otherwise the screen just closes.
		if (askView.getEditTextContent().length() > 0 && TYPE != FaqQuestionType.DRAFT) {
			photo.showSaveQuestion();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera or gallery results are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TakePhotoController.SELECT_PIC_BY_TACK_PHOTO) {
			// The camera writes to the URI the photo controller chose beforehand, so no data
			// Intent is read.
			photo.showPicture(photo.getphotoUri(), question);
		} else if (requestCode == TakePhotoController.SELECT_PIC_BY_PICK_PHOTO && data != null) {
			photo.showPicture(data.getData(), question);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback and frees the photo controller before the activity is torn down.
		voice.stopAmr();
		photo.release();
		super.onDestroy();
	}

	private void loadCourses() {
		// Success and failure both end in chooseCourse, which reads the course list from
		// CourseService rather than from the response, so a failed refresh still offers whatever
		// that service returns.
		String url = new FaqApiUtil().FaqCourseApi(PageExtra.getUid());
		BaseApplication.getInstance().addToRequestQueue(new GetMyCourseRequest(url, new Response.Listener<List<Course>>() {
			@Override
			public void onResponse(List<Course> response) {
				chooseCourse();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				chooseCourse();
			}
		}, this));
	}

	private void chooseCourse() {
		courses = CourseService.getCourse(PageExtra.getUid());
		// The service result must be non-null here; an empty list only shows a toast.
		if (courses.isEmpty()) {
			MyToast.showAtCenter(this, "没有可以提问的课程");
			return;
		}
		String[] names = new String[courses.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = courses.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("选择课程").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes courses directly because names was built in the same order.
				Course course = courses.get(which);
				question.setCourseID(String.valueOf(course.getId()));
				question.setMajorID(CourseService.getMajorID(question.getCourseID()));
				question.setBoardName(course.getName());
				question.setFaqType("1");
				// A new course clears the category id and its label, forcing a fresh category pick
				// before submit passes its check.
				question.setCategoryID(null);
				((TextView) findViewById(R.id.faq_ask_course)).setText(course.getName());
				((TextView) findViewById(R.id.faq_ask_category)).setText("选择分类");
				// Voice is hidden and re-checked for the new course, so a course without voice
				// support does not keep the button.
				askView.setVoiceButtonGone();
				supportVoice(question.getCourseID());
			}
		}).show();
	}

	private void loadCategories() {
		// Either outcome of the network request ends in controller.localCategory, which reports to
		// the handler as CATEGORY_SUCCESS or CATEGORY_FAIL; only success reaches chooseCategory.
		String url = new FaqApiUtil().faqCategoryApi(question.getCourseID());
		Response.ErrorListener fail = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				controller.localCategory(handler, question.getCourseID());
			}
		};
		BaseApplication.getInstance().addToRequestQueue(new GetQuestionCategoryRequest(url,
				new Response.Listener<List<Category>>() {
					@Override
					public void onResponse(List<Category> response) {
						controller.localCategory(handler, question.getCourseID());
					}
				}, fail, this));
	}

	private void chooseCategory() {
		// Uses the list stored by the handler just before this call.
		String[] names = new String[categories.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = categories.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("选择分类").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				category = categories.get(which);
				question.setCategoryID(String.valueOf(category.getId()));
				((TextView) findViewById(R.id.faq_ask_category)).setText(category.getName());
				// Each category pick reloads its chapters.
				loadChapters();
			}
		}).show();
	}

	private void loadChapters() {
		// Cleared first so a category without chapters does not keep the previous category's list.
		chapterInfo = null;
		FaqDataController chapters = new FaqDataController(this);
		chapters.setFaqChapterInfo(new FaqRequestInterface<FaqChapterInfo>() {
			@Override
			public void successCallBack(FaqChapterInfo info) {
				// An empty or missing list leaves chapterInfo null, so submit sends no chapter
				// numbers.
				if (info.getChapterInfolist() != null && !info.getChapterInfolist().isEmpty()) {
					chapterInfo = info;
					chapterView.setChapterNumberVisible();
					chapterView.setPageNumberVisible();
					chapterView.setQuestionrNumberVisible();
				}
			}

			@Override
			public void failCallBack() {
			}
		});
		chapters.faqChapter(category);
	}

	/** 填入问题内容、时间(草稿保留原时间, 发出后按它删草稿)和用户 */
	private void fill(String content) {
		question.setContent(content);
		// Text under 20 characters becomes the whole title; longer text is cut to its first 19,
		// e.g. 20 or 25 characters both give 19.
		question.setTitle(content.length() < 20 ? content : content.substring(0, 19));
		// Only a new question gets the current time; a draft keeps the time it had.
		if (question.getTime() == null) {
			question.setTime(DateUtil.getString(new Date()));
		}
		question.setUid(PageExtra.getUid());
	}

	private void submit() {
		String content = askView.getEditTextContent();
		if (content.length() == 0) {
			MyToast.showAtCenter(this, "请输入问题内容");
			return;
		}
		// Normal and draft questions need both ids from the pickers; follow-up and exam questions
		// got theirs in onCreate.
		if ((TYPE == FaqQuestionType.NOMAL || TYPE == FaqQuestionType.DRAFT)
				&& (question.getCourseID() == null || question.getCategoryID() == null)) {
			MyToast.showAtCenter(this, "请选择课程和分类");
			return;
		}
		// Filled only after validation, so a rejected submit leaves the question unchanged.
		fill(content);
		ChapterInput chapterInput = null;
		if (TYPE == FaqQuestionType.EXAM) {
			chapterInput = new ChapterInput();
			// Exam questions send the question number with an empty chapter and no page.
			chapterInput.setQuestionNum(question.getqNo());
			chapterInput.setChapterNum("");
		} else if (chapterInfo != null) {
			chapterInput = new ChapterInput();
			chapterInput.setChapterNum(chapterView.getChapterNumber());
			chapterInput.setPageNum(chapterView.getPageNumber());
			chapterInput.setQuestionNum(chapterView.getQuestionrNumber());
		}
		DialogHelper.showLoading(this, "正在提交...");
		// The loading dialog stays up until the handler gets SUCCESS or FAILED.
		controller.uploadData(handler, question, null, code, chapterInput, TYPE);
	}
}
