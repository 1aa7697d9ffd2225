/*
 * Base screen for the shop pages. onCreate installs a title bar with a back button that finishes
 * the activity, a right-side text button and a loading view. Subclasses call super.onCreate first
 * and then place their content in shopping_content, so titleView, rightView and loading are set
 * before they use them.
 */
package com.obdera.med.phone.shopping.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obdera.med.phone.R;

/**
 * 选课页面的基类: 标题栏(返回, 标题, 右侧按钮)和加载进度, 内容放在shopping_content中.
 */
public class BaseTitleActivity extends FragmentActivity {
	protected TextView titleView;
	protected TextView rightView;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_title_activity);
		titleView = (TextView) findViewById(R.id.title);
		rightView = (TextView) findViewById(R.id.bar_right);
		loading = findViewById(R.id.loading);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * This overloads Activity.setTitle(CharSequence) and does not override it. Calls with a String
	 * update titleView, not the window title, and they need onCreate to have run.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void showLoadingProgress() {
		loading.setVisibility(View.VISIBLE);
	}

	public void hideLoadingProgress() {
		loading.setVisibility(View.GONE);
	}
}
