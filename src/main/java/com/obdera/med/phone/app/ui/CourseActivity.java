/*
 * Shows the course tab, with a "continue studying" header on top and a CourseFragment below, and
 * refreshes the class-sequence data when it is due. onCreate builds the header and fragment and
 * may start the sequence request; onResume passes the resume on to the header so it can refresh.
 * setModel records the chosen subject in the static PageExtra fields, where pages opened
 * afterwards read it.
 */
package com.obdera.med.phone.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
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
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.course_content, new CourseFragment()).commit();
		}
		requestClassSequence();
	}

	/** 课件列表按班级顺序排列, 顺序过期时重新获取 */
	private void requestClassSequence() {
		String api = new RequestApiImpl(this).getApi(RequestTypeImpl.Class_Sequence);
		// The request is skipped when there is no network, or when ApiCache does not report the
		// entry for this API as due for an update.
		if (NetUtil.detectAvailable(this) && ApiCache.isUpdateCache(1, api)) {
			new GenericModelImpl<Object>(RequestTypeImpl.Class_Sequence).start();
		}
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
		// Because && binds tighter than ||, this reads A || (B && C): a tap from
		// TAB_CLASSROOM_LIST always counts as bought, while other tags count only for a logged-in
		// user with a local purchase record.
		PageExtra.setBuy(ClickTag.TAB_CLASSROOM_LIST.equals(clickTag) || PageExtra.isLogin()
				&& CourseUserCourseService.hasBuyThisCourse(subject.getSId(), PageExtra.getUid()));
	}
}
