/*
 * Lets the user edit the paper parameters passed in as extras (question types as a comma list,
 * question count, time in minutes) and returns them in a "paperParam" Bundle. initData reads the
 * extras and creates the check-box list, which bindViews then fills and uses to check boxes and
 * position the seek bars, so initData must run before bindViews, and bindViews before
 * setListeners. A seek bar progress p always stands for the value p + 1. The Done button and the
 * back key both go through submitParams, which leaves the screen only when at least one question
 * type is checked.
 */
package com.obdera.med.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.exam.view.NumberSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ModificationPaperParameterActivity extends BaseActivity {

	private ExamParamBuilder requestParams;
	/**
	 * Index-aligned with typeValues: the check box at index i stands for typeValues[i].
	 */
	private ArrayList<CheckBox> typeCheckBoxes;
	TextView quizTimeView, questionNumView;
	NumberSeekBar quizTimeSeekBar, questionNumSeekBar;
	private int[] typeValues;
	/**
	 * Raw strings from the launching Intent. bindViews splits questionTypes on commas and parses
	 * the other two as integers.
	 */
	private String questionTypes, questionNum, questionTime;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_modification_paper_parameter);
	}

	@Override
	protected void setupTitleBar() {

	}

	@Override
	protected void setListeners() {
		quizTimeSeekBar
				.setOnSeekBarChangeListener(seekBarListener);
		questionNumSeekBar
				.setOnSeekBarChangeListener(seekBarListener);

	}

	@Override
	protected void initData() {
		requestParams = new ExamParamBuilder(activity);
		// Type codes in check-box order. Example: checking the first and last boxes produces
		// "1,5".
		typeValues = new int[] { 1, 2, 3, 5 };

		typeCheckBoxes = new ArrayList<CheckBox>();
		loadParams();
	}

	@Override
	protected void bindViews() {
		findViewById(R.id.bar_left).setVisibility(View.INVISIBLE);
		TextView titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("修改试卷参数");

		TextView nextBtn = (TextView) findViewById(R.id.bar_right);
		nextBtn.setText("完成");
		// The activity itself handles this click. onClick does not look at the view and always
		// submits.
		nextBtn.setOnClickListener(this);

		TextView practiceNameView = (TextView) findViewById(R.id.tv_practice_name);
		Date date = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = ft.format(date);
		// The practice name is the subject name plus today's date in yyyy-MM-dd form.
		practiceNameView.setText(PageExtra.getSubjectName() + "-自助练习("
				+ currentDate + ")");

		typeCheckBoxes.add((CheckBox) findViewById(R.id.cb_single_choose));
		typeCheckBoxes
				.add((CheckBox) findViewById(R.id.cb_multiple_choose));
		typeCheckBoxes.add((CheckBox) findViewById(R.id.cb_judgement));
		typeCheckBoxes.add((CheckBox) findViewById(R.id.cb_indefiniteness_choose));

		// Adds extra left padding to every type check box on one specific manufacturer and model
		// string only.
		if ("Xiaomi MI 2S".equals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL)) {
			for (CheckBox cb : typeCheckBoxes) {
				cb.setPadding(45, 0, 0, 0);
			}
		}

		// Each known code checks its box, and unknown codes are ignored. Example: "1,3" checks the
		// first and third boxes.
		String[] typeStrings = questionTypes.split(",");
		for (int i = 0; i < typeStrings.length; i++) {
			switch (typeStrings[i]) {
			case "1":
				typeCheckBoxes.get(0).setChecked(true);
				break;
			case "2":
				typeCheckBoxes.get(1).setChecked(true);
				break;
			case "3":
				typeCheckBoxes.get(2).setChecked(true);
				break;
			case "5":
				typeCheckBoxes.get(3).setChecked(true);
				break;
			}
		}

		quizTimeView = (TextView) findViewById(R.id.tv_quiz_time);
		questionNumView = (TextView) findViewById(R.id.tv_ques_num);
		quizTimeView.setText(questionTime + "分钟");
		questionNumView.setText(questionNum + "题");

		quizTimeSeekBar = (NumberSeekBar) findViewById(R.id.sb_quiz_time);
		questionNumSeekBar = (NumberSeekBar) findViewById(R.id.sb_question_num);

		// Progress is the value minus one. Example: questionTime "30" puts the bar at progress 29,
		// which the listener shows again as 30.
		quizTimeSeekBar.setProgress(Integer.parseInt(questionTime) - 1);
		questionNumSeekBar.setProgress(Integer.parseInt(questionNum) - 1);

		// The bar's own number is made invisible because the text views above already show the
		// value.
		quizTimeSeekBar.setTextColor(Color.TRANSPARENT);
		questionNumSeekBar.setTextColor(Color.TRANSPARENT);
	}

	/**
	 * Created when the activity is constructed, so it already exists when setListeners attaches it
	 * to both bars.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener(
			this);

	private void loadParams() {

		// 取出选中的布卷参数
		readIntentExtras();
	}

	protected void readIntentExtras() {
		Intent i = getIntent();
		questionTypes = i.getStringExtra("questionTypes");
		questionNum = i.getStringExtra("questionNum");
		questionTime = i.getStringExtra("questionTime");

	}

	@Override
	public void onClick(View v) {
		submitParams();
	}

	private void submitParams() {
		// This builder only tests whether any box is checked. The returned value comes from
		// buildQuestionTypes.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < typeCheckBoxes.size(); i++) {
			if (typeCheckBoxes.get(i).isChecked())
				sb.append(typeValues[i] + ",");
		}

		if (!StringUtil.isEmpty(sb.toString())) {
			sb.substring(0, sb.length() - 1);

			Intent intent = new Intent();
			Bundle paperParams = new Bundle();
			paperParams.putString("questionTypes", buildQuestionTypes());
			// Both numbers are converted back from progress by adding one, matching the mapping
			// used in bindViews.
			paperParams.putString("questionNum",
					String.valueOf(questionNumSeekBar.getProgress() + 1));
			paperParams.putString("questionTime",
					String.valueOf(quizTimeSeekBar.getProgress() + 1));
			intent.putExtra("paperParam", paperParams);
			// The edited values go back under "paperParam" with result code RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else {
			MyToast.show(ModificationPaperParameterActivity.this, "请选择题目类型");
		}
	}

	/**
	 * Prefixes each checked code with a comma and then drops the first character, so ",1,5"
	 * becomes "1,5". Call it only when at least one box is checked: with an empty builder,
	 * substring(1, 0) throws.
	 */
	private String buildQuestionTypes() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < typeCheckBoxes.size(); i++) {
			if (typeCheckBoxes.get(i).isChecked()) {
				sb.append("," + typeValues[i]);
			}
		}

		return sb.substring(1, sb.length());
	}

	@Override
	public void onBackPressed() {
		// submitParams sets the result and finishes, or keeps the screen open when no type is checked.
		submitParams();

	}

	/** 拖动时写出分钟数或题数 (进度加一) */
	static class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		private final ModificationPaperParameterActivity activity;

		SeekBarChangeListener(ModificationPaperParameterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar == activity.quizTimeSeekBar) {
				activity.quizTimeView.setText((progress + 1) + "分钟");
			} else {
				activity.questionNumView.setText((progress + 1) + "题");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
