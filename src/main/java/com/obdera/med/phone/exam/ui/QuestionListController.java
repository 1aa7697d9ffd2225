/*
 * Builds the answer-sheet screen of an exam. For each paper part it adds a header line and a
 * four-column grid of that part's question ids to questionListLayout. When cmd is 1 it works in
 * result mode: it shows time, score, right/wrong counts and the right rate, colours the grid with
 * right/error/done lists, and enables the mistake and all-record buttons. Otherwise it shows a
 * plain grid with done questions marked. Tapping a question either starts ExamActivity or, if an
 * ExamActivity is already in TimeUtil.activitys, returns the chosen id as the result and finishes.
 * The constructor loads parts and question arrays before initData, which needs both.
 */
package com.obdera.med.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.adapter.GridViewAdapter;
import com.obdera.med.phone.exam.adapter.ResultGridViewAdapter;
import com.obdera.med.phone.exam.entity.PaperPart;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.service.QuestionListService;
import com.obdera.med.phone.exam.task.MyGridView;
import com.obdera.med.phone.exam.task.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 答题卡控制类
 */
public class QuestionListController implements View.OnClickListener {

    /** list页面 */
    private QuestionListActivity context;
    /** 考试类型 */
    private int cmd;
    /** 显示题目的类型，记录cmd， -1表示未赋值 */
    private int cmd_record;
    /** 做过的题目id */
    private ArrayList<String> doneQuestionIds = new ArrayList<String>();
    /** 考试题目gridview */
    private ArrayList<GridView> gridViews;
    /** ll */
    private LinearLayout questionListLayout;
    /** 考试题目gridview item的高度 */
    public static int gridItemHight = 0;
    /** 试卷id */
    private int paperId;
    /** 章节id */
    private int chapterId;
    /** 试卷查看id */
    private String paperViewID;
    /** 试卷内的所有题目ids */
    private ArrayList<String> allExamQuestionIds;
    /** 试卷的各个part */
    private ArrayList<PaperPart> paperParts;
    /** 存放questionarrays */
    private HashMap<String, QuestionArray> questionArrays;
    /** 试卷成绩的id */
    private int paperScoreID;

    /**
     * Set only in result mode, so getTotalScore falls back to "0" in other modes.
     */
    private String totalScore;

    /** 错题 */
    private ArrayList<String> errorQuestionIds;

    public QuestionListController(QuestionListActivity context, int cmd, int paperId, String paperViewID,
            ArrayList<String> allExamQuestionIds) {
        this.context = context;
        this.cmd = cmd;
        this.paperId = paperId;
        this.paperViewID = paperViewID;
        this.allExamQuestionIds = allExamQuestionIds;
        // The value -1 marks a missing extra. paperScoreID is the key for every
        // QuestionListService fallback lookup in result mode.
        paperScoreID = context.getIntent().getIntExtra("paperScoreID", -1);

        // 试卷的所有part
        paperParts = QuestionListService.getPaperParts("" + paperId);
        // 做过的题目
        doneQuestionIds = context.getIntent().getStringArrayListExtra("doneQuestionIds");

        // questionArrays is loaded once here and shared by the adapters of every part grid.
        questionArrays = ExamService.getExamQuestionArray(paperId);

        initData();
    }

    private void initData() {
        updateUI();
        // findViews must run before either fill method, because both add views to
        // questionListLayout, which it assigns.
        findViews(context);
        if (cmd == 1) {
            fillResultData();
        } else {
            fillData();
        }
    }

