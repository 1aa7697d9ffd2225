/*
 * Course-center screen. It titles the page and adds ChooseMajorFragment to the base class's
 * content area only on first creation, because the fragment manager restores it after recreation.
 */
package com.obdera.med.phone.shopping.ui;

import android.os.Bundle;

import com.obdera.med.phone.R;

/**
 * 选课中心: 专业列表(首页菜单, 以及专业id为65时的登录页打开它).
 */
public class MajorAreaListActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选课中心");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.shopping_content, new ChooseMajorFragment())
					.commit();
		}
	}
}
