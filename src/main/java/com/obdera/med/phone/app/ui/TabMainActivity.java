package com.obdera.med.phone.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.util.MobclickListener.ClickTag;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面: 首页, 课程, 探索, 个人中心四个标签, 每个标签是一个子Activity.
 */
public class TabMainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public static final String EXTRA_TAB_INDEX = "EXTRA_TAB_INDEX";
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		setCurrentTab(getIntent().getIntExtra(EXTRA_TAB_INDEX, 0));
	}

	private void addTab(String tag, int label, Class<?> content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, content)));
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
		tabHost.setCurrentTab(index);
	}

	@Override
	public void onTabChanged(String tabId) {
		MobclickAgent.onEvent(this, tabId);
	}
}
