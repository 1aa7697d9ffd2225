/*
 * Runs one exam paper session, from loading its questions to handing the results to the result
 * screen. A background thread reads the question ids for the mode in cmd from the local database,
 * and resultHandler then builds a ViewPager of question pages, after restoring any saved answers.
 * Answers live in optionSelectAnswerMap and shortAnswerMap, both keyed by question id. Pausing
 * serialises them, together with the page index and the elapsed seconds, to a state file that the
 * next start reads once and then removes. Submitting goes through PaperSubmitter when the paper
 * type is above 0; otherwise a worker thread scores locally, writes the rows through ExamService
 * and posts MSG_SUBMITTED to open the result screen.
 */
package com.obdera.med.phone.exam.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.extra.LoginDataController;
import com.obdera.med.phone.app.helper.FaqPromptDialog;
import com.obdera.med.phone.app.helper.PaperSubmitter;
import com.obdera.med.phone.app.ui.ModelApplication;
import com.obdera.med.phone.exam.adapter.QuestionPagerAdapter;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.task.PaperQuestionRequest;
import com.obdera.med.phone.exam.util.ExamJsonUtil;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.faq.ui.FaqTopicActivity;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper class below is static and holds the activity in a field. Threads, handlers and
 * Volley listeners therefore read and write its state through that one reference.
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class ExamActivity extends BaseActivity implements View.OnClickListener {

	private LoadingLayout loadingLayout;
	ViewPager viewPager;
	TextView titleTextView;
	TextView partNameTextView;
	TextView countTextView;
	TextView submitButton;
	TextView favoriteButton;
	private TextView askButton;
	private TextView showAnswerButton;
	private TextView calcButton;
	/**
	 * Set by PaperLoadThread from the "paperScoreID" extra, falling back to the paper's own score
	 * id. In mode 1 it keys the record lookups, and it is always forwarded to the answer card.
	 */
	int paperScoreId;
	/**
	 * Ordered ids shown by the pager. A page position, currentIndex and an index into this list
	 * all mean the same question.
	 */
	ArrayList<String> questionIds;
	public Center center;
	public Paper paper;
	/**
	 * Per-question results of a finished record. They are filled from the database in mode 1, or
	 * from the record response when flag is "record".
	 */
	public ArrayList<QuestionResult> questionResults;
	/**
	 * Maps a question id to its QuestionArray; showPageState reads the part name from it. An id
	 * with no entry shows an empty part name.
	 */
	HashMap<String, QuestionArray> questionMap;
	/**
	 * Mode from the intent: 0 all questions, 1 a finished record (read-only), 2 undone, 3
	 * mistakes, 4 favourites. The same value is sent to resultHandler as the message code, so any
	 * value other than 8, 9 or 100 ends in showQuestions.
	 */
	public int cmd;
	String currentQuestionId;
	int currentIndex;
	/**
	 * True between onResume and onPause; ElapsedTimeRunnable adds seconds only while it is true.
	 */
	boolean resumed;
	public boolean started;
	/** 做题中 (不是查看记录): 题页隐藏答案, 可以作答 */
	public boolean isExaming;
	/**
	 * When it is "record", startExam shows the questions only if the done ids and results are
	 * already loaded; otherwise it fetches them from the network.
	 */
	String flag;
	/**
	 * Read only in mode 0. A value of "1" resets the time and the page to the first question after
	 * the restore; any other non-null value keeps the restored page.
	 */
	private String reDo;
	/**
	 * For each question id, the indexes of the chosen options. A question counts as answered only
	 * when its list is non-empty (see answerOf).
	 */
	public HashMap<String, ArrayList<Integer>> optionSelectAnswerMap = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Typed answers keyed by question id. saveShortAnswer removes the entry for blank text, so
	 * blank text never counts as answered.
	 */
	public HashMap<String, String> shortAnswerMap = new HashMap<String, String>();
	/**
	 * Score for each typed answer, used by local scoring; an id with no entry scores 0.
	 */
	public HashMap<String, Float> scoreMap = new HashMap<String, Float>();

	public ArrayList<String> doneQuestionIds;
	/**
	 * Page index whose answer panel is open, or -1 when none is open; the show-answer button
	 * toggles it.
	 */
	public int answerShownIndex=-1;
	QuestionPagerAdapter questionAdapter;
	public ProgressDialog progressDialog;
	ExamActivity self;

	/**
	 * Rows for wrong answers. SubmitPaperThread clears and refills the list on each local
	 * submission, and uploadErrors then sends it.
	 */
	List<Map<String, String>> errorList = new ArrayList<Map<String, String>>();
	private ExamParamBuilder paramBuilder;
	/**
	 * Lets showQuestions start the download of an empty paper only once; the second empty load
	 * gives up.
	 */
	private boolean firstNoQuestionCheck = true;
	/**
	 * The cmd value read back from the state file. In showQuestions, 0 makes the counter show the
	 * number of answered questions instead of "1".
	 */
	private int savedStatus;

	/**
	 * Whitelist of class names that may be deserialised from the state file. It must cover every
	 * class savePaperState writes, including Number, the superclass of Integer and Float. A
	 * missing class makes restorePaperState throw and skip the rest of the restore, including the
	 * file cleanup.
	 */
	private static final List<String> STATE_CLASSES = Arrays.asList(
			"java.lang.Number", "java.lang.Integer", "java.lang.Float",
			"java.util.Date", "java.util.HashMap", "java.util.ArrayList");

	/**
	 * Any class name outside STATE_CLASSES fails with InvalidClassException before
	 * super.resolveClass loads it.
	 */
	private static ObjectInputStream openStateStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!STATE_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in exam state");
				}
				return super.resolveClass(desc);
			}
		};
	}
	

	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void setupWindow() {
		// Keeps the display on for as long as this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.exam_layout);
		// Replaces the UI thread's StrictMode policy with permitAll, but only on API levels above
		// 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Registering here lets the answer-card button find an open QuestionListActivity;
		// onDestroy removes the entry.
		ExamActivityStack.activities.add(this);
	}

	@Override
	protected void readIntentExtras() {
		// self serves as the context for dialogs, toasts and intents throughout.
		self = this;
		// paper and center must come with the intent; bindViews and most methods use them without
		// null checks.
		this.paper = (Paper) getIntent().getSerializableExtra("paper");
		this.center = (Center) getIntent().getSerializableExtra("center");
		this.cmd = getIntent().getIntExtra("cmd", 0);
		this.flag = getIntent().getStringExtra("flag");
		this.reDo = getIntent().getStringExtra("reDo");
		paramBuilder = new ExamParamBuilder(this);
	}

	@Override
	protected void bindViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		countTextView = (TextView) findViewById(R.id.countTextView);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		titleTextView.setText(paper.getPaperName());
		submitButton = (TextView) findViewById(R.id.rightButton);
		submitButton.setText("交卷");
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		// The submit button stays hidden until showQuestions shows it, which happens only in exam
		// modes.
		submitButton.setVisibility(View.INVISIBLE);
		favoriteButton = (TextView) findViewById(R.id.Button_favorite);
		askButton = (TextView) findViewById(R.id.Button_ask);
		showAnswerButton = (TextView) findViewById(R.id.showAnswerButton);
		calcButton = (TextView) findViewById(R.id.Button_calc);
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void bindListeners() {
		submitButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
		calcButton.setOnClickListener(this);
		showAnswerButton.setOnClickListener(this);
		View leftBtn = findViewById(R.id.leftButton);
		// Enlarges the back button's touch area through ViewUtil.
		ViewUtil.expandTouchArea(leftBtn, 20, 20, 80, 80);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView cardBtn = (TextView) findViewById(R.id.Button_card);
		cardBtn.setText("答题卡");
		cardBtn.setVisibility(View.VISIBLE);
		cardBtn.setOnClickListener(this);
		((ImageView) findViewById(R.id.helpExamImageView)).setOnClickListener(this);
		partNameTextView = (TextView) findViewById(R.id.recordPaperPartNameTextView);
		// Each page change updates currentIndex, currentQuestionId, the counter and the favourite
		// button.
		viewPager.setOnPageChangeListener(new QuestionPageChangeListener(this));
	}

	@Override
	protected void loadData() {
		// The database read runs off the UI thread; its results come back through runOnUiThread
		// and then startExam.
		new PaperLoadThread(this).start();
	}

	final void startExam() {
		if (flag != null && "record".equals(flag)) {
			// Both the done ids and the results must be non-empty to show a record directly.
			// Otherwise fetchPaperFromNet loads them, and its listener sends the same cmd message.
			if (doneQuestionIds != null && doneQuestionIds.size() != 0 && questionResults != null && questionResults.size() != 0) {
				resultHandler.sendEmptyMessage(this.cmd);
			} else {
				fetchPaperFromNet();
			}
		} else {
			// Non-record modes go straight to showQuestions through the handler message whose code
			// is cmd.
			resultHandler.sendEmptyMessage(this.cmd);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	/**
	 * A single network fetch of the paper's questions. A failure arrives as message 9 through
	 * QuestionDetailListener; a success arrives as message 8, which reloads from the database.
	 */
	final void loadPaperFromServer() {
		PaperDownloader loader = new PaperDownloader(this);
		loader.download(self);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		ExamActivityStack.activities.remove(this);
		super.onDestroy();
	}

	public void hideLoading() {
		loadingLayout.stopAnimation();
		loadingLayout.setVisibility(View.GONE);
	}

	public void updateCountText() {
		// Java adds left to right here: currentIndex 4 with 20 ids gives 4 + 1 = 5, then "5/20".
		countTextView.setText(currentIndex + 1 + "/" + questionIds.size());
	}

	/**
	 * Restores state, then builds the pager. If there are no questions, the activity finishes,
	 * except when it starts the one download of the paper's questions.
	 */
	@SuppressWarnings("static-access")
	final void showQuestions() {
		// The restore must come first, because it can overwrite currentIndex, both answer maps,
		// useTime and scoreMap.
		started = true;
		this.currentIndex = 0;
		if (questionIds != null && questionIds.size() > 0) {
			restorePaperState();

			ModelApplication app = (ModelApplication) getApplication();
			// Clears the application's exam cache before the new adapter is built.
			app.getExamCache().clear();

			// A restored index past the end of the list, for example 25 with 20 ids, falls back to
			// the first question.
			if (this.currentIndex >= questionIds.size()) {
				this.currentIndex = 0;
			}
			// With no answers the counter shows "1/N". With a saved cmd of 0 it shows the answered
			// count: 3 choice answers and 1 typed answer out of 20 give "4/20". Any other case
			// shows "1/N".
			if (optionSelectAnswerMap.size() + shortAnswerMap.size() == 0) {
				countTextView.setText("1/" + questionIds.size());
			} else if(savedStatus==0){
				countTextView.setText(optionSelectAnswerMap.size()+shortAnswerMap.size()+ "/" + questionIds.size());
			} else{
				countTextView.setText("1/" + questionIds.size());
			}

			// The first tick comes one second later; ElapsedTimeRunnable then reposts itself on
			// this handler.
			this.countdownHandler = new CountdownHandler(this);
			countdownHandler.postDelayed(timerRunnable, 1000L);
			currentQuestionId = questionIds.get(this.currentIndex);

			hideLoading();
			submitButton.setVisibility(isExaming ? View.VISIBLE : View.INVISIBLE);
			// The adapter gets resultHandler and the same id list, so its page positions line up
			// with questionIds.
			this.questionAdapter = new QuestionPagerAdapter(this.questionIds, self, this.questionMap, center.getSiteCourseId(), "" + this.paper.getPaperID(), this.resultHandler);
			viewPager.setAdapter(this.questionAdapter);
			// reDo only matters in mode 0. "1" discards the restored position and time; any other
			// value, or any other mode, jumps to currentIndex.
			if (cmd == 0 && reDo != null) {
				if (reDo.equals("1")) {
					useTime = 0;
					this.currentIndex = 0;
					currentQuestionId = questionIds.get(0);
					viewPager.setCurrentItem(0);
				}else{
					viewPager.setCurrentItem(this.currentIndex);
				}
			} else {
				viewPager.setCurrentItem(this.currentIndex);
			}

		} else {
			// Only modes 0 and 2 may download the questions. Without a network, or in the other
			// modes, a toast is shown and the screen closes.
			if (cmd == 0 || cmd == 2) {
				if (NetUtil.isNetworkAvailable(self)) {
					// The first empty result triggers one download attempt before giving up
					if (firstNoQuestionCheck) {
						loadPaperFromServer();
						firstNoQuestionCheck = false;
						// The screen stays open: the downloaded questions come back as message 8.
						return;
					} else {
						MyToast.show(self, R.string.exam_no_question);
					}
				} else {
					MyToast.show(self, R.string.global_no_internet);
				}
			} else {
				MyToast.show(self, "没有试题");
			}
			// Every empty-list path ends here, except the first download attempt, which returned
			// above.
			finish();
		}
	}

	/**
	 * Seconds spent answering. It is restored from the state file, reset by reDo "1", passed to
	 * the answer card and stored with the result.
	 */
	int useTime = 0;
	Handler countdownHandler;
	Runnable timerRunnable = new ElapsedTimeRunnable(this);
	Handler resultHandler = new AnswerResultHandler(this);
	/**
	 * Public so question pages can post message 1, which moves to the next page.
	 */
	public Handler dataHandler = new DataHandler(this);

	public void syncAnswers() {
		new SyncAnswersThread(this).start();
	}

	/**
	 * Loads the answers of a finished record. PaperResponseListener fills doneQuestionIds and
	 * questionResults and then resends cmd; an HTTP error or bad JSON shows a toast and closes the
	 * screen.
	 */
	private void fetchPaperFromNet() {
		if (NetUtil.isNetworkAvailable(context)) {
			String url = paramBuilder.getRecordUrl("" + paper.getPaperScoreId(), paper.getPaperViewID());
			StringRequest request = new StringRequest(url, new PaperResponseListener(this), new PaperErrorListener(this));
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			MyToast.show(context, "请连接网络");
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void requestQuestionDetails() {

		Map<String, String> parameters = new HashMap<String, String>();
		// Time is formatted to the second. The same string is both signed and sent as "time", so
		// the two must match.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String ltime = Preference.getInstance_2().readFirstLoginTime(PageExtra.getUid());
		String usID = PageExtra.getUid();
		String pkey = null;
		// The configured domain decides which configured key goes into pkey. pkey is the MD5 of
		// paperViewID, time, that key and uid, concatenated in this order.
		if ("@site-one.example".equals(BaseApplication.domain) || "@site-two.example".equals(BaseApplication.domain)) {
			pkey = MD5.getMD5(paper.getPaperViewID() + time + BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3") + usID);
		} else {
			pkey = MD5.getMD5(paper.getPaperViewID() + time + BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY4") + usID);
		}
		parameters.put("appkey", PhoneUtil.getAppKey(self));
		parameters.put("version", PhoneUtil.getVerName(self));
		parameters.put("pkey", pkey);
		parameters.put("time", time);
		parameters.put("ltime", ltime);
		parameters.put("paperViewID", paper.getPaperViewID());
		parameters.put("platformSource", "1");
		// StringUtil joins the exam API base, the endpoint and the parameters into one request
		// URL.
		String requestUrl = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"), parameters);

		// QuestionDetailListener handles the failure path by sending message 9;
		// PaperQuestionRequest also receives resultHandler.
		BaseApplication.getInstance().addToRequestQueue(new PaperQuestionRequest(this.resultHandler, self, requestUrl, new QuestionDetailListener(this)));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.helpExamImageView) {

		} else if (id == R.id.leftButton) {
			// A finished record (mode 1) closes at once; the exam modes ask first through
			// confirmExit.
			if (cmd != 1) {
				confirmExit();
			} else {
				finish();
			}
		} else if (id == R.id.Button_card) {
			// Ignored while the loading layout is visible, because the questions are not ready
			// yet.
			if (loadingLayout.isShown()) {
				return;
			}
			Intent intent = new Intent(self, QuestionListActivity.class);
			// In record mode, if a QuestionListActivity is already open, this screen just closes
			// and returns to it instead of opening another.
			if (cmd == 1) {
				for (Activity activity : ExamActivityStack.activities) {
					if (activity.getClass().equals(QuestionListActivity.class)) {
						finish();
						return;
					}
				}
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				intent.putExtra("questionResults", questionResults);
			} else {
				// In exam modes, the done ids are rebuilt from the keys of both answer maps on
				// every open, so the card sees the current answers.
				doneQuestionIds = new ArrayList<String>();
				Set<String> set1 = optionSelectAnswerMap.keySet();
				if(set1!=null){
					doneQuestionIds.addAll(set1);
				}
				Set<String> set2 = shortAnswerMap.keySet();
				if(set2!=null){
					doneQuestionIds.addAll(set2);
				}
				intent.putExtra("optionSelectAnswerMap", optionSelectAnswerMap);
				intent.putExtra("shortAnswerMap", shortAnswerMap);
				((ModelApplication) getApplicationContext()).setExamActivity(this);
			}
			intent.putExtra("paper", paper);
			intent.putExtra("center", center);
			intent.putExtra("siteCourseId", center.getSiteCourseId());
			intent.putExtra("paperViewId", paper.getPaperViewID());
			intent.putExtra("paperId", paper.getPaperID());
			intent.putExtra("paperScoreID", paperScoreId);
			intent.putStringArrayListExtra("questionIds", questionIds);
			intent.putStringArrayListExtra("doneQuestionIds", doneQuestionIds);
			intent.putExtra("cmd", cmd);
			
			intent.putExtra("paperName", paper.getPaperName());
			intent.putExtra("centerName", center.getCenterName());
			intent.putExtra("isFinished", false);
			intent.putExtra("useTime", useTime);
			// Request code 1. The card can return a "questionId", and onActivityResult then jumps
			// to that question.
			startActivityForResult(intent, 1);
		} else if (id == R.id.Button_favorite) {
			// Online, a favourite requires a bought course and goes through the server first.
			// Offline, the local row is written at once and a toast notes that network is needed.
			if (NetUtil.isNetworkAvailable(self)) {
				if (PageExtra.isBuy()) {
					toggleFavorite();
				} else {
					if (PageExtra.isLogin()) {
						MyToast.show(context, "请先购买课程");
					} else {
						FaqPromptDialog dialog = new FaqPromptDialog(self);
						dialog.show(self.getString(R.string.course_not_buy_course_faq_download_exam));
					}
				}

			} else {
				markFavorite("1");
				MyToast.show(self, R.string.local_fav_need_net);
			}
		} else if (id == R.id.showAnswerButton) {
			// Toggles the answer and resolve panels of the visible page; any exception is only
			// printed.
			try {
				if (questionAdapter != null && questionAdapter.getCurrentView() != null) {
					View answerLayout = questionAdapter.getCurrentView().findViewById(R.id.answerLayout);
					if (answerLayout.isShown()) {
						answerShownIndex = -1;
						answerLayout.setVisibility(View.GONE);
						questionAdapter.getCurrentView().findViewById(R.id.resolveLayout).setVisibility(View.GONE);
					} else {
						// Remembers which page has its answer open.
						answerShownIndex = currentIndex;
						answerLayout.setVisibility(View.VISIBLE);
						questionAdapter.getCurrentView().findViewById(R.id.resolveLayout).setVisibility(View.VISIBLE);
						ListView listView = (ListView) questionAdapter.getCurrentView().findViewById(R.id.question_opions_list);
						// Scrolls the options list toward its end so the newly shown answer comes
						// into view.
						listView.setSelection(listView.getBottom());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == R.id.Button_ask) {
			// Buyers open the FAQ at once. Logged-in non-buyers get a prompt dialog when the login
			// has expired, otherwise a dialog that runs openFaq only under its free-count rule.
			// Guests get a prompt.
			if (PageExtra.isBuy()) {
				openFaq();
			} else {
				if (PageExtra.isLogin()) {
					if (new LoginDataController(self).isExpire(PageExtra.getSubjectid(), PageExtra.getUid())) {
						FaqPromptDialog dialog = new FaqPromptDialog(self);
						dialog.show();
					} else {
						new FaqPromptDialog(self).showIfNoFreeCount(new Runnable() {
							@Override
							public void run() {
								openFaq();
							}
						});
					}
				} else {
					FaqPromptDialog dialog = new FaqPromptDialog(self);
					dialog.show(self.getString(R.string.course_not_buy_course_faq_download_exam));
				}
			}
		} else if (id == R.id.rightButton) {

			// Papers with a type above 0 are submitted through PaperSubmitter, which needs a
			// network. Other papers are scored locally, but only if at least one answer exists.
			if (paper.getPaperType() > 0) {
				if (NetUtil.isNetworkAvailable(self)) {
					PaperSubmitter.submit(self, paper.getPaperViewID(), new SubmitPaperCallback(this));
				} else {
					showNoNetSubmitDialog(self);
				}
			} else if (optionSelectAnswerMap.size() > 0 || shortAnswerMap.size() > 0) {
				showSubmitDialog(this);
			} else {
				MyToast.show(self, R.string.exam_not_do_question);
			}
		} else if (id == R.id.Button_calc) {
			Intent intent = new Intent(this, CalcActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The local favourite table decides whether to add or remove. The local row changes only once
	 * the server answers with code "1".
	 */
	private void toggleFavorite(){
		try {
			boolean contains = ExamService.isExistFavorite(questionIds.get(currentIndex), PageExtra.getUid());
			if (!contains) {
				syncFavoriteQuestion(currentQuestionId, center.getSiteCourseId(), paper.getPaperID());
			} else {
				deleteFavoriteRemote(currentQuestionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a response whose code is "1", FavoriteDeleteSuccessListener calls removeFavorite; any
	 * other outcome only shows a toast.
	 */
	private void deleteFavoriteRemote(String id) {
		Map<String, String> param = paramBuilder.getFavoriteParams(id, center.getSiteCourseId(), "", "");
		String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_DELETE_FAV_QUESTIONS"), param);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new FavoriteDeleteSuccessListener(this), new FavoriteDeleteErrorListener(this)));
	}

	/**
	 * Removes the local favourite row for the current page and switches the button back to its
	 * uncollected state.
	 */
	protected void removeFavorite() {
		ExamService.deleteFavorite(questionIds.get(currentIndex), PageExtra.getUid());
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.error_or_store_favorate_uncollect_selector), null, null);
		favoriteButton.setText("收藏");
		MyToast.show(self, R.string.exam_faovrite_cancel);
	}

	protected void syncFavoriteQuestion(String qid, String siteid, int paperId) {
		String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_SAVE_FAV_QUESTIONS"), paramBuilder.getFavoriteParams(qid, center.getSiteCourseId(), paper.getPaperID()+"", "0"));
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new FavoriteSaveSuccessListener(this), new FavoriteSaveErrorListener(this)));
	}

	/**
	 * Writes the local favourite row and switches the button to its cancel state. It is called
	 * offline with "1" and after a confirmed server save with "0".
	 */
	protected void markFavorite(String hasUpload) {
		ExamService.writeFavorite(center.getSiteCourseId(), paper.getChapterID(), paper.getPaperViewID(), questionIds.get(currentIndex), PageExtra.getUid());
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.error_or_store_favorate_collect_selector), null, null);
		favoriteButton.setText("取消收藏");
		MyToast.show(self, R.string.exam_favorite_success);
	}

	private void openFaq() {
		// Needs a site course id; when it is empty, nothing opens.
		if (!TextUtils.isEmpty(center.getSiteCourseId())) {
			Intent intent = new Intent(self, FaqTopicActivity.class);
			intent.putExtra("siteCourseID", center.getSiteCourseId());
			intent.putExtra("QNo", currentQuestionId);
			intent.putExtra("QNoName", ExamService.getExamQuestion(currentQuestionId).getContent());
			intent.putExtra("QNoPaperName", center.getCenterName() + " " + paper.getPaperName());
			intent.putExtra("type", 1);
			startActivity(intent);
		}

	}

	/**
	 * The dialog cannot be cancelled. "是" shows a progress dialog and starts SubmitPaperThread;
	 * "否" only closes the dialog.
	 */
	public void showSubmitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.exam_submit_paper).setCancelable(false).setPositiveButton("是", new SubmitConfirmListener(this,activity)).setNegativeButton("否", new SubmitCancelListener(this));
		builder.create().show();
	}

	/**
	 * "退出" saves the state and closes the screen, the same as pausing; "取消" keeps the user on the
	 * exam.
	 */
	public void showNoNetSubmitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.exam_submit_paper_no_net).setCancelable(false).setPositiveButton("退出", new NoNetExitListener(this)).setNegativeButton("取消", new NoNetCancelListener(this));
		builder.create().show();
	}

	/**
	 * Cancels the submit progress dialog when it is showing; called when MSG_SUBMITTED arrives.
	 */
	void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	public void submitPaperAsync(Activity activity){
		new SubmitPaperThread(this,activity).start();
	}

	/**
	 * Runs after each submission, and sends the request even when there are no errors. Either
	 * outcome is only logged, since the mistakes are already stored locally.
	 */
	protected void uploadErrors() {
		String url = BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_SAVE_ERROR_QUESTIONS");
		String errorJson = null;
		if (errorList.size() > 0) {
			errorJson = "{errors:" + ExamJsonUtil.toJson(errorList) + "}";
			Logger.info(tag, errorJson);
		} else {
			errorJson = "{errors:[]}";
		}
		// The error JSON and the value "4" are turned into request parameters by paramBuilder.
		String requestUrl = StringUtil.getRequestUrl(url, paramBuilder.getErrorParams(errorJson, "4"));
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(requestUrl, new ErrorUploadSuccessListener(this), new ErrorUploadErrorListener(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			String questionId;
			try {
				// Missing extras give "-1", which is never in questionIds, so the page does not
				// move.
				questionId = intent.getExtras().getString("questionId");
			} catch (Exception e) {
				questionId = "-1";
				e.printStackTrace();
			}
			if (questionIds.indexOf(questionId) > -1) {
				currentQuestionId = questionId;
				currentIndex = questionIds.indexOf(currentQuestionId);
				viewPager.setCurrentItem(currentIndex);
			}
		}
	}
	/**
	 * Keyed by currentQuestionId, so this must be called while the page that owns the text is the
	 * current page.
	 */
	public void saveShortAnswer(String answer) {
		// Text such as "   " removes the entry; " a " is stored as is, without trimming.
		if(answer.trim().equals("")){
			shortAnswerMap.remove(currentQuestionId);
			Logger.debug(tag, "remove:"+currentQuestionId);
		}else{
			shortAnswerMap.put(currentQuestionId, answer);
			Logger.debug(tag, "put:"+currentQuestionId+":"+answer);
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button in the title bar.
		if (cmd != 1) {
			confirmExit();
		} else {
			finish();
		}
	}

	/**
	 * Writes nothing in mode 1. In other modes, any exception is printed and the save is
	 * abandoned.
	 */
	public void savePaperState() {
		int cmd = this.cmd;
		try {
			if (cmd != 1) {
				File localTempFile;
				// Internal path: files dir / user name / centerID-paperViewID. restorePaperState
				// builds the same path.
				String stateFilePath = getFilesDir().getAbsolutePath() + "/" + PageExtra.getUserName() + "/" + center.getCenterID() + "-" + paper.getPaperViewID();
				localTempFile = new File(stateFilePath);
				FileUtil.delete(localTempFile.getParent());
				// The parent folder goes through FileUtil.delete and then FileUtil.createFolder,
				// so it exists before createNewFile runs.
				FileUtil.createFolder(localTempFile.getParent());
				localTempFile.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(localTempFile);
				ObjectOutputStream objectOutputStream = null;
				try {
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				// Replaces questionIds with the paper's full id list, even in modes 2 to 4; the
				// saved count is the size of that list.
				this.questionIds = ExamService.getExamQuestionIds(paper.getPaperID());
				// Order of the saved state: question count, cmd, date, answers, index, used time, scores
				objectOutputStream.writeObject(this.questionIds.size());
				objectOutputStream.writeObject(cmd);
				
				objectOutputStream.writeObject(new Date());
				objectOutputStream.writeObject(this.optionSelectAnswerMap);
				objectOutputStream.writeObject(this.shortAnswerMap);
				// Only mode 0 restores state, so other modes save 0 as the index.
				if (cmd != 0) {
					objectOutputStream.writeObject(0);
				} else {
					objectOutputStream.writeObject(this.currentIndex);
				}
				objectOutputStream.writeObject(this.useTime);
				objectOutputStream.writeObject(this.scoreMap);

				objectOutputStream.close();
				fileOutputStream.close();
				} finally {
					try {
						if (objectOutputStream != null) {
							objectOutputStream.close();
						}
					} finally {
						fileOutputStream.close();
					}
				}

				// A second copy goes to external storage when available, where the record list
				// (PaperService.getDonepaperView) finds it as an unfinished paper of the center.
				// restorePaperState only falls back to it when the internal file is missing.
				if (SDCardUtil.detectAvailable()) {
					String sdcardState = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					String sdcardPath = sdcardState + BaseConfig.getInstance().getConfig().getProperty("downloadpath") + "/exam_temp";
					// This path is built from uid, center id, paper name, paperViewID and paperID.
					// restorePaperState rebuilds it the same way, so the two must change together.
					File localTempFile2 = new File(sdcardPath + "/_" + PageExtra.getUid() + "/_" + center.getCenterID() + "/" + paper.getPaperName() + "_" + paper.getPaperViewID() + "_" + paper.getPaperID());
					if (localTempFile2.exists()) {
						localTempFile2.delete();
					}
					FileUtil.createFolder(localTempFile2.getParent());
					localTempFile2.createNewFile();
					// The external copy is made from the finished internal file; a failed copy is
					// only printed.
					copyFile(localTempFile, localTempFile2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only in mode 0. The internal file takes precedence over the external copy. Both copies
	 * are removed after a successful read, so a saved state is used only once.
	 */
	public void restorePaperState() {
		int cmd = this.cmd;
		try {
			if (cmd == 0) {
				File targetFile = null;
				String stateFilePath = getFilesDir().getAbsolutePath() + "/" + PageExtra.getUserName() + "/" + center.getCenterID() + "-" + paper.getPaperViewID();
				File localTempFile = new File(stateFilePath);
				File sdcardTempFile = null;
				if (SDCardUtil.detectAvailable()) {
					String sdcardState = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
					String sdcardPath = sdcardState + BaseConfig.getInstance().getConfig().getProperty("downloadpath") + "/exam_temp";
					sdcardTempFile = new File(sdcardPath + "/_" + PageExtra.getUid() + "/_" + center.getCenterID() + "/" + paper.getPaperName() + "_" + paper.getPaperViewID() + "_" + paper.getPaperID());
				}
				if (localTempFile.exists()) {
					targetFile = localTempFile;
				} else if (sdcardTempFile != null && sdcardTempFile.exists()) {
					targetFile = sdcardTempFile;
				}

				if (targetFile != null && targetFile.exists()) {
					FileInputStream fileInputStream = new FileInputStream(targetFile);
					try {
					// Values must be read in exactly the order and types savePaperState writes
					// them. A mismatch throws, the outer catch prints it, and both files stay in
					// place.
					ObjectInputStream objectInputStream = openStateStream(fileInputStream);
					@SuppressWarnings("unused")
					int tempQuestionSize = ((Integer) objectInputStream.readObject());
					// The second stored value is the cmd at save time; showQuestions uses it to
					// choose the counter text.
					savedStatus = ((Integer) objectInputStream.readObject());
					@SuppressWarnings("unused")
					Date tempDate = (Date) objectInputStream.readObject();
					this.optionSelectAnswerMap = (HashMap<String, ArrayList<Integer>>) objectInputStream.readObject();
					this.shortAnswerMap = (HashMap<String, String>) objectInputStream.readObject();
					this.currentIndex = ((Integer) objectInputStream.readObject());
					this.useTime = ((Integer) objectInputStream.readObject());
					// Read in its own try, so a file that ends before the scores still restores
					// everything else; scoreMap then keeps its current value.
					try {
						this.scoreMap = ((HashMap<String, Float>) objectInputStream.readObject());
						if(scoreMap==null){
							scoreMap = new HashMap<String, Float>();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					objectInputStream.close();
					} finally {
						fileInputStream.close();
					}
				}
				// Cleanup runs only after a read without errors, or when no file was found.
				if (localTempFile.exists()) {
					FileUtil.delete(localTempFile.getParent());
				}
				if (sdcardTempFile!=null && sdcardTempFile.exists()) {
					FileUtil.delete(sdcardTempFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only after the whole file is copied; any exception is printed and false is
	 * returned.
	 */
	public boolean copyFile(File src, File dst) {

		boolean res = false;
		try {
			InputStream in = new FileInputStream(src);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(dst);
				byte[] buf = new byte[7168];
				int len;
				// Copies in 7168-byte chunks until read returns -1 at the end of the file.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				res = true;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * "取消" only closes the dialog; "暂停做题" saves the state and closes the screen.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("您是否要停止做题？");
		builder.setPositiveButton("取消", new ExitConfirmListener(this));
		builder.setNegativeButton("暂停做题", new PauseExamListener(this));
		builder.create().show();
	}


	/** 交卷后显示成绩的界面 */
	protected Class<?> resultCard() {
		return QuestionListActivity.class;
	}

	/** 作答过的题 (试卷顺序) */
	public ArrayList<String> answeredQuestionIds() {
		// Keeps the paper order and includes a question only when answerOf gives a non-null
		// answer.
		ArrayList<String> ids = new ArrayList<String>();
		for (String questionId : questionIds) {
			if (answerOf(this, questionId) != null) {
				ids.add(questionId);
			}
		}
		return ids;
	}

	public String answerOf(String questionId) {
		return answerOf(this, questionId);
	}

	public ArrayList<String> questionIds() {
		return questionIds;
	}

	public int useTime() {
		return useTime;
	}

	/** 交卷结果消息 (obj 为 QuestionListActivity 的 extras) */
	static final int MSG_SUBMITTED = 100;

	/** 翻页: 记下当前题, 更新题号、大题名和收藏按钮 */
	static class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {
		private final ExamActivity activity;

		QuestionPageChangeListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// The page position is also the index into questionIds.
			activity.currentIndex = position;
			activity.currentQuestionId = activity.questionIds.get(position);
			activity.updateCountText();
			showPageState(activity);
		}

		/** 当前题的大题名和收藏按钮 */
		static void showPageState(ExamActivity activity) {
			QuestionArray info = activity.questionMap.get(activity.currentQuestionId);
			activity.partNameTextView.setText(info == null ? "" : info.getPartName());
			// The favourite state comes from the local favourite table for the current user.
			boolean favorite = ExamService.isExistFavorite(activity.currentQuestionId, PageExtra.getUid());
			activity.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(favorite
					? R.drawable.error_or_store_favorate_collect_selector : R.drawable.error_or_store_favorate_uncollect_selector), null, null);
			activity.favoriteButton.setText(favorite ? "取消收藏" : "收藏");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Reads the questions of the mode from the database: 0 all, 2 undone, 3 mistakes, 4
	 * favourites, 1 a done record (with its answers; the answer card may hand in the ids to show).
	 */
	static class PaperLoadThread extends Thread {
		private final ExamActivity activity;

		PaperLoadThread(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			String uid = PageExtra.getUid();
			int paperId = activity.paper.getPaperID();
			ArrayList<String> ids = null;
			// A "paperScoreID" extra overrides the paper's own score id.
			activity.paperScoreId = activity.getIntent().getIntExtra("paperScoreID", activity.paper.getPaperScoreId());
			switch (activity.cmd) {
			case 1:
				// Record mode takes its ids from the intent, falling back to the whole paper when
				// they are absent.
				ids = activity.getIntent().getStringArrayListExtra("questionIds");
				if (ids == null) {
					ids = ExamService.getExamQuestionIds(paperId);
				}
				activity.doneQuestionIds = ExamService.getRecordDoneQuestionIds(activity.paperScoreId);
				activity.questionResults = ExamService.getQuestionResults(activity.paperScoreId);
				break;
			case 2:
				ids = ExamService.getUndoQuestionIds("" + paperId, uid);
				break;
			case 3:
				ids = ExamService.getMistakeQuestionIds("" + paperId, uid);
				break;
			case 4:
				ids = ExamService.getFavoriteQuestionIds("" + paperId, uid);
				break;
			default:
				ids = ExamService.getExamQuestionIds(paperId);
				break;
			}
			// Database work stays on this thread. The fields are assigned on the UI thread, so
			// handlers never see them half set.
			final ArrayList<String> loaded = ids;
			final HashMap<String, QuestionArray> map = ExamService.getExamQuestionArray(paperId);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.questionIds = loaded;
					activity.questionMap = map;
					// Every mode except 1 is an exam; in mode 1 answers are shown and the submit
					// button stays hidden.
					activity.isExaming = activity.cmd != 1;
					activity.startExam();
				}
			});
		}
	}

	/** 本地没有试题时联网取这套试卷的全部试题 */
	static class PaperDownloader {
		PaperDownloader(ExamActivity activity) {
		}

		void download(ExamActivity activity) {
			// Delegates to requestQuestionDetails; the outcome reaches resultHandler.
			activity.requestQuestionDetails();
		}
	}

	/**
	 * No methods are overridden. Because it is created in showQuestions on the UI thread, it posts
	 * to that thread's looper.
	 */
	static class CountdownHandler extends Handler {
		CountdownHandler(ExamActivity activity) {
		}
	}

	/** 每秒加一秒用时 (界面在前台时) */
	static class ElapsedTimeRunnable implements Runnable {
		private final ExamActivity activity;

		ElapsedTimeRunnable(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Returning without reposting ends the one-second chain once the screen is finishing.
			if (activity.isFinishing()) {
				return;
			}
			// Only foreground time counts. For example, 90 seconds open with 30 of them paused
			// adds 60.
			if (activity.resumed) {
				activity.useTime++;
			}
			// Reposts itself, which gives about one tick per second.
			activity.countdownHandler.postDelayed(this, 1000L);
		}
	}

	/** 0-5 显示试题; 8/9 试题下载成功/失败; MSG_SUBMITTED 交卷后打开成绩 */
	static class AnswerResultHandler extends Handler {
		private final ExamActivity activity;

		AnswerResultHandler(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped.
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			// The questions were downloaded, so they are reloaded from the database. That path
			// ends in startExam again, and firstNoQuestionCheck is already false, so no second
			// download starts.
			case 8:
				new PaperLoadThread(activity).start();
				break;
			case 9:
				MyToast.show(activity, R.string.exam_no_question);
				activity.finish();
				break;
			// Both SubmitPaperThread and SubmitPaperCallback put a Bundle in obj; the result
			// screen opens with it and this screen closes.
			case MSG_SUBMITTED:
				activity.dismissProgress();
				activity.uploadErrors();
				Intent intent = new Intent(activity, activity.resultCard());
				intent.putExtras((Bundle) msg.obj);
				activity.startActivity(intent);
				activity.finish();
				break;
			default:
				// showQuestions may finish the screen or return early while a download runs, so
				// the page state is set only when there are questions.
				activity.showQuestions();
				if (!activity.isFinishing() && activity.questionIds != null && !activity.questionIds.isEmpty()) {
					QuestionPageChangeListener.showPageState(activity);
				}
				break;
			}
		}
	}

	/** 消息 1: 单选、判断题选后自动翻到下一题 */
	static class DataHandler extends Handler {
		private final ExamActivity activity;

		DataHandler(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Moves to the next page unless the current page is the last; with 20 ids, index 19
			// stays put.
			if (msg.what == 1 && activity.questionIds != null && activity.currentIndex + 1 < activity.questionIds.size()) {
				activity.viewPager.setCurrentItem(activity.currentIndex + 1);
			}
		}
	}

	/** 保存作答进度 */
	static class SyncAnswersThread extends Thread {
		private final ExamActivity activity;

		SyncAnswersThread(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Saves the state off the UI thread; PauseExamListener instead saves on the UI thread
			// before finishing.
			activity.savePaperState();
		}
	}

	/** 记录的作答: {code, answers:[{questionID, userAnswer, userScore, result}]} */
	static class PaperResponseListener implements Response.Listener<String> {
		private final ExamActivity activity;

		PaperResponseListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray answers = json.getJSONArray("answers");
				activity.doneQuestionIds = new ArrayList<String>();
				activity.questionResults = new ArrayList<QuestionResult>();
				for (int i = 0; i < answers.length(); i++) {
					JSONObject answer = answers.getJSONObject(i);
					QuestionResult result = new QuestionResult();
					result.setQuestionID(answer.getString("questionID"));
					// optString gives "" for a missing field, and optInt gives 0.
					result.setUserAnswer(answer.optString("userAnswer"));
					result.setUserScore(answer.optString("userScore"));
					result.setResult(answer.optInt("result"));
					activity.doneQuestionIds.add(result.getQuestionID());
					activity.questionResults.add(result);
				}
				// Sending cmd again now passes the non-empty check in startExam's path and shows
				// the record.
				activity.resultHandler.sendEmptyMessage(activity.cmd);
			} catch (JSONException e) {
				// Bad JSON takes the same path as an HTTP error: a toast, then the screen closes.
				new PaperErrorListener(activity).onErrorResponse(new VolleyError(e));
			}
		}
	}

	static class PaperErrorListener implements Response.ErrorListener {
		private final ExamActivity activity;

		PaperErrorListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			MyToast.show(activity, R.string.exam_no_question_information);
			activity.finish();
		}
	}

	static class QuestionDetailListener implements Response.ErrorListener {
		private final ExamActivity activity;

		QuestionDetailListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.resultHandler.sendEmptyMessage(9);
		}
	}

	static boolean isOk(String response) {
		try {
			// True only when the response is a JSON object whose "code" is the string "1";
			// unparsable text gives false.
			return "1".equals(new JSONObject(response).optString("code"));
		} catch (JSONException e) {
			return false;
		}
	}

	static class FavoriteSaveSuccessListener implements Response.Listener<String> {
		private final ExamActivity activity;

		FavoriteSaveSuccessListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			if (isOk(response)) {
				activity.markFavorite("0");
			} else {
				MyToast.show(activity, "收藏失败");
			}
		}
	}

	static class FavoriteSaveErrorListener implements Response.ErrorListener {
		private final ExamActivity activity;

		FavoriteSaveErrorListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			MyToast.show(activity, "收藏失败");
		}
	}

	static class FavoriteDeleteSuccessListener implements Response.Listener<String> {
		private final ExamActivity activity;

		FavoriteDeleteSuccessListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			if (isOk(response)) {
				activity.removeFavorite();
			} else {
				MyToast.show(activity, "取消收藏失败");
			}
		}
	}

	static class FavoriteDeleteErrorListener implements Response.ErrorListener {
		private final ExamActivity activity;

		FavoriteDeleteErrorListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			MyToast.show(activity, "取消收藏失败");
		}
	}

	static class SubmitConfirmListener implements DialogInterface.OnClickListener {
		private final ExamActivity examActivity;
		private final Activity activity;

		SubmitConfirmListener(ExamActivity examActivity, Activity activity) {
			this.examActivity = examActivity;
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The progress dialog is dismissed by dismissProgress once MSG_SUBMITTED arrives.
			examActivity.progressDialog = ProgressDialog.show(activity, null, "正在交卷...");
			examActivity.submitPaperAsync(activity);
		}
	}

	/** 取消、继续做题这类按钮: 只关闭对话框 */
	static class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class SubmitCancelListener extends DismissListener {
		SubmitCancelListener(ExamActivity activity) {
		}
	}

	static class NoNetCancelListener extends DismissListener {
		NoNetCancelListener(ExamActivity activity) {
		}
	}

	/** "取消": 留在做题界面 */
	static class ExitConfirmListener extends DismissListener {
		ExitConfirmListener(ExamActivity activity) {
		}
	}

	/** 保存进度后离开 (暂停做题, 或没网不能交卷时退出) */
	static class PauseExamListener implements DialogInterface.OnClickListener {
		private final ExamActivity activity;

		PauseExamListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Saves before finishing, so the next start in mode 0 resumes here.
			activity.savePaperState();
			activity.finish();
		}
	}

	static class NoNetExitListener extends PauseExamListener {
		NoNetExitListener(ExamActivity activity) {
			super(activity);
		}
	}

	/** 一道题的作答: 选项按顺序连成的答案值 (如 "AC"), 简答题为输入的文字, 没作答为 null */
	static String answerOf(ExamActivity a, String questionId) {
		// An absent or empty choice list falls back to the typed answer, which is null when that
		// is missing too.
		ArrayList<Integer> selected = a.optionSelectAnswerMap.get(questionId);
		if (selected == null || selected.isEmpty()) {
			return a.shortAnswerMap.get(questionId);
		}
		List<Option> options = ExamService.getExamQuestion(questionId).getOptions();
		ArrayList<Integer> sorted = new ArrayList<Integer>(selected);
		// Sorting makes the click order irrelevant: selections [2, 0] with option values A, B, C
		// give "AC". Indexes past the last option are skipped.
		Collections.sort(sorted);
		StringBuilder answer = new StringBuilder();
		for (int index : sorted) {
			if (index < options.size()) {
				answer.append(options.get(index).getValue());
			}
		}
		return answer.toString();
	}

	/**
	 * Scores the answered questions locally (ExamService), stores the paper score, each answer,
	 * the done rows and the mistakes, then hands the result card its extras. Unanswered questions
	 * are left out of the record.
	 */
	static class SubmitPaperThread extends Thread {
		private final ExamActivity examActivity;

		SubmitPaperThread(ExamActivity examActivity, Activity activity) {
			this.examActivity = examActivity;
		}

		@Override
		public void run() {
			String uid = PageExtra.getUid();
			String siteCourseId = examActivity.center.getSiteCourseId();
			String paperViewId = examActivity.paper.getPaperViewID();
			List<QuestionResult> results = new ArrayList<QuestionResult>();
			ArrayList<String> rightIds = new ArrayList<String>();
			ArrayList<String> errorIds = new ArrayList<String>();
			ArrayList<String> shortIds = new ArrayList<String>();
			float total = 0;
			// Walks questionIds in order and skips questions that have no answer.
			for (String questionId : examActivity.questionIds) {
				String answer = answerOf(examActivity, questionId);
				if (answer == null) {
					continue;
				}
				QuestionResult result;
				// A key in the choice map means ExamService scores the answer. Otherwise the
				// answer counts as typed, gets result 2 and takes its score from scoreMap,
				// defaulting to 0.
				if (examActivity.optionSelectAnswerMap.containsKey(questionId)) {
					result = ExamService.getAnswerResult(questionId, answer);
				} else {
					result = new QuestionResult();
					result.setResult(2);
					Float score = examActivity.scoreMap.get(questionId);
					result.setUserScore(String.valueOf(score == null ? 0f : score));
				}
				result.setQuestionID(questionId);
				result.setUserAnswer(answer);
				// Each user score must parse as a float; for example, scores "2.0" and "1.5" give
				// a total of 3.5.
				total += Float.parseFloat(result.getUserScore());
				results.add(result);
			}
			// The paper score row is inserted first, so each answer row can carry its id.
			int paperScoreId = ExamService.insertPaperResult(siteCourseId, ExamService.selectPaperScore(examActivity.paper.getPaperID()),
					paperViewId, uid, total, examActivity.useTime);
			examActivity.errorList.clear();
			for (QuestionResult result : results) {
				result.setPaperScoreID(paperScoreId);
				ExamService.insertQuestionResult(result);
				ExamService.insertDoneQuestion(paperViewId, uid, result.getQuestionID(), result.getResult());
				// Result 2 is a typed answer, 1 is right and 0 is wrong. Only wrong answers become
				// mistake rows and entries in errorList.
				if (result.getResult() == 2) {
					shortIds.add(result.getQuestionID());
				} else if (result.getResult() == 1) {
					rightIds.add(result.getQuestionID());
				} else if (result.getResult() == 0) {
					errorIds.add(result.getQuestionID());
					ExamService.insertErrorQuestion(siteCourseId, examActivity.paper.getChapterID(), paperViewId, result.getQuestionID(),
							result.getUserAnswer(), uid);
					Map<String, String> error = new HashMap<String, String>();
					error.put("questionID", result.getQuestionID());
					error.put("userAnswer", result.getUserAnswer());
					error.put("siteCourseID", siteCourseId);
					error.put("paperViewID", paperViewId);
					examActivity.errorList.add(error);
				}
			}
			Bundle extras = new Bundle();
			// The result screen opens in record mode (cmd 1), with the new score id.
			extras.putInt("cmd", 1);
			extras.putSerializable("paper", examActivity.paper);
			extras.putSerializable("center", examActivity.center);
			extras.putInt("paperId", examActivity.paper.getPaperID());
			extras.putString("paperViewId", paperViewId);
			extras.putString("paperName", examActivity.paper.getPaperName());
			extras.putInt("paperScoreID", paperScoreId);
			extras.putStringArrayList("questionIds", examActivity.questionIds);
			extras.putStringArrayList("rightQuestionIds", rightIds);
			extras.putStringArrayList("errorQuestionIds", errorIds);
			// The "doneQuestionIds" extra carries only the ids of typed answers.
			extras.putStringArrayList("doneQuestionIds", shortIds);
			extras.putInt("useTime", examActivity.useTime);
			extras.putInt("doneNums", results.size());
			extras.putString("totalScore", String.valueOf(total));
			// The thread runs off the UI thread, so the result is handed to resultHandler as a
			// message.
			examActivity.resultHandler.sendMessage(examActivity.resultHandler.obtainMessage(MSG_SUBMITTED, extras));
		}
	}

	static class ErrorUploadSuccessListener implements Response.Listener<String> {
		private final ExamActivity activity;

		ErrorUploadSuccessListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			Logger.info(activity.tag, "errors uploaded: " + response);
		}
	}

	/** 错题已存本地, 上传失败只记日志 */
	static class ErrorUploadErrorListener implements Response.ErrorListener {
		private final ExamActivity activity;

		ErrorUploadErrorListener(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.info(activity.tag, "errors not uploaded: " + error);
		}
	}

	/** 服务器判分的试卷交卷后: 成功打开成绩, 失败提示 */
	static class SubmitPaperCallback implements PaperSubmitter.Callback {
		private final ExamActivity activity;

		SubmitPaperCallback(ExamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSubmitted(Bundle result) {
			// A null result means the submission failed; the user stays on the exam with a toast.
			if (result == null) {
				MyToast.show(activity, "交卷失败");
				return;
			}
			activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(MSG_SUBMITTED, result));
		}
	}
}
