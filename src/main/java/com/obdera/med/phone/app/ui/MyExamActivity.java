/*
 * Shows the followed-exams screen in CwareActivity's title-bar layout. onDestroy calls the
 * fragment's destory() before the activity is torn down.
 */
package com.obdera.med.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.fragment.MyExamFragment;

/**
 * 我关注的考试: 按专业列出考试科目, 每科一个开关; 离开时把选择存进数据库.
 */
public class MyExamActivity extends FragmentActivity {
	private MyExamFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CwareActivity.setTitleBar(this, "我关注的考试");
		// The fragment restored after recreation is looked up first, so the field points at the
		// live instance that onDestroy will use.
		fragment = (MyExamFragment) getSupportFragmentManager().findFragmentById(R.id.cware_content);
		if (fragment == null) {
			fragment = new MyExamFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.cware_content, fragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		fragment.destory();
		super.onDestroy();
	}
}
