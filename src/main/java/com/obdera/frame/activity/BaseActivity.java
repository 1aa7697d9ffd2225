/*
 * Template activity: onCreate runs fifteen empty hooks in a fixed order, from window setup through
 * content and intent extras to views, listeners and finally loadData, so a subclass overrides only
 * what it needs and can rely on the earlier hooks having run. activity, context and tag are set
 * before any hook, and release runs before the framework's own onDestroy.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类: onCreate中依次调用各初始化方法, 子类只覆盖需要的那些; onDestroy时调用release.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected Activity activity;
	protected Context context;
	protected String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		tag = getClass().getSimpleName();
		// Comes before any content is set, since Android requires window features to be requested
		// before setContentView.
		setupWindow();
		initContentView();
		setContentLayout();
		readIntentExtras();
		initOptional();
		initData();
		// Views can be found only if a subclass set a layout in initContentView or
		// setContentLayout, which run earlier.
		findViews();
		bindViews();
		setupTitleBar();
		initViews();
		initExtra();
		setListeners();
		initListeners();
		bindListeners();
		loadData();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Empty default, so subclasses can pass this as a click listener and override only when they
	 * need it.
	 */
	@Override
	public void onClick(View v) {
	}

	protected void setupWindow() {
	}

	protected void initContentView() {
	}

	protected void setContentLayout() {
	}

	protected void readIntentExtras() {
	}

	protected void initOptional() {
	}

	protected void initData() {
	}

	protected void findViews() {
	}

	protected void bindViews() {
	}

	protected void setupTitleBar() {
	}

	protected void initViews() {
	}

	protected void initExtra() {
	}

	protected void setListeners() {
	}

	protected void initListeners() {
	}

	protected void bindListeners() {
	}

	protected void loadData() {
	}

	protected void release() {
	}
}
