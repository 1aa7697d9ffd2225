/*
 * Shows exam papers as an expandable list. Tapping a title opens that paper's row to reveal its
 * total, undone, mistake and favourite question counts, and tapping a count opens ExamActivity in
 * a matching mode. The adapter keeps the index of the open row in expendPosition. getView
 * refreshes the three counts from PaperService each time an open row is drawn, so the
 * notifyDataSetChanged after a toggle also brings the numbers up to date. Unless PageExtra reports
 * a purchase, only the first maxFreePaperNum rows can be opened, and taps on later titles go to
 * the login and purchase flow instead.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.util.LoginShopingUtil;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.ui.ExamActivity;
import com.obdera.med.phone.exam.ui.PaperActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PaperAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private PaperActivity context;
	private ArrayList<Paper> papers;
	private Center center;

	/**
	 * Index of the row last drawn or toggled open; a title tap on another row closes this one
	 * first.
	 */
	private int expendPosition;
	/**
	 * Number of leading papers usable without a purchase.
	 */
	private int maxFreePaperNum = 1;
	private LoginShopingUtil loginShopingUtil;

	
	public PaperAdapter(PaperActivity context, ArrayList<Paper> papers,Center center) {
		this.context = context;
		this.center = center;
		inflater = LayoutInflater.from(context);
		this.papers = papers;
		loginShopingUtil = new LoginShopingUtil(context);

		// More than five papers frees the first three, otherwise only the first: 8 papers give 3
		// free rows, 5 give 1. The limit is set only here, so later changes to the list do not
		// move it.
		if (papers.size() > 5) {
			maxFreePaperNum = 3;
		} else {
			maxFreePaperNum = 1;
		}

	}

	public int getCount() {
		return papers.size();
	}

	public Object getItem(int position) {
		return papers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_paper_item, null);
		}

		PaperItem item = (PaperItem) convertView.getTag();
		// Finds the row's views and makes this adapter the listener for the title and the four
		// count areas; onClick tells them apart by view id.
		if (item == null) {
			item = new PaperItem();
			item.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			item.allNumTextView = (TextView) convertView
					.findViewById(R.id.allNumTextView);
			item.undoNumTextView = (TextView) convertView
					.findViewById(R.id.undoNumTextView);
			item.mistakeNumTextView = (TextView) convertView
					.findViewById(R.id.mistakeNumTextView);
			item.favoriteNumTextView = (TextView) convertView
					.findViewById(R.id.favoriteNumTextView);

			item.titleLayout = convertView.findViewById(R.id.title_layout);
			item.childLayout = convertView.findViewById(R.id.child_layout);
			item.arrowImageView = convertView
					.findViewById(R.id.arrowImageView);
			item.allNumLayout = convertView.findViewById(R.id.allNumLayout);
			item.undoNumLayout = convertView.findViewById(R.id.undoNumLayout);
			item.mistakeNumLayout = convertView
					.findViewById(R.id.mistakeNumLayout);
			item.favoriteNumLayout = convertView
					.findViewById(R.id.favoriteNumLayout);

			item.titleLayout.setOnClickListener(this);
			item.allNumLayout.setOnClickListener(this);
			item.undoNumLayout.setOnClickListener(this);
			item.mistakeNumLayout.setOnClickListener(this);
			item.favoriteNumLayout.setOnClickListener(this);
		}

		Paper paper = papers.get(position);

		// Open rows recount for the current user: a paper of 50 questions with 20 done shows 30
		// undone. Closed rows keep the counts the Paper last held.
		if (paper.isChildShow()) {
			expendPosition = position;
			item.arrowImageView.setBackgroundResource(R.drawable.icon_arrow_down);
			item.childLayout.setVisibility(View.VISIBLE);

			paper.setUndoNum(paper.getQuesNum()
					- PaperService.getDoneQuesNum(PageExtra.getUid(),
							paper.getPaperViewID()));
			paper.setErrorNum(PaperService.getMistakeQuesNum(PageExtra.getUid(),
					paper.getPaperViewID()));
			paper.setFavoriteNum(PaperService.getFavoriteQuesNum(PageExtra.getUid(),
					paper.getPaperViewID()));

			item.titleTextView.setTextColor(0xFF66CC33);

		} else {
			item.titleTextView
					.setTextColor(context.getResources().getColor(R.color.exam_text));
			item.arrowImageView.setBackgroundResource(R.drawable.icon_arrow);
			item.childLayout.setVisibility(View.GONE);
		}

		// Each clickable area carries its Paper as tag so onClick can find the paper behind a tap.
		item.titleLayout.setTag(paper);
		item.titleTextView.setText(paper.getPaperViewName());

		item.allNumLayout.setTag(paper);
		item.undoNumLayout.setTag(paper);
		item.mistakeNumLayout.setTag(paper);
		item.favoriteNumLayout.setTag(paper);

		item.allNumTextView.setText(paper.getQuesNum() + "");
		item.undoNumTextView.setText(paper.getUndoNum() + "");
		item.mistakeNumTextView.setText(paper.getErrorNum() + "");
		item.favoriteNumTextView.setText(paper.getFavoriteNum() + "");

		// Runs after the open/closed styling and overrides it: with no purchase and a limit of 3,
		// rows 0 to 2 work normally and rows from 3 onward lose the arrow and stay collapsed.
		if (!PageExtra.isBuy() && position > maxFreePaperNum - 1) {
			item.titleTextView.setTextColor(context.getResources().getColor(R.color.exam_text));
			item.arrowImageView.setBackgroundResource(R.drawable.icon_arrow);
			item.arrowImageView.setVisibility(View.GONE);
			item.childLayout.setVisibility(View.GONE);
		} else {
			item.arrowImageView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class PaperItem {
		public TextView titleTextView;
		public TextView allNumTextView;
		public TextView undoNumTextView;
		public TextView mistakeNumTextView;
		public TextView favoriteNumTextView;
		public View arrowImageView;
		public View titleLayout;
		public View childLayout;
		public View allNumLayout;
		public View undoNumLayout;
		public View mistakeNumLayout;
		public View favoriteNumLayout;
	}

	/**
	 * Count taps log an analytics event and start the exam in a mode: 0 all questions, 2 undone, 3
	 * mistakes, 4 favourites. A zero count shows a toast instead.
	 */
	public void onClick(View view) {
		Paper paper = (Paper) view.getTag();
		int position = 0;
		int cmd = 0;
		switch (view.getId()) {
		case R.id.title_layout:
			position = papers.indexOf(paper);
			if (!PageExtra.isBuy() && position >= maxFreePaperNum) {
				loginShopingUtil.checkLoginAndBuy(false);
				return;
			}

			if (paper.isChildShow()) {
				papers.get(position).setChildShow(false);
			} else {
				// Closes the row in expendPosition before opening this one; the redraw from
				// notifyDataSetChanged then refreshes the new row's counts.
				papers.get(expendPosition).setChildShow(false);
				papers.get(position).setChildShow(true);
				expendPosition = position;
			}
			this.notifyDataSetChanged();
			return;
		case R.id.allNumLayout:
			MobclickAgent.onEvent(context, "tabclassroomSubjectQuestionBankAll");
			cmd = 0;
			break;
		case R.id.undoNumLayout:
			MobclickAgent.onEvent(context, "tabclassroomSubjectQuestionBankNo");
			cmd = 2;
			if (paper.getUndoNum() == 0) {
				MyToast.showAtCenter(context, R.string.exam_no_question);
				return;
			}
			// If nothing has been done yet, undone equals all, so mode 0 is used instead of 2.
			if (paper.getQuesNum() == paper.getUndoNum()) {
				cmd = 0;
			}
			break;
		case R.id.mistakeNumLayout:
			MobclickAgent.onEvent(context, "tabclassroomSubjectQuestionBankBug");
			cmd = 3;
			if (paper.getErrorNum() == 0) {
				MyToast.showAtCenter(context, R.string.exam_no_question);
				return;
			}
			break;
		case R.id.favoriteNumLayout:
			MobclickAgent.onEvent(context, "tabclassroomSubjectQuestionBankLike");
			cmd = 4;
			if (paper.getFavoriteNum() == 0) {
				MyToast.showAtCenter(context, R.string.exam_no_question);
				return;
			}
			break;
		}
		if (paper != null) {
			startActivity(cmd, paper);
		}
	}

	/**
	 * Records the paper's list position on PaperActivity before ExamActivity is started with the
	 * center, paper and mode as extras.
	 */
	private void startActivity(int cmd, Paper paper) {
		int position = papers.indexOf(paper);
		context.setOnclickPapersPosition(position);
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("center", center);
		intent.putExtra("paper", paper);
		intent.putExtra("cmd", cmd);
		context.startActivity(intent);
	}

}
