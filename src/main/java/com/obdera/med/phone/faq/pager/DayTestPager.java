/*
 * Shows one daily practice question for a subject: it fetches the question and its options for a
 * date over the network, shows them in a list with a header and a footer, tracks the options the
 * user taps, and submits the built answer string. A load fills the shared fields question, options
 * and practiceDate and the day-navigation dates; list clicks change optionSelectAnswerMap, and
 * submitDayTest reads it through generateAnswer. findViews has to run before the listener, load
 * and submit methods, because each of them uses the views it looks up. After a successful load the
 * owner's dateHandler gets a GET_PRACTICE_DATE message carrying the practice date.
 */
package com.obdera.med.phone.faq.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.widget.GifView;
import com.obdera.med.phone.app.util.SoundPlayer;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.task.ExamView;
import com.obdera.med.phone.faq.adapter.DayTestAdapter;
import com.obdera.med.phone.faq.daytest.CalendarActivity;
import com.obdera.med.phone.faq.daytest.DayTestActivity;
import com.obdera.med.phone.faq.daytest.TimeCounterBean;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.faq.task.GetQuesAndOptionRequest;
import com.obdera.med.phone.faq.task.SaveAnswerRequest;
import com.obdera.med.phone.faq.util.ButtonUtil;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.user.view.LoadErrLayout;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DayTestPager extends BasePager {
	/**
	 * Created in setLastDayAndNextDay and reused by the next-day click; nextDayDate is only
	 * non-empty after that method runs, so format is set whenever the click reaches it.
	 */
	private SimpleDateFormat format;
	private static final String TAG = "DayTestPager";
	private View view;
	private View headView;
	private View footView;
	private ImageView currentDay;
	private ImageView iv_time_icon;
	private TextView lastDay;
	private TextView nextDay;
	private TextView tv_answered;
	private TextView rightOrWrong;
	private TextView quesType;
	private TextView timeCounter;
	private TextView submit;
	private TextView quesTitle;
	private TextView rightAnswer;
	private TextView yourAnswer;
	private TextView quesCensus;
	private TextView quesAnalisis;
	private LinearLayout ll_footer_layout;

	private LinearLayout ll_head;
	private ListView quesBody;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	private List<Option> options;
	private DayTestAdapter adapter;
	private String url;
	private FaqApiUtil apiUtil;
	private SoundPlayer mPlayer;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private GifView gifView;
	private RelativeLayout rl_type_time;
	private RelativeLayout rl_bottom_cal;
	private View v_line;
	/**
	 * True while the shown question is unanswered; selectOption ignores taps when it is false, and
	 * isShowAnswer then reports true.
	 */
	private boolean isExaming = true;
	/**
	 * Only read through isStopTimeCounter(); set true after a successful submit and false before
	 * another day is loaded.
	 */
	private boolean isStopTimeCounter = false;

	private Map<String, TimeCounterBean> timeMap = new HashMap<String, TimeCounterBean>();
	/**
	 * Message code for the delayed message that hides the coin animation.
	 */
	private static final int STOP_ANIM = 123456;

	/**
	 * Keyed by question id; holds the zero-based list positions the user picked. An id whose last
	 * pick is removed is dropped, so a stored list is never left empty. Cleared at the start of
	 * each load.
	 */
	private HashMap<String, ArrayList<Integer>> optionSelectAnswerMap = new HashMap<String, ArrayList<Integer>>();
	private Question question;
	private String practiceDate;
	/**
	 * On STOP_ANIM, plays popup_enter2 on gifView and then hides it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STOP_ANIM: // 停止播放动画
				gifView.startAnimation(AnimationUtils
						.loadAnimation(mContext, R.anim.popup_enter2));
				gifView.setVisibility(View.GONE);
				break;
			}
		};
	};

	private String subjectID;
	private String subjectName;

	/** 获取practiceDate标识日期 **/
	private final static int GET_PRACTICE_DATE = 1;
	/**
	 * Supplied by the owner; receives the practice date as msg.obj with what GET_PRACTICE_DATE
	 * after each load that returns a question.
	 */
	private Handler dateHandler;

	public DayTestPager(Context mContext, PublicObject subject,
			Handler dateHandler) {
		super(mContext, subject);
		this.subjectID = subject.getSubjectID();
		this.subjectName = subject.getSubjectName();
		this.dateHandler = dateHandler;
	}

	public TextView getTimeCounter() {
		return timeCounter;
	}

	public ImageView getTimeIamge() {
		return iv_time_icon;
	}

	/**
	 * Also true while the error layout is on screen, not only after answering.
	 */
	public boolean isShowAnswer() {
		return !isExaming || loadErrLayout.isShown();
	}

	public String getPracticeDate() {
		return practiceDate;
	}

	public boolean isStopTimeCounter() {
		return isStopTimeCounter;
	}

	public void setStopTimeCounter(boolean isStopTimeCounter) {
		this.isStopTimeCounter = isStopTimeCounter;
	}

	/**
	 * Tagging the list with the question lets the item click listener read it back through
	 * parent.getTag().
	 */
	public void setAdapter(List<Option> options, Question question) {
		adapter = new DayTestAdapter(options, mContext, question);
		quesBody.setTag(question);
		quesBody.setAdapter(adapter);
	}

	@Override
	public void initData() {
		apiUtil = new FaqApiUtil();
		mPlayer = new SoundPlayer(mContext, R.raw.shake_coin);

	}

	@Override
	public View initView() {
		// The header and footer are inflated apart from the page and attached to the list in
		// findViews.
		view = inflater.inflate(R.layout.day_test_activity, null);
		headView = inflater.inflate(R.layout.day_test_header, null);
		footView = inflater.inflate(R.layout.day_test_footer, null);
		return view;
	}

	@Override
	public void findViews() {
		v_line = view.findViewById(R.id.v_line);
		ll_footer_layout = (LinearLayout) footView
				.findViewById(R.id.ll_footer_layout);
		gifView = (GifView) view.findViewById(R.id.gifView);
		rl_type_time = (RelativeLayout) view.findViewById(R.id.rl_type_time);
		rl_bottom_cal = (RelativeLayout) view.findViewById(R.id.rl_bottom_cal);
		iv_time_icon = (ImageView) view.findViewById(R.id.iv_time_icon);
		loadErrLayout = (LoadErrLayout) view.findViewById(R.id.LoadErrLayout);
		loadingLayout = (LoadingLayout) view.findViewById(R.id.LoadingLayout);
		quesType = (TextView) view.findViewById(R.id.tv_ques_type);
		timeCounter = (TextView) view.findViewById(R.id.tv_cal_time);
		lastDay = (TextView) view.findViewById(R.id.tv_lastday);
		nextDay = (TextView) view.findViewById(R.id.tv_nextday);
		currentDay = (ImageView) view.findViewById(R.id.iv_currentday);
		submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_answered = (TextView) view.findViewById(R.id.tv_answered);
		quesBody = (ListView) view.findViewById(R.id.lv_ques_body);

		ll_head = (LinearLayout) headView.findViewById(R.id.ll_head);

		quesTitle = (TextView) headView.findViewById(R.id.tv_question_title);
		rightAnswer = (TextView) footView.findViewById(R.id.tv_right_answer);
		yourAnswer = (TextView) footView.findViewById(R.id.tv_your_answer);
		rightOrWrong = (TextView) footView.findViewById(R.id.tv_isright);
		quesCensus = (TextView) footView.findViewById(R.id.tv_ques_census);
		quesAnalisis = (TextView) footView.findViewById(R.id.tv_ques_analysis);

		// setOverScrollMode needs API level 9, hence the version check.
		if (Build.VERSION.SDK_INT > 8) {
			quesBody.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		// The header is added as non-selectable, but it still takes list position 0, so option
		// rows start at position 1.
		quesBody.addHeaderView(headView, null, false);
		quesBody.addFooterView(footView, null, false);
	}

	@Override
	public void setListners() {
		lastDay.setOnClickListener(this);
		nextDay.setOnClickListener(this);
		currentDay.setOnClickListener(this);
		submit.setOnClickListener(this);

		quesBody.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the user starts dragging the list, it takes focus and the soft keyboard is
				// hidden; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					view.requestFocus();
					try {
						if (((Activity) mContext).getCurrentFocus() != null) {
							InputMethodManager systemService = (InputMethodManager) mContext
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							systemService.hideSoftInputFromWindow(
									((Activity) mContext).getCurrentFocus()
											.getWindowToken(), 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		quesBody.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null until setAdapter has tagged the list, so taps before the first load do
				// nothing.
				Question question = (Question) parent.getTag();
				if (question != null) {
					// 减去列表头部
					int p = position - 1;
					try {
						// Once a header or footer is added, ListView wraps its adapter in a
						// HeaderViewListAdapter, so the DayTestAdapter has to be unwrapped.
						DayTestAdapter optionAdapter = (DayTestAdapter) ((HeaderViewListAdapter) parent
								.getAdapter()).getWrappedAdapter();
						selectOption(optionAdapter, question, p);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		loadErrLayout.onRetry(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a known date, that day is reloaded. Otherwise the no-question message is
				// set and the default day is requested; getDaytestQues calls loading() first,
				// which turns the error layout off again.
				if (!StringUtil.isEmpty(practiceDate)) {
					loadErrLayout.onErr(false);
					getDaytestQues(practiceDate);
				} else {
					loadErrLayout.setLoadImage(R.drawable.expression_cry);
					loadErrLayout.setErrText("没有题目信息");
					loadErrLayout.showRetryBtn(false);
					loadErrLayout.onErr(true);
					getDaytestQues("");
				}
			}
		});
	}

	@Override
	public void getNetData() {
		// An empty date asks the server for its default question, whose date then becomes
		// DayTestActivity.CURRENT_DATE.
		getDaytestQues("");

	}

	@Override
	public void handleLocalData() {

	}

	/**
	 * Hides the content and error views and shows the loading indicator; finishLoad reverses this.
	 */
	private void loading() {
		hideAllView();
		loadErrLayout.onErr(false);
		loadingLayout.onLoading();
	}


	private void finishLoad() {
		showAllView();
		loadErrLayout.onErr(false);
		loadingLayout.onFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lastday:
			// lastDayDate stays null until a response has set the day labels, so taps before that
			// do nothing.
			if (!StringUtil.isEmpty(lastDayDate)) {
				// Clear the stop flag and show the submit footer before loading the other day.
				setStopTimeCounter(false);
				setFooterStatus("2");
				getDaytestQues(lastDayDate);
			}
			break;
		case R.id.iv_currentday:
			// Opens the calendar with the current question and subject, started for result with
			// TO_CALENDAR.
			Intent intent = new Intent(mContext, CalendarActivity.class);
			intent.putExtra("question", question);
			intent.putExtra("subjectid", subjectID);
			intent.putExtra("subjectname", subjectName);
			((DayTestActivity) mContext).startActivityForResult(intent,
					TO_CALENDAR);
			((Activity) mContext).overridePendingTransition(
					R.anim.indicator_activity_in,
					R.anim.indicator_activity_out);
			break;
		case R.id.tv_nextday:
			if (!StringUtil.isEmpty(nextDayDate)) {
				// Stops navigation past DayTestActivity.CURRENT_DATE: if the next day is later, a
				// toast is shown and break leaves the switch without loading. If either date fails
				// to parse, only a log is written and the load goes ahead.
				if (!StringUtil.isEmpty(DayTestActivity.CURRENT_DATE))
					try {
						Date parse = format
								.parse(DayTestActivity.CURRENT_DATE);
						Date parse2 = format.parse(nextDayDate);
						if (parse2.getTime() > parse.getTime()) {
							MyToast.show(mContext, "时间还没到哦");
							break;
						}
					} catch (Exception e) {
						Logger.v(TAG, "日期解析异常");
					}
				setStopTimeCounter(false);
				setFooterStatus("2");
				getDaytestQues(nextDayDate);
			}
			break;
		case R.id.tv_submit:
			// ButtonUtil.isFrequentClick filters rapid repeated taps so one tap sends one submit.
			if (!ButtonUtil.isFrequentClick()) {
				submitDayTest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike noQuesInfo, this error view offers a refresh button that fires the retry listener set
	 * in setListners.
	 */
	protected void loadError() {
		hideAllView();
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("点击刷新，重新加载");
		loadErrLayout.setRetryImage(R.drawable.btn_refresh);
		loadErrLayout.showRetryBtn(true);
		loadErrLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		loadErrLayout.setRetryText("刷新");
		loadErrLayout.onErr(true);
	}

	private void showAllView() {
		v_line.setVisibility(View.VISIBLE);
		rl_bottom_cal.setVisibility(View.VISIBLE);
		rl_type_time.setVisibility(View.VISIBLE);
		quesBody.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout space, so the page does not jump when it is
	 * shown again.
	 */
	private void hideAllView() {
		v_line.setVisibility(View.INVISIBLE);
		rl_bottom_cal.setVisibility(View.INVISIBLE);
		rl_type_time.setVisibility(View.INVISIBLE);
		quesBody.setVisibility(View.INVISIBLE);
	}

	private void noQuesInfo() {
		hideAllView();
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("没有题目信息");
		loadErrLayout.showRetryBtn(false);
		loadErrLayout.onErr(true);
	}

	private String lastDayDate ;
	private String nextDayDate ;
	@SuppressLint("SimpleDateFormat")
	private void setLastDayAndNextDay(String currentDay, TextView lastDay,
			TextView nextDay) {
		// Dates are parsed and stored as yyyy-MM-dd for requests; the labels use MM-dd.
		format = new SimpleDateFormat("yyyy-MM-dd");
		if (currentDay != null) {

			try {
				Date date = format.parse(currentDay);
				long time = date.getTime();
				SimpleDateFormat formater = new SimpleDateFormat("MM-dd");
				// A day is 24*60*60*1000 = 86,400,000 ms, which fits in an int before it is added
				// to the long time.
				String lastDayStr = formater.format(new Date(time - 24*60 * 60 * 1000));
				lastDayDate = format.format(new Date(time - 24*60 * 60 * 1000));
				String nextDayStr = formater.format(new Date((24*60 * 60 * 1000 + time)));
				nextDayDate = format.format(new Date((24*60 * 60 * 1000 + time)));
				lastDay.setText(lastDayStr);
				nextDay.setText(nextDayStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private final static int TO_CALENDAR = 11211;

	/**
	 * Flow: show the loading state, clear the picks, build the URL for the subject, date and user,
	 * then queue a request whose callbacks fill the page. Without a network it only hides the
	 * content and shows a toast.
	 */
	public void getDaytestQues(final String pDate) {
		loading();
		// Cleared so picks from the day shown before cannot carry into the new question.
		optionSelectAnswerMap.clear();
		if (NetUtil.detectAvailable(mContext)) {
			url = apiUtil.getDayTestTitleAndOption(mContext, subjectID, pDate,
					PageExtra.getUid());

			GetQuesAndOptionRequest request = new GetQuesAndOptionRequest(url,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							finishLoad();
							loadError();
						}
					}, new Response.Listener<Question>() {
						@Override
						public void onResponse(Question response) {
							finishLoad();
							// A null response shows the error layout as it was last set up,
							// without changing its text.
							if(response != null){
								question = response;
							
								// Only a default-date load updates CURRENT_DATE, the upper limit
								// for next-day navigation.
								if(StringUtil.isEmpty(pDate)){
									DayTestActivity.CURRENT_DATE = question
											.getPracticeDate();
								}
								// With no question, the owner still gets the date and the day
								// arrows are set. The bottom bar is shown again so the user can
								// move to another day.
								if (question.isNoData()) {
									noQuesInfo();
									Message obtain = Message.obtain();
									obtain.obj = question.getPracticeDate();
									obtain.what = GET_PRACTICE_DATE;
									dateHandler.sendMessage(obtain);
									setLastDayAndNextDay(question.getPracticeDate(),
											lastDay, nextDay);
									v_line.setVisibility(View.VISIBLE);
									rl_bottom_cal.setVisibility(View.VISIBLE);
								} else {
									options = response.getOptions();
									// 已经答过题目，回显用户答案
									if (question.isDone()) {
										isExaming = false;
										String userAnswer = question.getUserAnswer();
		
										if (!StringUtil.isEmpty(userAnswer)) {
											if (options != null && options.size() > 0) {
												for (int i = 0; i < options.size(); i++) {
													Option option = options.get(i);
													if (userAnswer.contains(option.getValue())) {
														option.setStatus(3);
													} else {
														option.setStatus(0);
													}
												}
											}
											// Plain string equality with the correct answer
											// decides the right/wrong text and the colour.
											if (userAnswer.equals(question.getAnswer())) {
												rightOrWrong.setText("回答正确");
												yourAnswer.setTextColor(0xFF6EC0FF);
											} else {
												rightOrWrong.setText("回答错误");
												yourAnswer.setTextColor(Color.RED);
											}
											yourAnswer.setText(userAnswer);
											timeCounter.setVisibility(View.GONE);
											iv_time_icon.setVisibility(View.GONE);
											setFooterStatus("1");
		
										}
		
									} else {
										isExaming = true;
										setFooterStatus("2");
										timeCounter.setVisibility(View.VISIBLE);
										iv_time_icon.setVisibility(View.VISIBLE);
									}
		
									// With no options the adapter is not replaced, so the list
									// keeps showing whatever it held before.
									if (options == null || options.size() == 0) {
										MyToast.show(mContext, "获取题目失败，请刷新");
									} else {
										setAdapter(options, response);
										getTimeCounter().setTag(120);
									}
		
									// Content with image or table tags, in either case, is shown
									// in an ExamView. Other content goes through Html.fromHtml
									// into quesTitle.
									if (!response.getContent().contains("<img")
											&& !response.getContent().contains("<IMG")
											&& !response.getContent().contains("<table")
											&& !response.getContent().contains("<TABLE")) {
										// All views are removed first, because an earlier load may
										// have put an ExamView in the header.
										ll_head.removeAllViews();
										ll_head.addView(quesTitle);
										quesTitle.setText(Html.fromHtml(response
												.getContent()));
									} else {
										ll_head.removeAllViews();
										ExamView examView = new ExamView(mContext);
										ll_head.removeView(quesTitle);
										examView.loadParent(response.getContent());
										ll_head.addView(examView);
		
									}
									rightAnswer.setText(response.getAnswer());
									quesCensus.setText("本题已被回答" + response.getTotalCount()
											+ "次,正确率" + response.getRightPercent() + "%");
									quesAnalisis.setText(Html.fromHtml(response
											.getAnalysis()));
									// practiceDate is only set here, and the retry listener
									// reloads this date.
									practiceDate = response.getPracticeDate();
									Message obtain = Message.obtain();
									obtain.obj = practiceDate;
									obtain.what = GET_PRACTICE_DATE;
									dateHandler.sendMessage(obtain);
									setLastDayAndNextDay(response.getPracticeDate(),
											lastDay, nextDay);
		
									// quesTypeID 1 is single choice, 2 is multiple choice, and any
									// other value is shown as a true/false question.
									if ("1".equals(response.getQuesTypeID() + "")) {
		
										quesType.setText("单项选择题");
									} else if ("2".equals(response.getQuesTypeID()
											+ "")) {
		
										quesType.setText("多项选择题");
									} else {
										quesType.setText("判断题");
		
									}
		
								}
							}else{
								hideAllView();
								loadErrLayout.onErr(true);
							}
						
						}
					
					},mContext);
			// The request joins the application's shared queue under the tag "DayTestPager".
			BaseApplication.getInstance().addToRequestQueue(request,"DayTestPager");
		} else {
			finishLoad();
			hideAllView();
			MyToast.show(mContext, "请连接网络");
		}
	}

	private int gold;

	/**
	 * Builds the answer from the picks, sets the right/wrong footer text locally, and sends the
	 * answer to the server. An empty answer is rejected with a toast. Each branch that ends
	 * without a request dismisses the loading dialog itself, except when question is null.
	 */
	private void submitDayTest() {
		DialogHelper.showLoading(mContext, "正在提交...");
		String answer = generateAnswer();
		String isRight = "0";
		if (question != null) {
			if (!StringUtil.isEmpty(answer)) {
				if (answer.equals(question.getAnswer())) {
					isRight = "1";
					rightOrWrong.setText("回答正确");
					yourAnswer.setTextColor(0xFF6EC0FF);
				} else {
					rightOrWrong.setText("回答错误");
					yourAnswer.setTextColor(Color.RED);
				}
				yourAnswer.setText(answer);

				String isTimeOut;
				// isTimeOut is "1" while DayTestActivity.remainTime is still positive, and "0"
				// otherwise.
				if (DayTestActivity.remainTime > 0) {
					isTimeOut = "1";
				} else {
					isTimeOut = "0";
				}
				String submitUrl = apiUtil.saveAnswer(mContext,
						question.getPracticeDate(), PageExtra.getUid(),
						question.getId(), question.getPracticeID(),
						PageExtra.getUserName(), answer, isRight,
						question.getParentID(),
						isTimeOut);
				if (NetUtil.detectAvailable(mContext)) {
					SaveAnswerRequest request = new SaveAnswerRequest(submitUrl,
							new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									DialogHelper.destroyLoading(mContext);
									MyToast.show(mContext, "提交失败，请重新试");

								}
							}, new Response.Listener<Integer>() {
								@Override
								public void onResponse(Integer response) {
									DialogHelper.destroyLoading(mContext);
									// The server's integer is kept in gold; the coin animation and
									// sound only run when it is above zero.
									gold = response;
									if(gold>0){
										showGoldAnim();
									}
									// After a successful save, option taps are locked, the timer
									// flag is set, and the footer with the answer and analysis is
									// shown.
									isExaming = false;
									setStopTimeCounter(true);
									setFooterStatus("1");

								}

							}, mContext);
					BaseApplication.getInstance().addToRequestQueue(request,
							"DayTestPager");
				} else {
					DialogHelper.destroyLoading(mContext);
					MyToast.show(mContext, "请连接网络");
				}
			} else {
				DialogHelper.destroyLoading(mContext);
				if (question != null) {
					if (question.isNoData()) {
						MyToast.show(mContext, "没有题目信息");
					} else {
						MyToast.show(mContext, "请答题后再提交");
					}
				}
			}
		}
	}

	/**
	 * "1" hides the submit button and shows the answered footer; "2" does the reverse. Any other
	 * value changes nothing.
	 */
	private void setFooterStatus(String status) {
		if ("1".equals(status)) {
			submit.setVisibility(View.GONE);
			tv_answered.setVisibility(View.VISIBLE);
			tv_answered.setBackgroundColor(0);
			ll_footer_layout.setVisibility(View.VISIBLE);
		} else if ("2".equals(status)) {
			submit.setVisibility(View.VISIBLE);
			tv_answered.setVisibility(View.GONE);
			tv_answered.setBackgroundColor(0);
			ll_footer_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the coin GIF, queues STOP_ANIM to hide it after 1000 ms, and plays the coin sound.
	 */
	protected void showGoldAnim() {
		gifView.setMovieResource(R.raw.find_coin);
		gifView.setVisibility(View.VISIBLE);
		Message msg = Message.obtain();
		msg.what = STOP_ANIM;
		msg.obj = gold;
		mHandler.sendMessageDelayed(msg, 1000);
		playGetGoldSound();
	}

	private void retTimeCounter() {

	}

	private void playGetGoldSound() {
		mPlayer.play();
	}

	/**
	 * Returns an empty string when nothing is picked; submitDayTest treats that as not answered.
	 */
	private String generateAnswer() {
		StringBuilder sb = new StringBuilder();
		if (optionSelectAnswerMap != null && question != null
				&& question.getId() != null) {
			ArrayList<Integer> sequences = optionSelectAnswerMap.get(question
					.getId());

			if (sequences != null && sequences.size() > 0) {
				// Sorting makes the answer independent of tap order. Example: taps on positions 2
				// then 0 give [0, 2], and the values of the options whose sequence is 0 and 2 are
				// appended in that order, such as "AC".
				Collections.sort(sequences);
				for (int i = 0; i < sequences.size(); i++) {
					if (options != null && options.size() != 0) {
						for (int j = 0; j < options.size(); j++) {
							Integer sequence = sequences.get(i);
							if (options.get(j).getSequence() == sequence
									.intValue())
								sb.append(options.get(j).getValue());
						}
					}
				}
			}
		}
		return sb.toString();
	}

	public void selectOption(DayTestAdapter optionAdapter, Question question,
			int position) {
		// Taps outside the option range, or after answering, are ignored.
		if (position >= 0 && position < question.getOptions().size()
				&& isExaming) {
			// Tapping a picked option clears it; if that was the last pick, the question's entry
			// is removed.
			if (optionSelectAnswerMap.get(question.getId()) != null) {
				if (optionSelectAnswerMap.get(question.getId()).contains(
						position)) {
					optionSelectAnswerMap.get(question.getId()).remove(
							(Integer) position);
					question.getOptions().get(position)
							.setStatus(0);
					if (optionSelectAnswerMap.get(question.getId()).isEmpty()) {
						optionSelectAnswerMap.remove(question.getId());
					}
				} else {
					// Types 1 and 3 allow one pick, so the earlier pick is reset to status 0 and
					// cleared before the new one is added.
					if (question.getQuesTypeID() == 1 || question.getQuesTypeID()==3) {
						if (!optionSelectAnswerMap.get(question.getId())
								.isEmpty()) {
							question.getOptions()
									.get(optionSelectAnswerMap.get(
											question.getId()).get(0))
									.setStatus(0);
							optionSelectAnswerMap.get(question.getId()).clear();
						}
					}
					optionSelectAnswerMap.get(question.getId()).add(
							(Integer) position);
					question.getOptions().get(position)
							.setStatus(3);
				}
			} else {
				ArrayList<Integer> selectedAnswer = new ArrayList<Integer>();
				selectedAnswer.add(position);
				optionSelectAnswerMap.put(question.getId(), selectedAnswer);
				question.getOptions().get(position)
						.setStatus(3);
			}
			// Redraws the rows so the status changes become visible.
			optionAdapter.notifyDataSetChanged();
		}
	}

}
