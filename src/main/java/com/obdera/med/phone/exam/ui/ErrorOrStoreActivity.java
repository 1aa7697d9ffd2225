/*
 * Shows a swipeable set of exam questions (a user's wrong answers, favourites or a cached set),
 * lets the user answer them and grade them on the device, and lets the user favourite, unfavourite
 * or ask about the question on screen. initData reads the intent, loadQuestions picks a loader by
 * cmd, and each loader queues a Volley request. That request's listener parses the JSON, sorts by
 * question type, writes the list to QuestionCacheStore under cacheKey and posts it to ListHandler,
 * which builds the pager. questionList, currentPosition, currentQuestionId and cacheKey are shared
 * by the pager callbacks, dialogs, network listeners and worker threads; cacheKey must be set
 * before any save, because the save thread reads it only when it runs. Submitting grades the
 * answers on a worker thread and hands the results to ResultHandler, which opens the answer card.
 */
package com.obdera.med.phone.exam.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.extra.LoginDataController;
import com.obdera.med.phone.app.helper.FaqPromptDialog;
import com.obdera.med.phone.app.ui.ModelApplication;
import com.obdera.med.phone.exam.adapter.ErrorOrStorePagerAdapter;
import com.obdera.med.phone.exam.data.QuestionCacheStore;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.QuestionAnswerInfo;
import com.obdera.med.phone.exam.entity.QuestionItem;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.faq.ui.FaqTopicActivity;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ErrorOrStoreActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * 来源，为"pager"时按课程获取题目
     */
    String source;

    ErrorOrStorePagerAdapter pagerAdapter;

    String extraInfo;

    /**
     * Orders questions by comparing their type ids as strings, so "1" sorts before "2", "3" and
     * "4". Collections.sort is stable, so questions of the same type keep the order the server
     * sent.
     */
    class QuestionComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            QuestionItem l = (QuestionItem) lhs;
            QuestionItem r = (QuestionItem) rhs;

            return l.getQuestionType().compareTo(r.getQuestionType());

        }

    }

    /**
     * Set to true only by ResultHandler after grading, and reset to false by showCachedQuestions.
     */
    public boolean isDone;
    /**
     * Short-answer text keyed by question id. saveShortAnswer stores only non-blank text, so a key
     * here means the question counts as answered for submitting and for the answer card.
     */
    public HashMap<String, String> shortAnswerMap = new HashMap<String, String>();
    /**
     * Opened by SubmitConfirmListener while grading runs, and closed by dismissProgress from
     * ResultHandler.
     */
    public ProgressDialog progressDialog;
    /**
     * Index of the page on screen. PageChangeListener, onActivityResult, DeleteSuccessListener,
     * the cache lookup and ListHandler each set it, together with currentQuestionId and
     * currentCourseId, so that favourite, ask and remove actions act on the visible question.
     */
    int currentPosition;
    String currentQuestionId;
    /**
     * 页面类型，决定加载哪类题目
     */
    int cmd;
    /**
     * True between onResume and onPause.
     */
    boolean isResumed;
    /**
     * 视图控件
     */
    private LoadingLayout loadingLayout;
    private ViewPager viewPager;
    TextView countTextView;
    private TextView titleTextView, calcButton;
    /**
     * rightButton is the submit button. initViews gives it its text and hides it, ListHandler
     * shows it once questions arrive, and cached mode and ResultHandler hide it with GONE.
     */
    TextView rightButton, partNameTextView, favoriteButton;
    private TextView askButton, showAnswerButton;
    /**
     * 参数
     */
    /**
     * 课程id
     */
    String siteCourseId;
    /**
     * 需要查看的试卷或者错题集合
     */
    ArrayList<QuestionItem> questionList = new ArrayList<QuestionItem>();
    /**
     * 套卷id
     */
    private String pointId;
    /**
     * 套卷名称
     */
    String pointName;
    /**
     * questionId, QuestionAnswerInfo
     */
    private HashMap<String, QuestionAnswerInfo> questionInfoMap;
    Handler resultHandler;
    private ExamParamBuilder paramBuilder;
    String type;
    /**
     * Set by the show-answer toggle to the page whose answer panel it opened, and back to -1 when
     * it closes the panel.
     */
    public int selectedPosition = -1;
    /**
     * 问题index--哪个选项选中
     */
    public HashMap<String, ArrayList<Integer>> optionSelectAnswerMap = new HashMap<String, ArrayList<Integer>>();
    /**
     * 取得所有的id
     */
    public ArrayList<String> doneQuestionIds;
    List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
    /**
     * 问题index--分数
     */
    public HashMap<String, Float> scoreMap = new HashMap<String, Float>();

    /**
     * One shared instance, used both by sortAndShow and by QuestionsListener before the list is
     * posted.
     */
    QuestionComparator questionComparator = new QuestionComparator();

    /**
     * Course id of the question on screen. Favourite calls use it when source is "pager", and
     * askQuestion falls back to it when siteCourseId is empty.
     */
    String currentCourseId;

    /**
     * Read from the intent in cached mode or produced by SubmitPaperThread, then passed to the
     * answer card.
     */
    public ArrayList<QuestionResult> questionResults;

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    @SuppressLint("NewApi")
    protected void initContentView() {
        setContentView(R.layout.exam_layout);
        // On API levels above 9, replaces the calling thread's StrictMode policy with one that
        // permits everything, so disk or network access on that thread is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Added here and removed in onDestroy. The answer-card button scans this list to see
        // whether an answer-card screen is already open.
        ExamActivityStack.activities.add(this);
    }

    @Override
    protected void initData() {
        // Every later step depends on cmd: initViews reads it for the favourite button,
        // loadQuestions switches on it, and onBackPressed and the card button branch on it.
        cmd = getIntent().getIntExtra("cmd", 11211);
        siteCourseId = getIntent().getStringExtra("siteCourseID");
        pointId = getIntent().getStringExtra("pointID");
        pointName = getIntent().getStringExtra("pointName");
        type =  getIntent().getStringExtra("type");
        paramBuilder = new ExamParamBuilder(this);
        // When source is "pager", loaders, favourite calls and asking use course ids (siteCourseId
        // or currentCourseId) instead of the topic id from PageExtra.
        source = getIntent().getStringExtra("source");

    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countTextView = (TextView) findViewById(R.id.countTextView);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        rightButton = (TextView) findViewById(R.id.rightButton);
        calcButton = (TextView) findViewById(R.id.Button_calc);
        // The right title button serves as the submit button; it stays hidden until a question
        // list has loaded.
        rightButton.setText("交卷");
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setVisibility(View.INVISIBLE);
        // Reads cmd, so initData must already have filled it; otherwise the field is still 0 and
        // the favourite button would be hidden.
        favoriteButton = (TextView) findViewById(R.id.Button_favorite);
        // 错题页面和缓存题目页面不显示收藏按钮
        if (cmd == 0
                || cmd == 1
                || cmd == 4) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
        }
        askButton = (TextView) findViewById(R.id.Button_ask);
        showAnswerButton = (TextView) findViewById(R.id.showAnswerButton);
    }

    @Override
    protected void initListeners() {
        rightButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        showAnswerButton.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        View leftButton = findViewById(R.id.leftButton);
        // Enlarges the back button's touch area through ViewUtil before attaching the click
        // handler.
        ViewUtil.expandTouchArea(leftButton, 20, 20, 80, 80);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        TextView cardButton = (TextView) findViewById(R.id.Button_card);
        cardButton.setText("答题卡");
        cardButton.setVisibility(View.VISIBLE);
        cardButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.helpExamImageView))
                .setOnClickListener(this);
        partNameTextView = (TextView) findViewById(R.id.recordPaperPartNameTextView);
        // Page changes update currentPosition and refresh the count, type name and favourite
        // button through PageChangeListener.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    final void loadPointQuestions() {
        // With no network a toast is shown and nothing is requested, so the loading view stays on
        // screen.
        if (!NetUtil.isNetworkAvailable(context)) {

            MyToast.show(context, "请连接网络");
            return;
        }
        // The URL is the "examapi" base property followed by the endpoint property, with the query
        // built from the parameter map; only page pageIndex with up to pageSize questions is asked
        // for.
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
                + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_GET_QUESTION_BY_POINTID");
        Map<String, String> param = paramBuilder.getPointQuestionParams(siteCourseId, pointId,
                pageIndex + "", pageSize + "");
        // cacheKey is set before the request is queued, because the response listener's background
        // save writes under whatever key the field holds when that thread runs.
        cacheKey = buildCacheKey(cmd, type, "EXAM_QZ_GET_QUESTION_BY_POINTID", siteCourseId);
        url = StringUtil.buildUrl(url, param);
        StringRequest request = new StringRequest(url,
                new PointQuestionsListener(this),
                new PointQuestionsErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Passes the parsed list to ListHandler through its message queue. The caller sets what, but
     * ListHandler does not read it.
     */
    final void sendQuestionList(ArrayList<QuestionItem> list, int what) {
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = what;
        listHandler.sendMessage(msg);
    }

    /**
     * Same flow as loadPointQuestions, against the wrong-answers-by-point endpoint; the response
     * goes through the same parsing.
     */
    final void loadPointErrorQuestions() {
        if (!NetUtil.isNetworkAvailable(context)) {

            MyToast.show(context, "请连接网络");
            return;
        }
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
                + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_GET_MYERRORQUES_BY_POINT");
        Map<String, String> param = paramBuilder.getPointErrorParams(siteCourseId, pointId,
                pageIndex + "", pageSize + "");
        cacheKey = buildCacheKey(cmd, type, "EXAM_QZ_GET_MYERRORQUES_BY_POINT", siteCourseId);
        url = StringUtil.buildUrl(url, param);

        StringRequest request = new StringRequest(url,
                new PointErrorsListener(this),
                new PointErrorsErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 查看全部收藏题
     */
    final void loadAllFavoriteQuestions() {
        if (!NetUtil.isNetworkAvailable(context)) {

            MyToast.show(context, "请连接网络");
            return;
        }
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi");
        Map<String, String> param;
        String cmdKey;
        // For source "pager", questions are fetched by course with siteCourseId. Otherwise they
        // are fetched by subject with PageExtra.getTopicid() and the flag "1", which is also part
        // of the cache key.
        if (!StringUtil.isEmpty(source) && "pager".equals(source)) {
            // 按课程获取
            param = paramBuilder.getCourseFavoriteParams(siteCourseId, pageIndex + "", pageSize + "");
            cmdKey = "EXAM_QZ_GET_QUESTION_BY_SITECOURSEID";
            cacheKey = buildCacheKey(cmd, type, "EXAM_QZ_GET_QUESTION_BY_SITECOURSEID", siteCourseId);
        } else {
            // 按科目获取
            param = paramBuilder.getSubjectQuestionParams(PageExtra.getTopicid(), "1", pageIndex + "", pageSize + "");
            cmdKey = "EXAM_GET_QUESTION_BY_EDUSUBJECTID";
            cacheKey = buildCacheKey(cmd, type, "EXAM_GET_QUESTION_BY_EDUSUBJECTID", PageExtra.getTopicid());
        }
        url += BaseConfig.getInstance().getConfig().getProperty(cmdKey);

        url = StringUtil.buildUrl(url, param);
        StringRequest request = new StringRequest(url,
                new SiteQuestionsListener(this),
                new SiteQuestionsErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * 查看全部错题
     */
    final void loadAllErrorQuestions() {

        if (!NetUtil.isNetworkAvailable(context)) {

            MyToast.show(context, "请连接网络");
            return;
        }
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi");
        Map<String, String> param;
        String cmdKey;
        // Mirrors loadAllFavoriteQuestions but passes "2" to the subject endpoint and uses the
        // wrong-answer course endpoint for "pager".
        if (!StringUtil.isEmpty(source) && "pager".equals(source)) {
            // 按课程获取
            param = paramBuilder.getCourseErrorParams(siteCourseId, pageIndex + "", pageSize + "");
            cmdKey = "EXAM_QZ_GET_MYERRORQUES_BY_SITECOURSE";
            cacheKey = buildCacheKey(cmd, type, "EXAM_QZ_GET_MYERRORQUES_BY_SITECOURSE", siteCourseId);
        } else {
            // 按科目获取
            param = paramBuilder.getSubjectQuestionParams(PageExtra.getTopicid(), "2", pageIndex + "", pageSize + "");
            cmdKey = "EXAM_GET_QUESTION_BY_EDUSUBJECTID";
            cacheKey = buildCacheKey(cmd, type, "EXAM_GET_QUESTION_BY_EDUSUBJECTID", PageExtra.getTopicid());

        }
        url += BaseConfig.getInstance().getConfig().getProperty(cmdKey);
        url = StringUtil.buildUrl(url, param);
        StringRequest request = new StringRequest(url,
                new SiteErrorsListener(this),
                new SiteErrorsErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(request);

    }

    //事先的缓存！
    String cacheKey = null;

    /**
     * Joins its four parts with underscores. For example, cmd 1, type "0", source key
     * "EXAM_QZ_GET_MYERRORQUES_BY_POINT" and id "55" give
     * "1_0_EXAM_QZ_GET_MYERRORQUES_BY_POINT_55". Null parts become the text "null".
     */
    private String buildCacheKey(int cmd, String type, String sourceKey, String siteCourseId) {
        StringBuilder cacheKey = new StringBuilder()
                .append(cmd).append("_")
                .append(type).append("_")
                .append(sourceKey).append("_")
                .append(siteCourseId);
        return cacheKey.toString();
    }

    /**
     * Writes on a new thread. SaveQuestionsThread copies the list first, so later removals from
     * questionList do not change what that thread saves.
     */
    private void saveQuestions(ArrayList<QuestionItem> list) {
        new Thread(new SaveQuestionsThread(this, list)).start();
    }

    int unusedCount = 0;
    /**
     * Posting this redraws the pages; it does nothing while pagerAdapter is still null.
     */
    Runnable refreshTask = new RefreshTask(this);

    /**
     * Stores the text against currentQuestionId, so the page must be current when this is called.
     * Whitespace-only text removes the entry, which un-answers the question. answer must not be
     * null, because trim is called on it.
     */
    public void saveShortAnswer(String answer) {
        if (answer.trim().equals("")) {
            shortAnswerMap.remove(currentQuestionId);
            Logger.info(tag, "remove:" + currentQuestionId);
        } else {
            shortAnswerMap.put(currentQuestionId, answer);
            Logger.info(tag, "put:" + currentQuestionId + ":" + answer);
        }
    }

    /**
     * Shows a 1-based position; for example, currentPosition 2 of 10 questions shows "3/10".
     */
    public void updateCountText() {
        countTextView.setText((currentPosition + 1) + "/" + questionList.size());
    }

    /**
     * Created with the activity object, so it is bound to the looper of the thread that builds the
     * activity, and messages from other threads are handled there.
     */
    private Handler listHandler = new ListHandler(this);

    @Override
    protected void loadData() {
        loadQuestions();
    }

    @Override
    protected void release() {

    }

    /**
     * Cached mode (cmd 4): questions come from QuestionCacheStore under the "cacheKey" extra
     * rather than from the network. Answer state (doneQuestionIds, questionResults) also comes
     * from the intent, and the counter and submit button are hidden.
     */
    private void showCachedQuestions() {

        int cid = 0;

        String questionId = getIntent().getStringExtra("questionId");
        String partname = getIntent().getStringExtra("partname");
        // This local shadows the type field but reads the same "type" extra that initData stored.
        String type = getIntent().getStringExtra("type");
        doneQuestionIds = getIntent().getStringArrayListExtra(
                "doneQuestionIds");
        isDone = false;

        currentPosition = 0;
        titleTextView.setText(partname);
        countTextView.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.GONE);
        questionResults = (ArrayList<QuestionResult>) getIntent().getExtras().getSerializable("questionResults");
        cacheKey = getIntent().getStringExtra("cacheKey");
        // If the cache under this key yields no questions, the toast and finish below run; the
        // type info map is built first either way.
        questionList = QuestionCacheStore.getQuestions(context, cacheKey);
        updateInfo();

        if (questionList.isEmpty()) {
            MyToast.show(this, R.string.exam_no_question_information);
            finish();
        } else {
            // 找到当前题号
            for (cid = 0; cid < questionList.size(); cid++) {
                // Finds the question named by the "questionId" extra. If none matches,
                // currentPosition stays 0 and currentQuestionId is not set here.
                if (questionList.get(cid).getId().equals(questionId)) {
                    currentQuestionId = questionList.get(cid).getId();
                    currentCourseId = questionList.get(cid).getSiteCourseId();
                    currentPosition = cid;
                    break;
                }
            }
            hideLoading();
            // The adapter receives listHandler and updateHandler so that its pages can send
            // messages back, such as removing a question (what 2) or refreshing the favourite
            // button (what 1).
            pagerAdapter = new ErrorOrStorePagerAdapter(type, questionInfoMap,
                    questionList, ErrorOrStoreActivity.this, listHandler,
                    updateHandler);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    public void loadQuestions() {
        // Created before any load, because SubmitPaperThread later signals this handler when
        // grading finishes.
        resultHandler = new ResultHandler(this);
        switch (cmd) {
            case 1:
                // 单个套卷的错题
                titleTextView.setText(pointName);
                loadPointErrorQuestions();
                break;
            case 0:
                titleTextView.setText("全部错题");
                loadAllErrorQuestions();
                break;
            case 3:
                titleTextView.setText(pointName);
                loadPointQuestions();
                break;
            case 2:
                titleTextView.setText("全部收藏题");
                loadAllFavoriteQuestions();
                break;
            case 4:
                // 从缓存读取题目
                showCachedQuestions();
                break;
            default:
                break;
        }
    }

    /**
     * Needs currentPosition to be a valid index; ListHandler sets it to 0 first. The type info map
     * is rebuilt after sorting so that type numbering follows the sorted order.
     */
    private void sortAndShow(String type) {
        Collections.sort(questionList, questionComparator);
        if (questionList.size() > 0) {
            currentQuestionId = questionList.get(currentPosition).getId();
            currentCourseId = questionList.get(currentPosition).getSiteCourseId();
        }
        updateInfo();
        pagerAdapter = new ErrorOrStorePagerAdapter(type, questionInfoMap,
                questionList, ErrorOrStoreActivity.this, listHandler,
                updateHandler);

        viewPager.setAdapter(pagerAdapter);
    }

    public void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative "pause" button
     * finishes the activity, leaving the question list that was already saved in the cache.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("您是否要停止做题？");
        dialog.setPositiveButton("取消", new ExitCancelListener(this));
        dialog.setNegativeButton("暂停做题", new ExitPauseListener(this));

        dialog.create().show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.leftButton:
                showExitDialog();
                break;
            case R.id.Button_calc:
                startActivity(new Intent(ErrorOrStoreActivity.this, CalcActivity.class));
                break;
            case R.id.rightButton:
                // Submission needs at least one answer in either map; otherwise the "no question
                // done" toast is shown.
                if (optionSelectAnswerMap.size() > 0 || shortAnswerMap.size() > 0) {
                    showSubmitDialog(this);
                } else {
                    MyToast.show(this, R.string.exam_not_do_question);
                }
                break;
            case R.id.Button_ask:
                // Asking needs a bought course, an unexpired course and a remaining free count
                // other than "0"; otherwise a prompt dialog is shown.
                if (PageExtra.isBuy()) {
                    if (!new LoginDataController(this).isExpire(PageExtra.getSubjectid(), PageExtra.getUid())) {
                        new FaqPromptDialog(this).showIfNoFreeCount(new Runnable() {
                            @Override
                            public void run() {
                                askQuestion();
                            }
                        });
                    } else {
                        new FaqPromptDialog(this).show();
                    }
                } else {
                    new FaqPromptDialog(this).showMessage(getString(R.string.course_not_buy_course_faq_download_exam));
                }

                break;
            case R.id.Button_card:
                // Ignored while the loading view is still up, because questionList may not be
                // filled yet.
                if (loadingLayout.isShown()) {
                    return;
                }
                intent = new Intent(ErrorOrStoreActivity.this,
                        ErrorOrStoreQuestionListActivity.class);
                // In cached mode, if an answer-card screen is already in the activity stack, this
                // screen just closes and returns to it. Otherwise the current extras are forwarded
                // along with questionResults.
                if (cmd == 4) {
                    for (Activity act : ExamActivityStack.activities) {
                        if (act.getClass().equals(
                                ErrorOrStoreQuestionListActivity.class)) {
                            finish();
                            return;
                        }
                    }
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null)
                        intent.putExtras(bundle);
                    intent.putExtra("questionResults", questionResults);
                } else {
                    // Done ids are the union of both maps' keys, so an id that has both an option
                    // answer and a short answer appears twice.
                    doneQuestionIds = new ArrayList<String>();
                    Set<String> optionQuestionIds = optionSelectAnswerMap.keySet();
                    if (optionQuestionIds != null)
                        doneQuestionIds.addAll(optionQuestionIds);
                    Set<String> shortQuestionIds = shortAnswerMap.keySet();
                    if (shortQuestionIds != null)
                        doneQuestionIds.addAll(shortQuestionIds);
                    intent.putExtra("optionSelectAnswerMap", optionSelectAnswerMap);
                    intent.putExtra("shortAnswerMap", shortAnswerMap);
                    ((ModelApplication) getApplicationContext()).setExamActivity(this);
                }
                intent.putExtras(new Bundle());
                intent.putExtra("cacheKey", cacheKey);
                intent.putStringArrayListExtra("doneQuestionIds", doneQuestionIds);
                intent.putExtra("cmd", cmd);
                intent.putExtra("type", type);
                String paperName = "";
                // The card's title uses pointName when it is present. Otherwise type "0" gives the
                // all-errors title, "1" the all-favourites title, and any other type an empty
                // string.
                if ("0".equals(type)) {
                    // 错题
                    paperName = (StringUtil.isEmpty(pointName)) ? "全部错题" : pointName;

                } else if ("1".equals(type)) {
                    // 收藏题
                    paperName = (StringUtil.isEmpty(pointName)) ? "全部收藏题" : pointName;
                }
                intent.putExtra("paperName", paperName);
                intent.putExtra("isFinished", false);
                // Request code 1; onActivityResult moves the pager to the question the card
                // returns.
                startActivityForResult(intent, 1);

                break;

            case R.id.helpExamImageView:
                break;
            case R.id.Button_favorite:
                // Toggling needs the network because both add and remove go through server
                // requests.
                if (NetUtil.isNetworkAvailable(this)) {
                    toggleFavorite();
                } else {
                    MyToast.show(this, R.string.global_no_internet);
                }
                break;
            case R.id.showAnswerButton:
                try {
                    if (pagerAdapter != null && pagerAdapter.getCurrentView() != null) {
                        View answerLayout = pagerAdapter.getCurrentView()
                                .findViewById(
                                        R.id.answerLayout);
                        // Toggles the answer and analysis panels of the page on screen and records
                        // in selectedPosition which page has them open. When opening, it also
                        // scrolls the option list.
                        if (answerLayout.isShown()) {
                            selectedPosition = -1;
                            answerLayout.setVisibility(View.GONE);
                            pagerAdapter.getCurrentView().findViewById(R.id.resolveLayout)
                                    .setVisibility(View.GONE);
                        } else {
                            selectedPosition = currentPosition;
                            answerLayout.setVisibility(View.VISIBLE);
                            pagerAdapter.getCurrentView().findViewById(R.id.resolveLayout)
                                    .setVisibility(View.VISIBLE);
                            ListView l = (ListView) (pagerAdapter.getCurrentView())
                                    .findViewById(R.id.question_opions_list);
                            l.setSelection(l.getBottom());
                        }
                    }

                } catch (Exception e) {
                    // Any exception, for example from a page without these views, is printed and
                    // the click has no further effect.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // If reading the extra throws, the id stays "-1", and the loop then moves only to a
            // question with that id.
            String questionId = "-1";
            try {
                questionId = data.getExtras().getString("questionId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < questionList.size(); i++) {
                if (questionId.equals(questionList.get(i).getId())) {
                    currentQuestionId = questionList.get(i).getId();
                    currentCourseId = questionList.get(i).getSiteCourseId();
                    currentPosition = i;
                    viewPager.setCurrentItem(currentPosition);
                    break;
                }
            }

        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so one of the two buttons must be
     * chosen. The passed activity hosts both this dialog and the progress dialog.
     */
    public void showSubmitDialog(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(R.string.exam_submit_paper).setCancelable(false)
                .setPositiveButton("是", new SubmitConfirmListener(this,activity))
                .setNegativeButton("否", new SubmitCancelListener(this));
        dialog.create().show();
    }

    /**
     * Grading runs on its own thread; its results come back through resultHandler.
     */
    public void submitPaper(Activity activity) {
        new SubmitPaperThread(this, activity).start();
    }

    private void askQuestion() {

        // Falls back to the on-screen question's course. The assignment is permanent, so later
        // asks and favourite calls without source "pager" also use this id.
        if (TextUtils.isEmpty(siteCourseId)) {
            siteCourseId = currentCourseId;
        }
        if (!TextUtils.isEmpty(siteCourseId) && !questionList.isEmpty()) {
            Intent intent = new Intent(this, FaqTopicActivity.class);
            intent.putExtra("siteCourseID", siteCourseId);
            intent.putExtra("QNo", currentQuestionId);
            String QNoName = "";
            // The question title sent with the ask is the first 20 characters of the content. For
            // example, a 25-character content keeps characters 0 to 19, and a 12-character content
            // is sent whole.
            if (questionList.get(currentPosition).getContent().length() > 20) {
                QNoName = questionList.get(currentPosition).getContent().substring(0, 20);
            } else {
                QNoName = questionList.get(currentPosition).getContent();
            }
            intent.putExtra("QNoName", QNoName);
            intent.putExtra("QNoPaperName", "");
            // 表示启动的是试题问答，跟课件问答区分开
            intent.putExtra("type", 99);
            startActivity(intent);
        }
    }

    /**
     * The dialog offers removal when the local table marks the question as favourite, or when this
     * is the favourite list (type "1"). Otherwise it offers adding, and the confirm listener adds.
     */
    private void toggleFavorite() {
        String title = "是否收藏该题目？";
        if (!ExamService.isExistFavorite(currentQuestionId, PageExtra.getUid())) {
            if ("1".equals(type)) {
                title = "取消该题目收藏？";
            }
        } else {
            title = "取消该题目收藏？";
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        // add is true only when the title stayed as the add prompt. Both remove cases, and any
        // case with a local favourite record, therefore go through removeFavorite.
        dialog.setPositiveButton("是", new FavoriteConfirmListener(this, "是否收藏该题目？".equals(title)));
        dialog.setNegativeButton("否", null);
        dialog.create();
        dialog.show();
    }

    /**
     * On success, DeleteSuccessListener drops the question from this screen's list, whichever list
     * is shown.
     */
    final void removeFavorite() {
        requestCurrentFavoriteDeletion();
    }

    private void requestCurrentFavoriteDeletion() {
        deleteFavoriteQuestion(questionList.get(currentPosition).getId());
    }

    /**
     * The course id is chosen as in deleteFavoriteQuestion.
     */
    final void addFavorite() {
        // Takes the id of the question at currentPosition when confirmed. The id and course id are
        // passed on to SaveSuccessListener to update local state.
        String qid = questionList.get(currentPosition).getId();
        String courseId = !StringUtil.isEmpty(source) && "pager".equals(source) ? currentCourseId : siteCourseId;
        String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
                + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_SAVE_FAV_QUESTIONS");
        url = StringUtil.buildUrl(url, paramBuilder.getFavoriteParams(qid, courseId, "", "0"));
        BaseApplication.getInstance().addToRequestQueue(new StringRequest(url,
                        new SaveSuccessListener(this, qid, courseId),
                        new SaveErrorListener(this)));
    }

    /**
     * Rebuilds the map from scratch and numbers types in list order. For example, types [1,1,2]
     * give (type 1, index 1), (type 1, index 2), (type 2, index 1). The list must already be
     * sorted, or a type split across runs would get two numbers.
     */
    private void updateInfo() {
        questionInfoMap = new HashMap<String, QuestionAnswerInfo>();
        String curType = null;
        int count = 0;
        int typeNum = 0;
        for (int i = 0; i < questionList.size(); i++) {
            count++;
            String newType = getTypeName(questionList.get(i).getQuestionType());
            String questionId = questionList.get(i).getId();
            if (curType == null || !curType.equals(newType)) {
                curType = newType;
                typeNum++;
                count = 1;
            }
            QuestionAnswerInfo info = new QuestionAnswerInfo();
            info.setQuestionId(questionId);
            info.setTypeName(curType);
            info.setStatus(0);
            info.setTypeIndex(typeNum);
            info.setIndexInType(count);
            questionInfoMap.put(questionId, info);
        }
    }

    /**
     * Called through UpdateHandler (what 2) with the adapter's position. It removes the question,
     * saves the shorter list to the cache and redraws. When the last question goes, it returns to
     * the caller with "flush" set and finishes.
     */
    private void removeQuestion(int position) {
        questionList.remove(position);
        saveQuestions(questionList);
        pagerAdapter.refresh();
        if (position >= 0) {
            if (position == 0) {
                if (questionList.size() > 0) {
                    viewPager.setCurrentItem(position);
                    countTextView.setText("1/" + questionList.size());
                    pagerAdapter.refresh();
                } else {
                    Intent intent = new Intent(this, ExamCourseErrorOrStoreActivity.class);
                    intent.putExtra("flush", "1");
                    // A pointId that is non-empty and not the text "null" gives result code 365;
                    // otherwise the code is 369.
                    if (!StringUtil.isEmpty(pointId) && !"null".equals(pointId)) {
                        setResult(365, intent);
                    } else {
                        setResult(369, intent);
                    }
                    finish();
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * pos must be a valid index. The icon and text follow that item's isFavorite flag, which
     * SaveSuccessListener sets and removeCurrentQuestion clears.
     */
    private void updateFavoriteButton(int pos) {
        if (questionList.get(pos).isFavorite()) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.error_or_store_favorate_collect_selector), null, null);
            favoriteButton.setText(R.string.exam_cancel_favorite);
        } else {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.error_or_store_favorate_uncollect_selector), null, null);
            favoriteButton.setText(R.string.exam_do_favorite);
        }
    }

    /**
     * A non-numeric type throws NumberFormatException from parseInt, and numbers other than 1 to 4
     * give an empty name.
     */
    final String getTypeName(String type) {
        String typeName = "";
        switch (Integer.parseInt(type)) {
            case 1:
                typeName = "单项选择题";
                break;
            case 2:
                typeName = "多项选择题";
                break;
            case 3:
                typeName = "判断题";
                break;
            case 4:
                typeName = "简答题";
                break;
        }
        return typeName;
    }

    /**
     * Deletes the local favourite record if one exists; failures there are printed and do not stop
     * the removal. Then it removes the question from the list and the cache and redraws.
     */
    final void removeCurrentQuestion() {

        try {
            boolean isFavorite = ExamService.isExistFavorite(
                    questionList.get(currentPosition).getId(),
                    PageExtra.getUid());
            if (isFavorite) {
                ExamService.deleteFavorite(questionList.get(currentPosition).getId(), PageExtra.getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        questionList.get(currentPosition).setFavorite(false);
        questionList.remove(currentPosition);
        saveQuestions(questionList);
        pagerAdapter.refresh();
        // After removal, index 0 either shows the new first question with the count reset to
        // "1/N", or, if the list is empty, ends the screen with the same result codes as
        // removeQuestion.
        if (currentPosition >= 0) {
            if (currentPosition == 0) {
                if (questionList.size() > 0) {
                    viewPager.setCurrentItem(currentPosition);
                    pagerAdapter.refresh();
                    countTextView.setText("1/" + questionList.size());
                } else {
                    Intent intent = new Intent(this, ExamCourseErrorOrStoreActivity.class);
                    intent.putExtra("flush", "1");
                    if (!StringUtil.isEmpty(pointId) && !"null".equals(pointId)) {

                        setResult(365, intent);
                    } else {
                        setResult(369, intent);
                    }
                    finish();
                }

            } else {
                // The page at the same index now holds the question that followed the removed one.
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    private void deleteFavoriteQuestion(String qid) {
        String url = "";

        Map<String, String> param;
        // The course id follows source: currentCourseId when source is "pager", otherwise
        // siteCourseId. addFavorite uses the same rule.
        if (!StringUtil.isEmpty(source) && "pager".equals(source)) {
            param = paramBuilder.getDeleteFavoriteParams(qid, currentCourseId, "", "");
        } else {
            param = paramBuilder.getDeleteFavoriteParams(qid, siteCourseId, "", "");
        }
        url += BaseConfig.getInstance().getConfig().getProperty("examapi")
                + BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_DELETE_FAV_QUESTIONS");
        url = StringUtil.buildUrl(url, param);
        BaseApplication.getInstance().addToRequestQueue(new StringRequest(url,
                        new DeleteSuccessListener(this, qid),
                        new DeleteErrorListener(this)));
    }

    /**
     * Cancels only a progress dialog that exists and is still showing, so a repeated call does
     * nothing.
     */
    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside cached mode, back asks through the exit dialog. In cached mode it returns result
        // 365 with "flush" set and finishes at once.
        if (cmd != 4) {
            showExitDialog();
        } else {
            Intent intent = new Intent(this, ExamCourseErrorOrStoreActivity.class);
            intent.putExtra("flush", "1");
            setResult(365, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so the answer-card check in onClick no
        // longer sees this screen.
        ExamActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    int pageIndex = 0;
    /**
     * Only the first page of up to 200 questions is ever requested; both values are sent to the
     * server as strings.
     */
    int pageSize = 200;

    /**
     * Passed to every adapter created in sortAndShow and showCachedQuestions.
     */
    private Handler updateHandler = new UpdateHandler(this);

    /**
     * Shows the String value of any message's obj as a toast.
     */
    public Handler messageHandler = new MessageHandler(this);

    /** 翻页: 记下当前题, 更新题号、题型和收藏按钮 */
    static class PageChangeListener implements ViewPager.OnPageChangeListener {
        private final ErrorOrStoreActivity activity;

        PageChangeListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the new index before showPage reads it.
            activity.currentPosition = position;
            showPage(activity);
        }

        /** 当前题的题号、题型和收藏按钮 */
        static void showPage(ErrorOrStoreActivity activity) {
            // Needs a non-empty list and a valid currentPosition. It updates the current ids, the
            // counter, the type label and the favourite button together.
            QuestionItem item = activity.questionList.get(activity.currentPosition);
            activity.currentQuestionId = item.getId();
            activity.currentCourseId = item.getSiteCourseId();
            activity.updateCountText();
            QuestionAnswerInfo info = activity.questionInfoMap.get(item.getId());
            // A question missing from questionInfoMap shows an empty type label.
            activity.partNameTextView.setText(info == null ? "" : info.getTypeName());
            activity.updateFavoriteButton(activity.currentPosition);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 题目表: {code, questionList:[{questionID, quesTypeID, siteCourseID, content, answer, analysis,
     * isFavorite, userAnswer, options:[{value, option}]}]};存入缓存后交给 ListHandler.
     */
    static class QuestionsListener implements Response.Listener<String> {
        final ErrorOrStoreActivity activity;

        QuestionsListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ArrayList<QuestionItem> list = new ArrayList<QuestionItem>();
            try {
                // questionID, quesTypeID and each option's value and option are read with
                // getString and must be present. The other fields fall back to empty strings
                // through optString.
                JSONArray items = new JSONObject(response).getJSONArray("questionList");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    QuestionItem item = new QuestionItem();
                    item.setId(json.getString("questionID"));
                    item.setQuestionType(json.getString("quesTypeID"));
                    item.setSiteCourseId(json.optString("siteCourseID"));
                    item.setContent(json.optString("content"));
                    item.setAnswer(json.optString("answer"));
                    item.setAnalysis(json.optString("analysis"));
                    item.setUserAnswer(json.optString("userAnswer"));
                    // Only the exact string "1" marks a question as favourite.
                    item.setFavorite("1".equals(json.optString("isFavorite")));
                    JSONArray options = json.optJSONArray("options");
                    for (int j = 0; options != null && j < options.length(); j++) {
                        Option option = new Option();
                        option.setValue(options.getJSONObject(j).getString("value"));
                        option.setOption(options.getJSONObject(j).getString("option"));
                        // Sequence numbers start at 1, while the option indices in
                        // optionSelectAnswerMap are 0-based positions in getOptions().
                        option.setSequence(j + 1);
                        item.getOptions().add(option);
                    }
                    list.add(item);
                }
            } catch (Exception e) {
                // Any parse failure discards the whole response and runs the same path as a
                // network error: the toast, then the screen closes.
                new QuestionsErrorListener(activity).onErrorResponse(new VolleyError(e));
                return;
            }
            // Sort, save and post in this order, so the cache and the pager get the same ordering;
            // the save reads the cacheKey set by the loader.
            Collections.sort(list, activity.questionComparator);
            activity.saveQuestions(list);
            activity.sendQuestionList(list, 1);
        }
    }

    /**
     * These four subclasses, like the four error-listener subclasses below, add nothing; every
     * loader shares the same parsing and error handling.
     */
    static class PointQuestionsListener extends QuestionsListener {
        PointQuestionsListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class PointErrorsListener extends QuestionsListener {
        PointErrorsListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class SiteQuestionsListener extends QuestionsListener {
        SiteQuestionsListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class SiteErrorsListener extends QuestionsListener {
        SiteErrorsListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    /** 题目没取到: 提示后关闭 */
    static class QuestionsErrorListener implements Response.ErrorListener {
        final ErrorOrStoreActivity activity;

        QuestionsErrorListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Used for both failed requests and unparseable responses; the screen closes because
            // there is nothing to show.
            activity.hideLoading();
            MyToast.show(activity, R.string.exam_no_question_information);
            activity.finish();
        }
    }

    static class PointQuestionsErrorListener extends QuestionsErrorListener {
        PointQuestionsErrorListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class PointErrorsErrorListener extends QuestionsErrorListener {
        PointErrorsErrorListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class SiteQuestionsErrorListener extends QuestionsErrorListener {
        SiteQuestionsErrorListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    static class SiteErrorsErrorListener extends QuestionsErrorListener {
        SiteErrorsErrorListener(ErrorOrStoreActivity activity) {
            super(activity);
        }
    }

    /** 把题目表写入缓存 (答题卡与回看用) */
    static class SaveQuestionsThread implements Runnable {
        private final ErrorOrStoreActivity activity;
        private final ArrayList<QuestionItem> list;

        SaveQuestionsThread(ErrorOrStoreActivity activity, ArrayList<QuestionItem> list) {
            this.activity = activity;
            // A copy is taken on the calling thread before the worker starts.
            this.list = new ArrayList<QuestionItem>(list);
        }

        @Override
        public void run() {
            // cacheKey is read when the thread runs, not when it was created.
            QuestionCacheStore.saveQuestions(activity, activity.cacheKey, list);
        }
    }

    /** 重画各题页 */
    static class RefreshTask implements Runnable {
        private final ErrorOrStoreActivity activity;

        RefreshTask(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.pagerAdapter != null) {
                activity.pagerAdapter.refresh();
            }
        }
    }

    /** 取到的题目表: 没有题时提示并关闭, 否则按题型排好显示 */
    static class ListHandler extends Handler {
        private final ErrorOrStoreActivity activity;

        ListHandler(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Replaces questionList with the posted list, so earlier references to the old list
            // stop following it.
            activity.questionList = (ArrayList<QuestionItem>) msg.obj;
            activity.hideLoading();
            if (activity.questionList.isEmpty()) {
                MyToast.show(activity, R.string.exam_no_question_information);
                activity.finish();
                return;
            }
            // Starts at the first question; showPage runs after the adapter is set, so the header
            // matches page 0.
            activity.currentPosition = 0;
            activity.sortAndShow(activity.type);
            activity.rightButton.setVisibility(View.VISIBLE);
            PageChangeListener.showPage(activity);
        }
    }

    /** 交卷后: 显示答案, 打开答题卡看对错 */
    static class ResultHandler extends Handler {
        private final ErrorOrStoreActivity activity;

        ResultHandler(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread after SubmitPaperThread has filled doneQuestionIds and
            // questionResults.
            activity.isDone = true;
            activity.dismissProgress();
            activity.rightButton.setVisibility(View.GONE);
            // Redraws the pages now that isDone is true and results exist.
            activity.pagerAdapter.refresh();
            Intent intent = new Intent(activity, ErrorOrStoreQuestionListActivity.class);
            intent.putExtra("cacheKey", activity.cacheKey);
            intent.putStringArrayListExtra("doneQuestionIds", activity.doneQuestionIds);
            intent.putExtra("questionResults", activity.questionResults);
            intent.putExtra("cmd", activity.cmd);
            intent.putExtra("type", activity.type);
            intent.putExtra("paperName", activity.titleTextView.getText().toString());
            // isFinished is true here and false when the card button opens the card, so the card
            // can tell a graded paper from one in progress.
            intent.putExtra("isFinished", true);
            activity.startActivityForResult(intent, 1);
        }
    }

    /** 1 更新收藏按钮 (arg1 为题的位置), 2 从表中去掉一题 */
    static class UpdateHandler extends Handler {
        private final ErrorOrStoreActivity activity;

        UpdateHandler(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // For what 1, arg1 is the position whose favourite state changed; for what 2, arg1 is
            // the position to remove. Other values are ignored.
            if (msg.what == 1) {
                activity.updateFavoriteButton(msg.arg1);
            } else if (msg.what == 2) {
                activity.removeQuestion(msg.arg1);
            }
        }
    }

    /** 显示一条提示 (obj) */
    static class MessageHandler extends Handler {
        private final ErrorOrStoreActivity activity;

        MessageHandler(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            MyToast.show(activity, String.valueOf(msg.obj));
        }
    }

    /** 取消、否: 只关闭对话框 */
    static class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only closes the dialog; the two subclasses below ignore their activity argument.
            dialog.dismiss();
        }
    }

    static class ExitCancelListener extends DismissListener {
        ExitCancelListener(ErrorOrStoreActivity activity) {
        }
    }

    static class SubmitCancelListener extends DismissListener {
        SubmitCancelListener(ErrorOrStoreActivity activity) {
        }
    }

    /** 暂停做题: 离开 (题目留在缓存中) */
    static class ExitPauseListener implements DialogInterface.OnClickListener {
        private final ErrorOrStoreActivity activity;

        ExitPauseListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves without grading; answers held only in the maps are not kept.
            dialog.dismiss();
            activity.finish();
        }
    }

    static class SubmitConfirmListener implements DialogInterface.OnClickListener {
        private final ErrorOrStoreActivity errorOrStoreActivity;
        private final Activity activity;

        SubmitConfirmListener(ErrorOrStoreActivity errorOrStoreActivity, Activity activity) {
            this.errorOrStoreActivity = errorOrStoreActivity;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The progress dialog is stored on the activity so that dismissProgress can close it
            // when ResultHandler runs.
            errorOrStoreActivity.progressDialog = ProgressDialog.show(activity, null, "正在交卷...");
            errorOrStoreActivity.submitPaper(activity);
        }
    }

    /**
     * Checks each answered question against its answer: 1 right, 0 wrong, 2 short answer (not
     * judged). Unanswered questions are left out.
     */
    static class SubmitPaperThread extends Thread {
        private final ErrorOrStoreActivity errorOrStoreActivity;

        SubmitPaperThread(ErrorOrStoreActivity errorOrStoreActivity, Activity activity) {
            this.errorOrStoreActivity = errorOrStoreActivity;
        }

        @Override
        public void run() {
            ArrayList<String> done = new ArrayList<String>();
            ArrayList<QuestionResult> results = new ArrayList<QuestionResult>();
            for (QuestionItem item : errorOrStoreActivity.questionList) {
                // Option answers are 0-based indices into item.getOptions(), keyed by question id.
                ArrayList<Integer> chosen = errorOrStoreActivity.optionSelectAnswerMap.get(item.getId());
                String answer = errorOrStoreActivity.shortAnswerMap.get(item.getId());
                QuestionResult result = new QuestionResult();
                if (chosen != null) {
                    // Sorting a copy makes the order of selection irrelevant. For example, picks
                    // [2,0] become [0,2], and the values of options 0 and 2 are concatenated in
                    // that order.
                    ArrayList<Integer> sorted = new ArrayList<Integer>(chosen);
                    Collections.sort(sorted);
                    StringBuilder letters = new StringBuilder();
                    for (int index : sorted) {
                        letters.append(item.getOptions().get(index).getValue());
                    }
                    answer = letters.toString();
                    // Right only when the concatenated values equal the stored answer exactly; any
                    // other string scores 0.
                    result.setResult(answer.equals(item.getAnswer()) ? 1 : 0);
                } else if (answer != null) {
                    result.setResult(2);
                } else {
                    continue;
                }
                result.setQuestionID(item.getId());
                result.setUserAnswer(answer);
                done.add(item.getId());
                results.add(result);
            }
            // Both fields are replaced in full, so questions answered earlier but cleared since
            // are not carried over.
            errorOrStoreActivity.doneQuestionIds = done;
            errorOrStoreActivity.questionResults = results;
            // Handled on the main thread, where the progress dialog is closed and the answer card
            // opened.
            errorOrStoreActivity.resultHandler.sendEmptyMessage(1);
        }
    }

    /** 确认后收藏或取消收藏当前题 */
    static class FavoriteConfirmListener implements DialogInterface.OnClickListener {
        private final ErrorOrStoreActivity activity;

        private final boolean add;

        FavoriteConfirmListener(ErrorOrStoreActivity activity, boolean add) {
            this.activity = activity;
            this.add = add;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The direction was fixed when the dialog was built, not re-read at click time.
            if (add) {
                activity.addFavorite();
            } else {
                activity.removeFavorite();
            }
        }
    }

    static class SaveSuccessListener implements Response.Listener<String> {
        private final ErrorOrStoreActivity activity;

        private final String qid, courseId;

        SaveSuccessListener(ErrorOrStoreActivity activity, String qid, String courseId) {
            this.activity = activity;
            this.qid = qid;
            this.courseId = courseId;
        }

        @Override
        public void onResponse(String response) {
            try {
                // Only code "1" counts as success; other codes or unparseable text fall through to
                // the failure toast.
                if ("1".equals(new JSONObject(response).optString("code"))) {
                    // Records the favourite locally so that toggleFavorite later offers removal
                    // for this question.
                    ExamService.writeFavorite(courseId, 0, "", qid, PageExtra.getUid());
                    // Marks every copy of the question id in the list, then refreshes the button
                    // for the page on screen.
                    for (int i = 0; i < activity.questionList.size(); i++) {
                        if (qid.equals(activity.questionList.get(i).getId())) {
                            activity.questionList.get(i).setFavorite(true);
                        }
                    }
                    activity.updateFavoriteButton(activity.currentPosition);
                    MyToast.show(activity, R.string.exam_favorite_success);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyToast.show(activity, "收藏失败");
        }
    }

    static class SaveErrorListener implements Response.ErrorListener {
        private final ErrorOrStoreActivity activity;

        SaveErrorListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MyToast.show(activity, "收藏失败");
        }
    }

    static class DeleteSuccessListener implements Response.Listener<String> {
        private final ErrorOrStoreActivity activity;

        private final String qid;

        DeleteSuccessListener(ErrorOrStoreActivity activity, String qid) {
            this.activity = activity;
            this.qid = qid;
        }

        @Override
        public void onResponse(String response) {
            try {
                // Only code "1" counts as success; any other response ends in
                // DeleteErrorListener's failure toast.
                if ("1".equals(new JSONObject(response).optString("code"))) {
                    MyToast.show(activity, R.string.exam_faovrite_cancel);
                    for (int i = 0; i < activity.questionList.size(); i++) {
                        if (qid.equals(activity.questionList.get(i).getId())) {
                            // Points currentPosition at the deleted question so that
                            // removeCurrentQuestion removes that question and not the one on
                            // screen. If the id is no longer in the list, nothing is removed.
                            activity.currentPosition = i;
                            activity.removeCurrentQuestion();
                            break;
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reuses the error listener's toast for a failure code or a parse error, passing null
            // as the error.
            new DeleteErrorListener(activity).onErrorResponse(null);
        }
    }

    static class DeleteErrorListener implements Response.ErrorListener {
        private final ErrorOrStoreActivity activity;

        DeleteErrorListener(ErrorOrStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only reports the failure; the list and the favourite button stay unchanged.
            MyToast.show(activity, "取消收藏失败");
        }
    }
}
