/*
 * Builds a full-screen popup from popup_exit_player over a dark translucent background. Its exit
 * and cancel buttons both send clicks to the one listener passed in, which must tell them apart by
 * view id.
 */
package com.obdera.med.phone.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.med.phone.R;

public class ExitPlayerPopupWindow extends PopupWindow {

	private Button bt_continue, bt_reconsideration;

	private View mMenuView;

	public ExitPlayerPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_exit_player, null);
		bt_continue = (Button) mMenuView.findViewById(R.id.bt_exit);
		bt_reconsideration = (Button) mMenuView.findViewById(R.id.bt_cancel);
		// 设置按钮监听
		bt_continue.setOnClickListener(itemsOnClick);
		bt_reconsideration.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x44000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}