    /** 得出分数结果的时候 */
    private void fillResultData() {
        // 显示下面的导航
        context.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        View btnMistake = context.findViewById(R.id.btnMistake);
        View btnAllRecord = context.findViewById(R.id.btnAllRecord);
        btnMistake.setOnClickListener(this);
        btnAllRecord.setOnClickListener(this);
        // In result mode the score view and a 2px separator are added at the top of the layout,
        // before any part headers and grids.
        View view = LayoutInflater.from(context).inflate(R.layout.exam_score_view, null);
        questionListLayout.addView(view);
        view = new View(context);
        view.setBackgroundResource(R.drawable.main_video_line);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = 1;
        params.bottomMargin = 5;
        questionListLayout.addView(view, params);

        // 获取正确题目id、错误题目id
        Bundle b = context.getIntent().getExtras();
        // A local doneQuestionIds declared just below shadows the field, so the result grids use
        // the local list and the field keeps the constructor's value.
        ArrayList<String> rightQuestionIds = b.getStringArrayList("rightQuestionIds");
        errorQuestionIds = b.getStringArrayList("errorQuestionIds");
        // 获取做过的题目id
        ArrayList<String> doneQuestionIds = context.getIntent().getStringArrayListExtra("doneQuestionIds");

        // When the right list is absent, all three lists are reloaded from storage by
        // paperScoreID, replacing any error list already read from the extras.
        if (rightQuestionIds == null) {
            // 正确题目
            rightQuestionIds = QuestionListService.getRightQuestionIds(paperScoreID);
            // 错误题目
            errorQuestionIds = QuestionListService.getErrorQuestionIds(paperScoreID);
            // 做过的题目
            doneQuestionIds = QuestionListService.getDoneShortAnswerQuestionIds(paperScoreID);
        }

        // 用时
        int timeUse = b.getInt("useTime", -1);
        // 总分
        totalScore = b.getString("totalScore");
        // 做过的试题数量
        int doneNums = b.getInt("doneNums", -1);
        // Both counts are taken after the fallback, so they come from whichever source supplied
        // the lists.
        int wrongNums = errorQuestionIds.size();
        int rightNums = rightQuestionIds.size();

        // If any one of time, done count or score is missing, all three are reloaded together, so
        // the values come from a single source.
        if (timeUse == -1 || doneNums == -1 || totalScore == null) {
            // 用时
            timeUse = QuestionListService.getExamUseTime(paperScoreID);
            // 总分
            totalScore = QuestionListService.getExamScore(paperScoreID);
            // 做过的题目数量
            doneNums = QuestionListService.getDonePaperQuestionNumber(paperScoreID);
        }

        TextView timeTV = (TextView) context.findViewById(R.id.usedTimeTextView);
        TextView scoreTV = (TextView) context.findViewById(R.id.scoreTextView);
        TextView rightTV = (TextView) context.findViewById(R.id.rightTextView);
        TextView wrongTV = (TextView) context.findViewById(R.id.wrongTextView);
        TextView rightRateTV = (TextView) context.findViewById(R.id.rightRateTextView);

        // 做题时间
        String formatTime = TimeUtil.formatSecondToTimeStr(timeUse);
        timeTV.setText(Html.fromHtml(formatTime));
        // 分数
        scoreTV.setText(Html.fromHtml(totalScore + TimeUtil.formatTextStyle("分")));
        // 正确数目
        rightTV.setText(Html.fromHtml(rightNums + TimeUtil.formatTextStyle("题")));
        // 错误数目
        wrongTV.setText(Html.fromHtml(wrongNums + TimeUtil.formatTextStyle("题")));
        gridViews = new ArrayList<GridView>();
        int shortQuesNums = 0;
        ArrayList<String> questionIds = null;
        // Each part scans the whole allExamQuestionIds list, so grid order follows the exam's
        // question order, and a part with no matching ids gets no header or grid.
        for (int i = 0; i < paperParts.size(); i++) {
            questionIds = new ArrayList<String>();
            for (String questionid : allExamQuestionIds) {
                if (QuestionListService.isQuestionInPart(paperParts.get(i).getPartId(), questionid)) {
                    questionIds.add(questionid);
                }

                // 客观题
                if (i == 0 && !QuestionListService.isShortQuestion(questionid)) {
                    shortQuesNums++;
                }

            }
            if (questionIds != null && !questionIds.isEmpty()) {
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
                TextView tv = createTextView(tvParams);
                GridView gridView = createGridView(gridParams);
                int pQueNums = questionIds.size();
                // The score of the part's last question is shown as the score of every question in
                // that part.
                int pScore = QuestionListService.getQuestionScore(questionIds.get(questionIds.size() - 1));
                // The header is the Chinese part number plus the part name, for example i = 2
                // gives "三、" followed by the name.
                String partName = numToUpper(i + 1) + "、" + paperParts.get(i).getPartName();
                tv.setText(partName + "(" + pQueNums + "题，每题" + pScore + "分)");
                ResultGridViewAdapter adapter = new ResultGridViewAdapter(questionIds, context, rightQuestionIds,
                        errorQuestionIds, doneQuestionIds, questionArrays);
                gridView.setAdapter(adapter);
            }

        }

        // 正确率
        double rightRate = 0;
        // The rate stays 0 when there are no right or wrong answers. Otherwise its denominator is
        // the counter built in the first part pass, not rightNums + wrongNums.
        if (wrongNums + rightNums > 0) {
            rightRate = rightNums * 100.0 / shortQuesNums;
        }

        // 保留两位小数后变成整型，再变成double型
        rightRate = (int) Math.round(rightRate * 100) / 100.0;

        rightRateTV.setText(Html.fromHtml(rightRate + TimeUtil.formatTextStyle("%")));
    }

