/*
 * Hosts a subject's page: a title bar, a study-state header and a two-way switch that swaps the
 * course fragment and the question-bank fragment in one container. The switch holder calls back
 * into onSwitch, and onCreate shows position 0 first. setTitleBar is static and is shared by other
 * activities that reuse the cware_activity layout.
 */
package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.fragment.CenterFragment;
import com.obdera.med.phone.app.ui.fragment.CwareFragment;
import com.obdera.med.phone.app.ui.widget.holder.CourseStateHolder;
import com.obdera.med.phone.app.ui.widget.holder.SwitchHolder;

/**
 * 课程页: 学习状态, 课程和做题两个页面切换.
 */
public class CwareActivity extends FragmentActivity implements SwitchHolder.OnSwitchListener {
	/**
	 * Each page is created once and then reused, so switching back replaces the container with the
	 * same fragment instance instead of a new one.
	 */
	private Fragment[] pages = new Fragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first, because setTitleBar sets the content view that the findViewById
		// call below depends on.
		setTitleBar(this, PageExtra.getSubjectName());
		CourseStateHolder stateHolder = new CourseStateHolder(this);
		SwitchHolder switchHolder = new SwitchHolder(this);
		switchHolder.setOnSwitchListener(this);
		ViewGroup top = (ViewGroup) findViewById(R.id.cware_top);
		// 统计格的字是白色的, 放在蓝底上
		stateHolder.getView().setBackgroundResource(R.color.title_bg);
		top.addView(stateHolder.getView());
		top.addView(switchHolder.getView());
		onSwitch(0);
	}

	/** 0为课程, 1为做题 (题库列表) */
	@Override
	public void onSwitch(int position) {
		// Any position other than 0 selects the question page.
		if (position == 0) {
			if (pages[0] == null) {
				pages[0] = new CwareFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.cware_content, pages[0]).commit();
		} else {
			if (pages[1] == null) {
				pages[1] = new CenterFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.cware_content, pages[1]).commit();
		}
	}

	/** 载入带标题和返回键的页面布局 */
	static void setTitleBar(final Activity activity, String title) {
		// Callers get this layout's cware_content container, so their fragments go into
		// R.id.cware_content.
		activity.setContentView(R.layout.cware_activity);
		((TextView) activity.findViewById(R.id.title)).setText(title);
		activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
