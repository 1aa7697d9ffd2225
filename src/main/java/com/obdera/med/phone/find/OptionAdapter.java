/*
 * Binds a question's options to list rows, each shown as its letter joined to its text, with a
 * check icon and colours that follow the option's status. The constructor checks the first option
 * once: if it holds a table or image tag, every row uses a layout built around an ExamView that
 * loads the raw content. Otherwise rows use a TextView fed through Html.fromHtml, with imgGetter
 * for embedded images. getView inflates or reuses a row, caches its child views in a ViewHolder
 * kept in the row's tag, and repaints text and icon on every call.
 */
package com.obdera.med.phone.find;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.task.ExamView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 题目选项的adapter
public class OptionAdapter extends BaseAdapter {

	private List<Option> options;
	private Question question;
	private LayoutInflater inflater;
	private String imagepath;
	/**
	 * Matches a '<' directly followed by a digit; getView escapes these before Html.fromHtml so
	 * text such as a comparison is not read as the start of a tag.
	 */
	private Pattern p = Pattern.compile("<\\d");

	/**
	 * 布局中是否含有ExamWebView，即题目中是否含有图片
	 */
	private boolean hasImg = false;

	public OptionAdapter(Context context, Question question) {
		this.question = question;
		options = question.getOptions();
		inflater = LayoutInflater.from(context);
		// imgGetter caches fetched images under this external-storage directory, named by the
		// configured imagepath property.
		imagepath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ BaseConfig.getInstance().getConfig().getProperty("imagepath");
		// Only the first option decides the layout for all rows; an empty option list leaves
		// hasImg false.
		if (options.size() > 0) {
			String content = options.get(0).getOption();
			if (content.contains("<table") || content.contains("<img")
					|| content.contains("<TABLE") || content.contains("<IMG")) {
				hasImg = true;
			}
		}
	}

	@Override
	public int getCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public Option getItem(int pos) {
		return options == null ? null : options.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup root) {
		// hasImg never changes for the adapter's lifetime, so a recycled view always has the
		// layout this branch would inflate.
		if (view == null) {
			if (hasImg)
				view = inflater.inflate(R.layout.exam_opions_webview, null);
			else
				view = inflater.inflate(R.layout.exam_opions_item, null);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			if (hasImg)
				holder.webViewText = (ExamView) view
						.findViewById(R.id.valueTextView);
			else
				holder.valueText = (TextView) view
						.findViewById(R.id.valueTextView);
			holder.optionRow = view.findViewById(R.id.RelativeLayout01);
			holder.iconImage = (ImageView) view
					.findViewById(R.id.iconImageview);

			view.setTag(holder);
			holder.iconImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Integer) v.getTag()).intValue();
				}
			});
		}

		// Refreshed on every bind because a recycled row may now stand for a different position.
		holder.iconImage.setTag(pos);
		String content = options.get(pos).getValue() + "."
				+ options.get(pos).getOption();

		if (!hasImg) {
			content = content.replace("\n\t", "");
			Matcher m = p.matcher(content);
			while (m.find()) {
				// Example: "A.x<5" becomes "A.x&lt;5". replace rewrites every occurrence of the
				// matched text, not only the one found.
				content = content.replace(m.group(), "&lt;"
						+ m.group().replace("<", ""));
			}
			holder.valueText.setText(Html.fromHtml(content, imgGetter, null));
		} else {
			holder.webViewText.loadContent(content);
		}

		// The status string must parse as an integer: 0 means unchecked and any other value means
		// checked. Question type 2 uses the exam_icon_uncheckd/exam_icon_checked pair, and every
		// other type uses the _single pair.
		int isChecked = Integer.valueOf(options.get(pos).getStatus());
		if (isChecked == 0) {
			if (question.getQuesTypeID() == 2)
				holder.iconImage.setImageResource(R.drawable.exam_icon_uncheckd);
			else
				holder.iconImage
						.setImageResource(R.drawable.exam_icon_uncheckd_single);
			if (!hasImg) {
				holder.valueText.setTextColor(0xff3e3e3e);
			}
			holder.optionRow
					.setBackgroundResource(R.drawable.exam_center_item_bg);
		} else {
			if (question.getQuesTypeID() == 2)
				holder.iconImage.setImageResource(R.drawable.exam_icon_checked);
			else
				holder.iconImage
						.setImageResource(R.drawable.exam_icon_checked_single);

			if (!hasImg) {
				holder.valueText.setTextColor(0xff0078c4);
			}
			holder.optionRow.setBackgroundColor(0xffeaeaea);
		}

		return view;
	}

	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		/**
		 * 此方法会实现图片的动态加载
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// Remote sources are cached under imagepath as the MD5 of the URL plus .gif. An
			// existing file is reused. Otherwise the image is downloaded to that path when the SD
			// card is available, or else read straight from the URL without being saved.
			if (source.contains("http")) {
				final String savepath = imagepath + "/"
						+ MD5.getMD5(source) + ".gif";
				if (new File(savepath).isFile())
					drawable = Drawable.createFromPath(savepath);
				else if (SDCardUtil.detectAvailable()) {
					if (ImageUtil.download(source, savepath))
						drawable = Drawable.createFromPath(savepath);
				} else {
					URL url;
					try {
						url = new URL(source);
						InputStream in = url.openStream();
						try {
							drawable = Drawable.createFromStream(in, "");
						} finally {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			} else {
				// A source without http is treated as a local file path.
				drawable = Drawable.createFromPath(source);
			}
			if (drawable != null) {
				// Scales the image to 1.5 times its intrinsic size with integer division, so a
				// 41x20 image is drawn at 61x30.
				int width = drawable.getIntrinsicWidth() * 3 / 2;
				int height = drawable.getIntrinsicHeight() * 3 / 2;
				drawable.setBounds(0, 0, width, height);
			}
			return drawable;
		}
	};

	public class ViewHolder {
		public TextView valueText;
		public ImageView iconImage;
		public View optionRow;
		public ExamView webViewText;
	}

}
