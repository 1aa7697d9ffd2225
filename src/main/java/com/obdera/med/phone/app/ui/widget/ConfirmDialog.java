package com.obdera.med.phone.app.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: 一行提示, "确定" 与 "取消" 两个按钮; 两者都关闭对话框, 确定时先通知监听者.
 */
public class ConfirmDialog extends Dialog {

	public static class ViewHolder {
		public TextView messageView;
		public TextView confirmButton;
		public TextView cancelButton;
	}

	private final ViewHolder holder = new ViewHolder();
	private View.OnClickListener confirmListener;

	public ConfirmDialog(Activity activity) {
		super(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		holder.messageView = new TextView(activity);
		holder.messageView.setPadding(0, 0, 0, 30);
		root.addView(holder.messageView);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.RIGHT);
		holder.cancelButton = button(activity, buttons, "取消");
		holder.confirmButton = button(activity, buttons, "确定");
		root.addView(buttons);
		setContentView(root);
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
	}

	private static TextView button(Activity activity, LinearLayout parent, String text) {
		TextView button = new TextView(activity);
		button.setText(text);
		button.setTextColor(0xff1f9eff);
		button.setPadding(30, 20, 30, 20);
		parent.addView(button);
		return button;
	}

	public ViewHolder getViewHolder() {
		return holder;
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}
}
