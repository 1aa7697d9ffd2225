/*
 * Builds one ViewPager page per question for reviewing wrong or favorited questions. Each page is
 * a ListView. Its header carries the type heading and stem, its rows are the options, and its
 * footer carries the last answer, an answer box for type 4, and the answer with its analysis.
 * Option choices and typed answers are written into maps held by the ErrorOrStoreActivity, so they
 * outlive the pages, which are rebuilt whenever refresh is called. setPrimaryItem records the page
 * on screen for getCurrentView.
 */
package com.obdera.med.phone.exam.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.QuestionAnswerInfo;
import com.obdera.med.phone.exam.entity.QuestionItem;
import com.obdera.med.phone.exam.ui.ErrorOrStoreActivity;
import com.obdera.med.phone.exam.ui.QuestionListController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 错题集、收藏集的翻页: 每题一页 (题型与题号、题干、选项、简答输入、答案与解析); 选项的选中存在
 * ErrorOrStoreActivity.optionSelectAnswerMap, 单选和判断只留一个.
 */
public class ErrorOrStorePagerAdapter extends PagerAdapter {
	private String type;
	/**
	 * Heading data per question id. A missing entry leaves the heading blank and the stem
	 * unnumbered.
	 */
	private HashMap<String, QuestionAnswerInfo> infoMap;
	private ArrayList<QuestionItem> questions;
	private ErrorOrStoreActivity activity;
	private View currentView;

	public ErrorOrStorePagerAdapter(String type, HashMap<String, QuestionAnswerInfo> infoMap, ArrayList<QuestionItem> questions,
			ErrorOrStoreActivity activity, Handler listHandler, Handler updateHandler) {
		this.type = type;
		this.infoMap = infoMap;
		this.questions = questions;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every existing page be destroyed and reinstantiated on
		// notifyDataSetChanged, so refresh picks up removed questions and changed activity state.
		return POSITION_NONE;
	}

