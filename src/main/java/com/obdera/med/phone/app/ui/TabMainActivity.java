package com.obdera.med.phone.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.util.MobclickListener.ClickTag;
import com.obdera.med.phone.find.FindActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面: 首页, 课程, 探索, 个人中心四个标签, 每个标签是一个子Activity.
 */
public class TabMainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public static final String EXTRA_TAB_INDEX = "EXTRA_TAB_INDEX";
	private TabHost tabHost;
	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		tabHost = getTabHost();
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		tabHost.setOnTabChangedListener(this);
		addTab(ClickTag.TAB_INDEX, R.string.tab_index, HomeActivity.class);
		addTab(ClickTag.TAB_CLASSROOM, R.string.tab_classroom, CourseActivity.class);
		addTab(ClickTag.TAB_DISCOVERY, R.string.tab_discovery, FindActivity.class);
		addTab(ClickTag.TAB_MY, R.string.tab_my, PersonalActivity.class);
		setCurrentTab(getIntent().getIntExtra(EXTRA_TAB_INDEX, 0));
	}

	/** 每个标签在底部栏有一个文字按钮, 点击切换到该标签 */
	private void addTab(String tag, int label, Class<?> content) {
		final int index = tabBar.getChildCount();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, content)));
		TextView button = new TextView(this);
		button.setText(label);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		tabBar.addView(button);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra(EXTRA_TAB_INDEX)) {
			setCurrentTab(intent.getIntExtra(EXTRA_TAB_INDEX, 0));
		}
	}

	/** 切换到第index个标签, 首页的"开始学习"用它跳到课程 */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= tabBar.getChildCount()) {
			return;
		}
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.title_bg : R.color.tab_text));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		MobclickAgent.onEvent(this, tabId);
	}
}
