/*
 * Lists watch history with one row per History, showing a progress percent, two names and a line
 * made of the cleaned courseware name and a relative watch time. The percent treats the progress
 * as thousandths of the length's unit. The watch time is parsed by getDate, which tries two string
 * formats.
 */
package com.obdera.med.phone.course.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.course.entity.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 观看历史adapter
 * 
 * 
 */
public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * 历史
	 */
	private ArrayList<History> historys;

	/**
	 * 构造
	 */
	public HistoryAdapter(Context context, ArrayList<History> historys) {
		this.inflater = LayoutInflater.from(context);
		this.historys = historys;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return historys == null ? 0 : historys.size();
	}

	@Override
	public History getItem(int position) {
		// Positions past the end return null instead of throwing.
		return (position < historys.size()) ? historys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (position < historys.size()) ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		History history = historys.get(position);
		VideoItem videoitem = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_history_item, null);
		}

		// The tag is tested with instanceof, so a recycled view with no tag or another kind of tag
		// gets a fresh holder.
		Object o = convertView.getTag();
		if (o instanceof VideoItem) {
			videoitem = (VideoItem) convertView.getTag();
		}
		if (videoitem == null) {
			videoitem = new VideoItem();
			convertView.setTag(videoitem);
			videoitem.progressTextView = (TextView) convertView
					.findViewById(R.id.textViewProgress);
			videoitem.cwareNameTextView = (TextView) convertView
					.findViewById(R.id.textViewCwareName);
			videoitem.videoNameTextView = (TextView) convertView
					.findViewById(R.id.textViewVideoName);
			videoitem.timeTextView = (TextView) convertView
					.findViewById(R.id.textViewTime);
		}
		
		float progress = history.getProgress();
		float allTime = history.getLength();
		int per = 0;
		
		// A progress of exactly 0 is displayed as 100%.
		if (progress == 0) {
			per = 100;
			videoitem.progressTextView.setText(Html
					.fromHtml(per + "<font color=#3E3E3E > %</font>"));
		} else if ((progress / 1000 <= allTime)) {
			// Worked example: progress 30000 and length 60 give 30/60*100 = 50%.
			per = (int) ((progress / 1000) / allTime * 100);
			videoitem.progressTextView.setText(Html
					.fromHtml(per + "<font color=#3E3E3E > %</font>"));
			// Below 1% one decimal is shown instead: progress 300 and length 60 give 0.5, times 10
			// rounds to 5, divided by 10 is 0.5%.
			if (per == 0) {
				videoitem.progressTextView
						.setText(Html
								.fromHtml(((double) Math
										.round(((progress / 1000) / allTime
												* 100 * 10)) / 10)
										+ "<font color=#3E3E3E > %</font>"));
			}
		} else {
			// A progress beyond the length leaves per at 0 and shows 0%.
			videoitem.progressTextView.setText(Html
					.fromHtml(per + "<font color=#3E3E3E > %</font>"));
		}

		videoitem.videoNameTextView.setText(history.getPartName());
		videoitem.cwareNameTextView.setText(history.getVideoName());
		Date date;
		// Any failure in building the time line is only logged, and the time text is cleared.
		try {
			date = getDate(history.getTime());
			// The full-width brackets are stripped from the courseware name, the closing one
			// becoming a space, before the relative time from DateUtil and the watched suffix are
			// added.
			videoitem.timeTextView
					.setText(history
							.getCwareName()
							.replace("【", "")
							.replace("】", " ")
							+ " "
							+ DateUtil.getCreateAt(date)
							+ "观看");
		} catch (Exception e) {
			e.printStackTrace();
			videoitem.timeTextView.setText("");
		}
		return convertView;
	}

	final class VideoItem {
		public TextView progressTextView;
		public TextView cwareNameTextView;
		public TextView videoNameTextView;
		public TextView timeTextView;
	}

	/**
	 * Parses with yyyy-MM-dd HH:mm:ss first, then with the Date.toString layout in the US locale;
	 * returns null for an input StringUtil treats as empty or when both parses fail.
	 */
	public static Date getDate(final String date) {
		Date d = null;
		SimpleDateFormat sdf;
		if(StringUtil.isNotNull(date)){
			try {
				sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				d = sdf.parse(date);
			} catch (ParseException e) {
				try {
					sdf= new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
					d = sdf.parse(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return d;
	}
	
}
