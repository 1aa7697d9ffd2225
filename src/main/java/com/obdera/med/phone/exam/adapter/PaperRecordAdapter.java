/*
 * Lists past exam attempts, one row each with the paper name, then either the total score or a
 * not-finished label, and a creation time formatted by DateUtil. getView turns the stored creation
 * string into a Date through getDate and falls back to showing the raw string if that step throws.
 * onClick reads the Paper tagged on a clicked view and opens ExamActivity in mode 1 with the same
 * center.
 */
package com.obdera.med.phone.exam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.ui.ExamActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 做题记录适配器
 */
public class PaperRecordAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private Activity context;
	private ArrayList<Paper> papers;
	private Center center;

	public PaperRecordAdapter(Activity context, ArrayList<Paper> papers,Center center) {
		this.context = context;
		this.papers = papers;
		this.center = center;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.exam_record_item, null);
		}
		CenterItem item = (CenterItem) convertView.getTag();
		if (item == null) {
			item = new CenterItem();
			item.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			item.scoreTextView = (TextView) convertView
					.findViewById(R.id.scoreTextView);
			item.doneDateTextView = (TextView) convertView
					.findViewById(R.id.doneDateTextView);
			item.fenTextView = (TextView) convertView
					.findViewById(R.id.fenTextView);
		}
		Paper paper = papers.get(position);
		item.titleTextView.setTag(paper);
		item.titleTextView.setText(paper.getPaperName());
		// Unfinished attempts hide the score with INVISIBLE rather than GONE, so it keeps its
		// space and "未完成" sits where the unit label "分" would be.
		if (paper.isNotFinished()) {
			item.fenTextView.setText("未完成");
			item.scoreTextView.setVisibility(View.INVISIBLE);
		} else {
			item.fenTextView.setText("分");
			item.scoreTextView.setText(paper.getTotalScore() + "");
			item.scoreTextView.setVisibility(View.VISIBLE);
		}
		Date date;
		try {
			date = getDate(paper.getCreateTime());
			item.doneDateTextView.setText(DateUtil.getCreateAt(date));
		} catch (Exception e) {
			e.printStackTrace();
			item.doneDateTextView.setText(paper.getCreateTime());
		}

		return convertView;
	}

	 /**
	  * Parses a timestamp in two tries: first the numeric pattern in the default locale, then the
	  * pattern Date.toString produces, with English day and month names. Returns null when
	  * StringUtil.isNotNull rejects the input or when both patterns fail, so callers must accept
	  * null.
	  */
	 public static Date getDate(String date){
		 Date d = null;
			if (StringUtil.isNotNull(date)) {
				try {
					d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(date);
				} catch (ParseException e) { 
					try {
						d = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",
								Locale.US).parse(date);
					} catch (ParseException e1) {

						e1.printStackTrace();
					}
				}
			}
			return d;
	 }
	 
	
	class CenterItem {
		public TextView titleTextView;
		public TextView scoreTextView;
		public TextView doneDateTextView;
		public TextView fenTextView;
	}

	public void onClick(View view) {
		Paper paper = (Paper) view.getTag();
		 // Record rows always open in mode 1; the paper list uses 0, 2, 3 and 4 for its other
		 // entry points.
		 int cmd = 1;
		if (paper != null) {
			startActivity(cmd, paper);
		}
	}

	
	private void startActivity(int cmd, Paper paper) {
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("center", center);
		intent.putExtra("paper", paper);
		intent.putExtra("cmd", cmd);
		context.startActivity(intent);
	}

}
