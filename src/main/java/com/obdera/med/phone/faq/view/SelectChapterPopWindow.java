/*
 * Popup that lists chapters through ChapterListAdapter and passes item taps to the caller's
 * listener. It is sized to half the screen width and to its content height, takes focus, has a
 * fully transparent background and is not informed of touches outside its window.
 */
package com.obdera.med.phone.faq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.adapter.ChapterListAdapter;
import com.obdera.med.phone.faq.entity.ChapterInfo;

import java.util.List;

/**
 * 选择章节列表对话框
 * 
 */

public class SelectChapterPopWindow extends PopupWindow {

	public SelectChapterPopWindow(Activity context,
			List<ChapterInfo> chapterInfolist, AdapterView.OnItemClickListener l) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.select_chapter_list_layout, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 设置View
		this.setContentView(view);

		ListView listView = (ListView) view.findViewById(R.id.chapter_list);
		ChapterListAdapter adapter = new ChapterListAdapter(context,
				chapterInfolist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(l);
		// w is in pixels, so a 1080-pixel-wide display gives a 540-pixel popup.
		this.setWidth(w/2);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可获取焦点
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.AnimationPreview);
		this.update();
	}
}
