/*
 * Bottom-docked dialog listing nearby users, built on BaseDialog with the layout id passed to both
 * the parent and this class. initView stretches the window to the display width, docks it at the
 * bottom, sets its animation, and then looks up the cancel button, the list and the user-name
 * label. The setters forward listeners, the adapter and the name text to those views, so they need
 * initView to have run first, or they hit null fields.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.view.BaseDialog;
import com.obdera.med.phone.user.adapter.NearbyUserDialogAdapter;

/**
 * 显示附近用户的弹出框
 */
public class NearbyUserDialog extends BaseDialog {

	/**
	 * Kept here so setContainerView can apply the same layout id that was handed to the BaseDialog
	 * constructor.
	 */
	private int resLayout;

	public NearbyUserDialog(Context context, int defStyle, int resLayout) {
		super(context, defStyle, resLayout);
		this.resLayout = resLayout;
	}

	private ListView nearby_listview;
	private TextView tv_username;
	private Button nearby_cancel;

	@Override
	public void setContainerView() {
		setContentView(resLayout);
	}

	@Override
	public void initView() {
		Window window = this.getWindow();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Using the full display width makes the dialog span the screen horizontally. The height
		// stays as the window attributes already had it.
		wl.width = width;
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
		// 设置显示动画
		window.setWindowAnimations(R.style.mystyle);
		findViewById();
	}

	private void findViewById() {
		nearby_cancel = (Button) findViewById(R.id.nearby_cancel);
		nearby_listview = (ListView) findViewById(R.id.nearby_listview);
		tv_username = (TextView) findViewById(R.id.tv_username);
	}

	public void setCancelClickListener(android.view.View.OnClickListener l) {
		nearby_cancel.setOnClickListener(l);
	}

	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener l) {
		nearby_listview.setOnItemClickListener(l);
	}

	public void setAdapter(NearbyUserDialogAdapter adapter) {
		nearby_listview.setAdapter(adapter);
	}

	public void setUserNameText(String text) {
		// Names under 15 characters are wrapped whole in full-width parentheses. Longer ones are
		// cut to their first 8 characters plus an ellipsis, so a 20-character name shows 8
		// characters then "...". A null text throws.
		if (text.length() < 15) {
			tv_username.setText("（" + text + "）");
		} else
			tv_username.setText("（" + text.substring(0, 8) + "...）");
	}

	public ListView getListView() {
		return nearby_listview;
	}

}
