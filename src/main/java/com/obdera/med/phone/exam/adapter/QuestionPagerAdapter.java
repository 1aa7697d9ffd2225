/*
 * Pages a list of question ids in a ViewPager. Each page is drawn by a ViewFlowAdapter built from
 * the same ids, the ExamActivity and the question map. The page on screen is tracked for
 * getCurrentView.
 */
package com.obdera.med.phone.exam.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.ui.ExamActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 做题界面的翻页: 每题一页, 页面由 ViewFlowAdapter 画出; 记住当前显示的那页.
 */
public class QuestionPagerAdapter extends PagerAdapter {
	private ArrayList<String> questionIds;
	private ViewFlowAdapter pages;
	private View currentView;

	public QuestionPagerAdapter(ArrayList<String> questionIds, ExamActivity activity,
			HashMap<String, QuestionArray> questionMap, String siteCourseId, String paperId, Handler handler) {
		this.questionIds = questionIds;
		pages = new ViewFlowAdapter(questionIds, activity, questionMap, null);
	}

	/**
	 * getItemPosition is not overridden, so PagerAdapter's default keeps existing pages on
	 * notifyDataSetChanged. The count follows the shared id list.
	 */
	@Override
	public int getCount() {
		return questionIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// No view is offered for reuse, so each page gets its own view from ViewFlowAdapter.
		View view = pages.getView(position, null, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager sets this to the shown page; getCurrentView is null until then.
		currentView = (View) object;
	}

	/** 当前显示的题页 */
	public View getCurrentView() {
		return currentView;
	}
}
