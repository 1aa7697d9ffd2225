/*
 * Supplies the cells of the question-number grid. questionIds fixes the order and number of cells,
 * and questionArrays maps each id to its QuestionArray, which gives the number shown. A cell is
 * drawn as done when its id is in doneQuestionIds and as undone otherwise. As a side effect, the
 * first non-zero cell height is stored in QuestionListController.gridItemHight.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.ui.QuestionListController;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> questionIds;
	private ArrayList<String> doneQuestionIds;
	private HashMap<String, QuestionArray> questionArrays;
	
	public GridViewAdapter(ArrayList<String> questionIds,Context context,ArrayList<String> doneQuestionIds,HashMap<String, QuestionArray> questionArrays) {
		this.questionIds = questionIds;
		this.doneQuestionIds = doneQuestionIds;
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
	
	final class Item {
		View itemDoneImage;
		TextView itemText;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView  = inflater.inflate(R.layout.exam_questionlist_item, null);
		}

		// The Item holder is kept in the view's tag, so the child views of a recycled cell are
		// looked up only once.
		Item item = (Item) convertView.getTag();
		if (item == null) {
			item = new Item();
			item.itemDoneImage = convertView.findViewById(R.id.itemDoneImage);
			item.itemText = (TextView) convertView.findViewById(R.id.itemText);
			convertView.setTag(item);
		}
		// Every id in questionIds needs an entry in questionArrays, because the result is
		// dereferenced straight away.
		QuestionArray questionArray = questionArrays.get(questionIds.get(position));
		String itemIndex = questionArray.getQuestionIndex()+"";
		// A question with index 5 and child index 2 shows "5<2>". With child index 0 it shows just
		// "5".
		if(questionArray.getChildIndex()>0){
			itemIndex = itemIndex + "<" +questionArray.getChildIndex()+">";
		}
		// Membership is a linear search of doneQuestionIds for each cell drawn.
		if(doneQuestionIds.contains(questionIds.get(position))){
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_done_button);
			item.itemText.setTextColor(Color.WHITE);
		}else{
			item.itemDoneImage.setBackgroundResource(R.drawable.exam_undo_button);
			item.itemText.setTextColor(0xff555555);
		}
		item.itemText.setText(itemIndex);
		// getHeight is 0 until the view has been laid out, so the shared value stays 0 for early
		// cells and is kept once a laid-out cell reports a height.
		if(QuestionListController.gridItemHight<=0)
			QuestionListController.gridItemHight = convertView.getHeight();
		
		return convertView;
	}

}