	/** 题目表变了 (取消收藏后) 重建各页 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public View getCurrentView() {
		return currentView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls this with the page being shown; getCurrentView returns that page, or
		// null before the first call.
		currentView = (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final QuestionItem question = questions.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View page = inflater.inflate(R.layout.exam_viewflow_item, null);
		ListView list = (ListView) page.findViewById(R.id.question_opions_list);
		View header = inflater.inflate(R.layout.exam_header_layout, null);
		View footer = inflater.inflate(R.layout.exam_footer_layout, null);
		// Header and footer are list rows too. The header is row 0, so option i sits at list row i
		// + 1.
		list.addHeaderView(header);
		list.addFooterView(footer);

		QuestionAnswerInfo info = infoMap.get(question.getId());
		header.findViewById(R.id.showParentTitle).setVisibility(View.GONE);
		header.findViewById(R.id.parentQuestionTopicLayout).setVisibility(View.GONE);
		((TextView) header.findViewById(R.id.paperPartNameTextView)).setText(info == null ? ""
				: QuestionListController.numToUpper(info.getTypeIndex()) + "、" + info.getTypeName());
		((TextView) header.findViewById(R.id.questionTopicTextView)).setText(Html.fromHtml(
				(info == null ? "" : info.getIndexInType() + ".") + question.getContent()));

		// The help, score, user and auto-next sections of the shared footer are hidden when
		// reviewing.
		for (int id : new int[] { R.id.helpLayout, R.id.scoreLayout, R.id.userLayout, R.id.autoNextLinearLayout }) {
			footer.findViewById(id).setVisibility(View.GONE);
		}
		TextView userAnswer = (TextView) footer.findViewById(R.id.userAnswerTextView);
		// A null or empty last answer hides the row instead of showing an empty label.
		if (question.getUserAnswer() != null && question.getUserAnswer().length() > 0) {
			userAnswer.setText("上次作答：" + question.getUserAnswer());
		} else {
			userAnswer.setVisibility(View.GONE);
		}
		((TextView) footer.findViewById(R.id.questionanswerTextView)).setText(Html.fromHtml(text(question.getAnswer())));
		((TextView) footer.findViewById(R.id.questionResolveTextView)).setText(Html.fromHtml(text(question.getAnalysis())));
		// Answer and analysis show on the page whose position equals activity.selectedPosition, or
		// on every page once isDone is set. This is read only when the page is built, so a later
		// change needs the page rebuilt, for example through refresh.
		int shown = activity.selectedPosition == position || activity.isDone ? View.VISIBLE : View.GONE;
		footer.findViewById(R.id.answerLayout).setVisibility(shown);
		footer.findViewById(R.id.resolveLayout).setVisibility(shown);

		EditText input = (EditText) footer.findViewById(R.id.inputAnswerEditText);
		// Only type 4 gets a text box, prefilled from shortAnswerMap by question id; every other
		// type hides it.
		if ("4".equals(question.getQuestionType())) {
			String saved = activity.shortAnswerMap.get(question.getId());
			// The saved text is set before the watcher is added, so filling it in does not call
			// saveShortAnswer.
			input.setText(saved == null ? "" : saved);
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit passes the whole current text to the activity.
					activity.saveShortAnswer(s.toString());
				}
			});
		} else {
			input.setVisibility(View.GONE);
		}

		final OptionsAdapter options = new OptionsAdapter(question);
		list.setAdapter(options);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				// Shift past the header. Tapping the header gives -1 and tapping the footer gives
				// the option count, and select ignores both. With four options, tapping row 2
				// selects index 1, the second option.
				select(question, row - 1);
				// Redraw so the check icons follow the updated map.
				options.notifyDataSetChanged();
			}
		});
		container.addView(page);
		return page;
	}

	private static String text(String html) {
		// Null, empty or the literal text "null" render as 无, so answer and analysis never show
		// blank or the word null.
		return html == null || html.length() == 0 || "null".equals(html) ? "无" : html;
	}

	/** 选中或取消一个选项; 单选、判断题只留一个 */
	private void select(QuestionItem question, int index) {
		// No change once isDone is set, or for an index outside the options.
		if (activity.isDone || index < 0 || index >= question.getOptions().size()) {
			return;
		}
		ArrayList<Integer> chosen = activity.optionSelectAnswerMap.get(question.getId());
		if (chosen == null) {
			chosen = new ArrayList<Integer>();
			activity.optionSelectAnswerMap.put(question.getId(), chosen);
		}
		// Tapping a chosen option unchooses it. Otherwise type 2 adds to the list, while any other
		// type clears it first, so one index stays. For a type 1 question, [0] becomes [2] after
		// tapping the third option; for type 2 it becomes [0, 2].
		if (chosen.contains(index)) {
			// Integer.valueOf makes this remove by value; remove(index) would remove by position.
			chosen.remove(Integer.valueOf(index));
		} else {
			if (!"2".equals(question.getQuestionType())) {
				chosen.clear();
			}
			chosen.add(index);
		}
		// An emptied list is dropped, so any key left in the map has at least one chosen index.
		if (chosen.isEmpty()) {
			activity.optionSelectAnswerMap.remove(question.getId());
		}
	}

	/** 一道题的选项行: 选中的打勾 */
	private class OptionsAdapter extends BaseAdapter {
		private final QuestionItem question;

		OptionsAdapter(QuestionItem question) {
			this.question = question;
		}

		@Override
		public int getCount() {
			return question.getOptions().size();
		}

		@Override
		public Option getItem(int position) {
			return question.getOptions().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.exam_opions_item, null);
			}
			Option option = getItem(position);
			((TextView) convertView.findViewById(R.id.valueTextView)).setText(Html.fromHtml(option.getValue() + "." + option.getOption()));
			// The checked state is read from the activity's map on every bind, because rows are
			// recycled.
			ArrayList<Integer> chosen = activity.optionSelectAnswerMap.get(question.getId());
			boolean checked = chosen != null && chosen.contains(position);
			// Type 2 uses the multiple-choice icons, every other type the single-choice ones.
			boolean multiple = "2".equals(question.getQuestionType());
			((ImageView) convertView.findViewById(R.id.iconImageview)).setImageResource(checked
					? (multiple ? R.drawable.exam_icon_checked : R.drawable.exam_icon_checked_single)
					: (multiple ? R.drawable.exam_icon_uncheckd : R.drawable.exam_icon_uncheckd_single));
			return convertView;
		}
	}
}
