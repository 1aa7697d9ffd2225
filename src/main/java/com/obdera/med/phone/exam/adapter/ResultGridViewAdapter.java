/*
 * Fills the answer-card grid on the result page with one cell per question id, labelled with its
 * number and marked as right, wrong, answered short-answer, or untouched. The three id lists
 * passed in decide each cell's look, and questionArrays supplies the numbering, so every id in
 * questionIds needs an entry there. getView also stores the first measured cell height in the
 * static QuestionListController.gridItemHight for other code to read.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.ui.QuestionListController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结果列表页面所需适配器
 */
public class ResultGridViewAdapter extends BaseAdapter {
	/**
	 * Order of the cells; each entry is also the key into questionArrays and the value searched
	 * for in the three status lists.
	 */
	private ArrayList<String> questionIds;
	private LayoutInflater inflater;
	private ArrayList<String> rightQuestionIds;
	private ArrayList<String> errorQuestionIds;
	private ArrayList<String> doneShortAnswerQuestionIds;
	private HashMap<String, QuestionArray> questionArrays;

	public ResultGridViewAdapter(ArrayList<String> questionIds, Context context, ArrayList<String> rightQuestionIds, ArrayList<String> errorQuestionIds,
			ArrayList<String> doneShortAnswerQuestionIds, HashMap<String, QuestionArray> questionArrays) {
		super();
		this.questionIds = questionIds;

		this.rightQuestionIds = rightQuestionIds;
		this.errorQuestionIds = errorQuestionIds;
		this.doneShortAnswerQuestionIds = doneShortAnswerQuestionIds;
		inflater = LayoutInflater.from(context);
		this.questionArrays = questionArrays; 
	}

	@Override
	public int getCount() {
		return questionIds.size();
	}

	@Override
	public Object getItem(int position) {
		return questionIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_questionlist_item, null);
		}
		Item item = (Item) convertView.getTag();
		if (item == null) {
			item = new Item();
			item.itemDoneImage = convertView.findViewById(R.id.itemDoneImage);
			item.itemText = (TextView) convertView.findViewById(R.id.itemText);
			item.itemAnswerImage = (ImageView) convertView.findViewById(R.id.itemAnswerImage);
			item.item_divider_line = convertView.findViewById(R.id.divider_btn_answercard);
			convertView.setTag(item);
		} 
		// Sub-questions show the parent number followed by the child number in angle brackets:
		// index 5 with child 2 reads 5<2>, while child 0 reads just 5.
		QuestionArray qArray = questionArrays.get(questionIds.get(position));
		String indexStr = qArray.getQuestionIndex() + "";
		if (qArray.getChildIndex() > 0) {
			indexStr += "<" + qArray.getChildIndex() + ">";
		}
		// The checks run in order, so an id in both the right and error lists shows as right; each
		// contains is a linear scan of its list.
		if (rightQuestionIds.contains(questionIds.get(position))) {
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_undo_button);
			item.itemText.setTextColor(0xFF555555);
			item.itemAnswerImage.setVisibility(View.VISIBLE);
			item.item_divider_line.setVisibility(View.VISIBLE);
			item.itemAnswerImage.setImageResource(R.drawable.exam_image_right);
		} else if (errorQuestionIds.contains(questionIds.get(position))) {
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_undo_button);
			item.itemText.setTextColor(0xFF555555);
			item.itemAnswerImage.setVisibility(View.VISIBLE);
			item.item_divider_line.setVisibility(View.VISIBLE);
			item.itemAnswerImage.setImageResource(R.drawable.exam_image_error);
		} else if (doneShortAnswerQuestionIds.contains(questionIds.get(position))) {
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_done_button);
			item.itemText.setTextColor(0xFFFFFFFF);
			item.itemAnswerImage.setVisibility(View.GONE);
			item.item_divider_line.setVisibility(View.GONE);
		} else {
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_undo_button);
			item.itemText.setTextColor(0xFF555555);
			item.itemAnswerImage.setVisibility(View.GONE);
			item.item_divider_line.setVisibility(View.GONE);
		}
		item.itemText.setText(indexStr);
		// A view not yet laid out reports height 0, so the shared value stays unset until an
		// already measured cell is redrawn; once it is positive, this code never overwrites it.
		if (QuestionListController.gridItemHight <= 0) {
			QuestionListController.gridItemHight = convertView.getHeight();
		}
		return convertView;
	}

	final class Item {
		View itemDoneImage;
		TextView itemText;
		ImageView itemAnswerImage;
		View item_divider_line;
	}
}
