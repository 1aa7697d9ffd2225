package com.obdera.med.phone.app.ui.widget;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 标题栏右键的菜单: 0 下载全部, 1 删除.
 */
public class ActionPopup {
	public static final int ACTION_DOWNLOAD = 0;
	public static final int ACTION_DELETE = 1;

	/** 选中菜单项时收到它的序号 */
	public interface OnActionListener {
		void onAction(int action);
	}

	private Activity activity;
	private OnActionListener listener;

	public ActionPopup(Activity activity) {
		this.activity = activity;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		PopupMenu menu = new PopupMenu(activity, anchor);
		menu.getMenu().add(0, ACTION_DOWNLOAD, 0, "下载全部");
		menu.getMenu().add(0, ACTION_DELETE, 1, "删除");
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (listener != null) {
					listener.onAction(item.getItemId());
				}
				return true;
			}
		});
		menu.show();
	}
}