    /**
     * 初始化控件
     */
    private void findViews(Activity activity) {
        questionListLayout = (LinearLayout) activity.findViewById(R.id.questionListLayout);
        Bundle b = context.getIntent().getExtras();
        if (b != null) {
            // cmd_record falls back to cmd when there are no extras, when the extra is missing, or
            // when it is negative.
            cmd_record = b.getInt("cmd_record", -1);
        } else {
            cmd_record = cmd;
        }
        if (cmd_record < 0) {
            cmd_record = cmd;
        }
    }

    /**
     * 创建gridview
     */
    public GridView createGridView(LinearLayout.LayoutParams gridParams) {
        // Each grid is added to the layout and then followed by a separator line. gridViews must
        // already be set by the calling fill method, or the add call fails.
        GridView gridView = new MyGridView(context);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(8);
        gridView.setVerticalSpacing(10);
        gridView.setSelector(android.R.color.transparent);
        // itemClickListener is a field initializer, so it is already assigned when initData runs
        // from the constructor.
        gridView.setOnItemClickListener(itemClickListener);
        gridParams.bottomMargin = 2;
        gridParams.leftMargin = 30;
        gridParams.rightMargin = 30;
        questionListLayout.addView(gridView, gridParams);
        gridViews.add(gridView);
        // 分割线
        View view = new View(context);
        view.setBackgroundResource(R.drawable.main_video_line);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.bottomMargin = 5;
        questionListLayout.addView(view, params);
        return gridView;
    }

