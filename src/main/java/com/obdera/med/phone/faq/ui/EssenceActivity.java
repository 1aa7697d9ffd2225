/*
 * Screen that shows one essence page per subject of the current user, with tabs to switch between
 * them. onCreate reads the subjects through mySubjects, shows the empty view and stops when there
 * are none, otherwise builds one EssenceBasePager per subject and places the indicator with its
 * pager in the body container. The pages and subjects lists are built in the same order, so each
 * tab title matches its page.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.CommonIndicatorBindViewPager;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.faq.pager.EssenceBasePager;

import java.util.ArrayList;
import java.util.List;

/**
 * 答疑精华(首页菜单): 我的每个科目一页精华问答, 顶部页签切换科目.
 */
public class EssenceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_essence_host);
		findViewById(R.id.faq_essence_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<PublicObject> subjects = mySubjects();
		// No subjects means no pager at all, only the empty view.
		if (subjects.isEmpty()) {
			findViewById(R.id.faq_essence_empty).setVisibility(View.VISIBLE);
			return;
		}
		List<BasePager> pages = new ArrayList<BasePager>();
		for (PublicObject subject : subjects) {
			// One pager per subject, in the same order as subjects, so index i of both lists
			// describes the same tab.
			pages.add(new EssenceBasePager(this, subject));
		}
		CommonIndicatorBindViewPager indicator = new CommonIndicatorBindViewPager(this, pages, subjects);
		((ViewGroup) findViewById(R.id.faq_essence_body)).addView(indicator.getRootView());
	}

	/** 当前用户的科目, 作为页签(科目id与名称); 没有时为空 */
	public static List<PublicObject> mySubjects() {
		List<PublicObject> subjects = new ArrayList<PublicObject>();
		// A null result from the service is treated like an empty list.
		List<Subject> mySubjects = MySubjectService.selectMySubjects(PageExtra.getUid());
		if (mySubjects != null) {
			for (Subject s : mySubjects) {
				PublicObject subject = new PublicObject();
				subject.setSubjectID(s.getSId());
				subject.setSubjectName(s.getName());
				subjects.add(subject);
			}
		}
		return subjects;
	}
}
