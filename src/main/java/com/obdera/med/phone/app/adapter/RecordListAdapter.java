/*
 * Shows playback history rows: a progress percentage, the part and video names, and a line joining
 * the course name with how long ago it was watched. Progress becomes a percentage of the item's
 * length. The time string is parsed by getDate, and DateUtil formats the elapsed time. Rows come
 * from a ListModelImpl for the record query type.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.adapter.BaseListLoaderAdapter;
import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.course.entity.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 播放记录ListView Adapter
 * 
 */
public class RecordListAdapter extends BaseListLoaderAdapter<History> {

	@Override
	protected ViewHolder onCreateViewHolder() {
		return new RecordItemHolder();
	}

	public RecordListAdapter(Context context) {
		super(context, new ListModelImpl<History>(QueryType.Query_Record));
	}

	@Override
	protected void onBindViewHolder(ViewHolder holder, History history) {
		if (history == null) {
			return;
		}
		RecordItemHolder item = (RecordItemHolder) holder;
		float progress = history.getProgress();
		float length = history.getLength();
		// 计算播放进度
		int percent = 0;

		// Zero progress is shown as 100 %.
		if (progress == 0) {
			percent = 100;
			String progressfont = "<font color=#3E3E3E > %</font>";

			item.progressTextView.setText(Html.fromHtml(percent + progressfont));

		} else if (progress / 1000 <= length) {
			// Progress is divided by 1000 before it is compared with length; for example, progress
			// 30000 and length 60 give 30/60, shown as 50 %. a holds the percentage times 10,
			// rounded, for a one-decimal display.
			double a = Math.round(progress / 1000 / length * 100 * 10);
			// 取整数百分比
			percent = (int) (progress / 1000 / length * 100);
			String progressfont = "<font color=#3E3E3E > %</font>";
			item.progressTextView.setText(Html.fromHtml(percent
					+ progressfont));
			// 如果没学完百分比算出来近似0 就显示小数百分比
			if (percent == 0) {
				// For small progress, such as 300 against length 600, the percentage 0.05
				// truncates to 0, while a rounds 0.5 to 1, so 0.1 % is shown.
				item.progressTextView.setText(Html.fromHtml(a / 10
						+ progressfont));
			}
		} else {
			// Progress beyond length, including any positive progress with length 0, shows 0 %.
			String progressfont = "<font color=#3E3E3E > %</font>";
			item.progressTextView.setText(Html.fromHtml(percent
					+ progressfont));
		}
		// 显示课程视频名称
		item.videoNameTextView.setText(history.getPartName());
		// 显示点播课程名称
		item.cwareNameTextView.setText(history.getVideoName());
		// 时间差
		try {
			// Any failure here, such as a null course name, is printed and leaves the time text
			// unchanged.
			Date date = RecordListAdapter.getDate(history.getTime());
			// 【 is dropped and 】 becomes a space before the elapsed-time text and the 观看 suffix.
			item.timeTextView.setText(history.getCwareName().replace("【", "")
					.replace("】", " ")
					+ " " + DateUtil.getCreateAt(date) + "观看");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * String类型转date类型
	 * 
	 */
	public static Date getDate(String date) {
		Date date1 = null;
		// Tries the numeric pattern first, then the US-locale text form that Date.toString
		// produces. Returns null when StringUtil.isNotNull rejects the string or when both parses
		// fail.
		if (StringUtil.isNotNull(date)) {
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				return dateformat.parse(date);
			} catch (ParseException e) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"EEE MMM dd HH:mm:ss z yyyy", Locale.US);
				try {
					date1 = sdf.parse(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		return date1;
	}

	private class RecordItemHolder extends ViewHolder<History, Object> {
		// 播放进度textview
		public TextView progressTextView;
		// 课程名称
		public TextView cwareNameTextView;
		// 播放视频名称
		public TextView videoNameTextView;
		// 时间
		public TextView timeTextView;

		public RecordItemHolder() {
			super(View.inflate(mContext, R.layout.course_history_item, null));
			progressTextView = (TextView) mRootView
					.findViewById(R.id.textViewProgress);
			cwareNameTextView = (TextView) mRootView
					.findViewById(R.id.textViewCwareName);
			videoNameTextView = (TextView) mRootView
					.findViewById(R.id.textViewVideoName);
			timeTextView = (TextView) mRootView.findViewById(R.id.textViewTime);
		}

	}

}
