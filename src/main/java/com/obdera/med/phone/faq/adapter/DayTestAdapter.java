/*
 * Builds the option rows of a test question. Each row shows the option letter and text as HTML,
 * plus a check icon and background chosen from the option's status and the question's type. A
 * recycled row keeps its ViewHolder in the tag. Every bind rewrites the text, icon and background,
 * so no state carries over from another position.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微测试选项适配器
 */
public class DayTestAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Option> options;
	private Context context;
	private Pattern pattern =Pattern.compile("<\\d");// 正则，匹配"<"后紧跟数字的片段
	private Question question;
	public DayTestAdapter(List<Option> options, Context context,Question question) {
		this.options = options;
		this.context = context;
		this.question=question;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_opions_item,null);
		}
		// A fresh inflate has no tag and a recycled view already has its holder, so this null
		// check covers both paths.
		ViewHolder optionItem = (ViewHolder) convertView.getTag();
		if (optionItem == null) {
			optionItem = new ViewHolder();
			optionItem.valueText = (TextView) convertView.findViewById(R.id.valueTextView);
			optionItem.optionRow=   convertView.findViewById(R.id.RelativeLayout01);
			optionItem.iconImage = (ImageView) convertView.findViewById(R.id.iconImageview);
			convertView.setTag(optionItem);

		}
		// The icon carries its current position, reset on every bind because a recycled row may
		// now stand for a different option.
		optionItem.iconImage.setTag(position);
		// 去除换行制表符，使得文本简洁
		String optionStr=options.get(position).getValue() + "." + options.get(position).getOption();
		
		// Only the exact newline-then-tab pair is dropped; a lone newline or tab stays in the
		// text.
		optionStr=optionStr.replace("\n\t", "");
		
		//将小于号转为转义符，不然选项的<号文本就丢失了
		// 找到匹配的字符
		Matcher m = pattern.matcher(optionStr);
		// Every occurrence of the matched text is replaced. For example "A.x<5" becomes
		// "A.x&lt;5", which fromHtml shows as "A.x<5".
		while (m.find()) {
			optionStr = optionStr.replace(m.group(), "&lt;"+m.group().replace("<", ""));
		}
		optionItem.valueText.setText(Html.fromHtml(optionStr));
		// Status 0 draws the unselected look; any other value draws the selected look.
		int status =  Integer.valueOf(options.get(position).getStatus());
		
		if (status==0){
			 // Question type ID 2 takes the plain check icons; every other type takes the
			 // "_single" icons.
			 if (question.getQuesTypeID()==2){
				 optionItem.iconImage.setImageResource(R.drawable.exam_icon_uncheckd);
			 }else{
				 optionItem.iconImage.setImageResource(R.drawable.exam_icon_uncheckd_single);
			 }
			 optionItem.optionRow.setBackgroundResource(R.drawable.exam_center_item_bg)  ;
		 }else{
			 if (question.getQuesTypeID()==2){
				 optionItem.iconImage.setImageResource(R.drawable.exam_icon_checked);
			 }else{
				 optionItem.iconImage.setImageResource(R.drawable.exam_icon_checked_single);
			 }
			 // A selected row uses a flat light grey colour instead of the drawable background.
			 optionItem.optionRow.setBackgroundColor(0xffeaeaea);
		 }

		return convertView;
	}

	private class ViewHolder {
		public TextView valueText;
		public View optionRow;
		public ImageView iconImage;
	}
}