    /**
     * 创建textview
     */
    public TextView createTextView(LinearLayout.LayoutParams params) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextAppearance(context, R.style.exam_normal_text);
        params.topMargin = 10;
        params.bottomMargin = 20;
        params.leftMargin = 20;
        questionListLayout.addView(textView, params);
        return textView;
    }

    /** 不是成绩结果的时候 */
    private void fillData() {
        // Same part loop as fillResultData, but without the score view, the counter or the
        // right/error lists; only done ids mark the grid cells.
        gridViews = new ArrayList<GridView>();
        ArrayList<String> questionIds = null;
        for (int i = 0; i < paperParts.size(); i++) {
            questionIds = new ArrayList<String>();
            // 遍历所有
            for (String questionid : allExamQuestionIds) {
                // 题目所属part
                if (QuestionListService.isQuestionInPart(paperParts.get(i).getPartId(), questionid)) {
                    questionIds.add(questionid);
                }
            }
            if (questionIds != null && questionIds.size() > 0) {
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
                TextView tv = createTextView(tvParams);
                GridView gridView = createGridView(gridParams);

                int pQueNums = questionIds.size();
                int pScore = QuestionListService.getQuestionScore(questionIds.get(questionIds.size() - 1));

                String partName = numToUpper(i + 1) + "、" + paperParts.get(i).getPartName();
                tv.setText(partName + "(" + pQueNums + "题，每题" + pScore + "分)");
                // 填题目信息
                GridViewAdapter gadapter = new GridViewAdapter(questionIds, context, doneQuestionIds, questionArrays);
                gridView.setAdapter(gadapter);
            }
        }
    }

    private void updateUI() {
    }

    /**
     * 数字转汉字 5变成五
     */
    public static String numToUpper(int num) {
        // The table covers 0 through 12. Other values, such as 13 or -1, are returned as plain
        // decimal text.
        String strValue = "";
        String[] u = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
        if (num >= 0 && num < u.length) {
            strValue = u[num];
        } else {
            strValue = num + "";
        }
        return strValue;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Adapter adapter = parent.getAdapter();
            // Grid adapters must return question id strings from getItem for this cast to work.
            String questionID = (String) adapter.getItem(position);
            boolean isMark = false;
            // An ExamActivity that is already in TimeUtil.activitys means an answering screen is
            // open below this one, so the id is handed back to it instead of starting another.
            for (Activity activity : TimeUtil.activitys) {
                if (activity.getClass().equals(ExamActivity.class)) {
                    isMark = true;
                    break;
                }
            }
            if (!isMark) {
                Intent intent = new Intent(context, ExamActivity.class);
                // All extras of this screen are copied, so the new ExamActivity gets the same
                // paper data plus the tapped questionId.
                intent.putExtras(context.getIntent().getExtras());
                intent.putExtra("questionId", questionID);
                context.startActivity(intent);
            } else { // 已有答题界面时，返回所选题目并退出当前界面
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("questionId", questionID);
                i.putExtras(bundle);
                // RESULT_OK with the questionId lets the existing answering screen jump to that
                // question once this screen finishes.
                context.setResult(Activity.RESULT_OK, i);
                context.finish();
            }
        }
    };

    /** 返回总分 */
    public String getTotalScore() {
        // The value "0" covers non-result mode and a null score from storage.
        if (totalScore == null) {
            return "0";
        }
        return totalScore;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnMistake:// 错题
            if (errorQuestionIds != null && !errorQuestionIds.isEmpty()) {
                ArrayList<String> questionids = new ArrayList<String>();
                // Wrong ids are collected in exam order by filtering allExamQuestionIds, not in
                // the order of the error list.
                for (String questionid : allExamQuestionIds) {
                    if (errorQuestionIds.contains(questionid)) {
                        questionids.add(questionid);
                    }
                }
                Intent intent = new Intent(context, ExamActivity.class);
                intent.putExtras(context.getIntent().getExtras());
                // The "questionIds" extra limits the new ExamActivity to the wrong questions; the
                // other extras are copied from this screen.
                intent.putStringArrayListExtra("questionIds", questionids);
                context.startActivity(intent);
            } else {
                MyToast.show(context, "没有错题");
            }
            break;
        case R.id.btnAllRecord:// 全部纪录
            boolean isMark = false;
            for (Activity activity : TimeUtil.activitys) {
                if (activity.getClass().equals(ExamActivity.class)) {
                    isMark = true;
                    break;
                }
            }
            if (!isMark) {
                Intent intent = new Intent(context, ExamActivity.class);
                intent.putExtras(context.getIntent().getExtras());
                context.startActivity(intent);
            } else {// 返回已有的答题界面
                // Finishing reveals the existing answering screen without passing a question id
                // back.
                context.finish();
            }
            break;
        }
    }

}
