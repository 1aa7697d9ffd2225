package com.obdera.med.phone.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.fragment.CourseFragment;
import com.obdera.med.phone.app.ui.widget.holder.LastStudyHolder;
import com.obdera.med.phone.app.util.MobclickListener.ClickTag;
import com.obdera.med.phone.course.entity.Subject;

/**
 * 课程标签: 上方继续学习, 下方我的课程和试听过的课程.
 */
public class CourseActivity extends FragmentActivity {
	/** 课程数据变化时通知此Uri, 我的课程列表据此刷新 */
	public static final Uri observerUri = Uri.parse("content://com.obdera.med.phone/course");
	private LastStudyHolder lastStudyHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_activity);
		lastStudyHolder = new LastStudyHolder(this);
		((ViewGroup) findViewById(R.id.course_top)).addView(lastStudyHolder.getView());
		getSupportFragmentManager().beginTransaction().add(R.id.course_content, new CourseFragment()).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		lastStudyHolder.onResume();
	}

	/** 选中一门课程: 我的课程里的都已购买, 试听过的课程查本地购买记录 */
	public void setModel(Subject subject, String clickTag) {
		PageExtra.setSubjectid(subject.getSId());
		PageExtra.setSubjectName(subject.getName());
		PageExtra.setTopicid(subject.getTopicid());
		PageExtra.setBuy(ClickTag.TAB_CLASSROOM_LIST.equals(clickTag) || PageExtra.isLogin()
				&& CourseUserCourseService.hasBuyThisCourse(subject.getSId(), PageExtra.getUid()));
	}
}
