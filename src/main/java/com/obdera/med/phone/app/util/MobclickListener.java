package com.obdera.med.phone.app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports clicks as Umeng analytics events. One instance can serve plain views, list items and
 * expandable-list children, and every kind of click sends MobclickAgent.onEvent with the current
 * tag as the event id and logs it. ClickTag holds the event id strings for tabs and screens.
 */
public class MobclickListener implements View.OnClickListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {
	private Context context;
	private static final String TAG="MobclickListener";

	public MobclickListener(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Stays "" when the one-argument constructor is used, until setTag supplies an id.
	 */
	private String tag="";

	public MobclickListener(Context context, String tag) {
		this.context = context;
		this.tag=tag;
	}
	public interface ClickTag {
		/**首页,课程,探索,个人中心按钮*/
		String TAB_INDEX="tabindex";
		String TAB_CLASSROOM="tabclassroom";
		String TAB_DISCOVERY="tabdiscovery";
		String TAB_MY="tabmy";
		/**课程-继续学习-我的笔记,我的答疑,我的考试*/
		String TAB_CLASSROOM_CONTINUE="tabclassroomContinue";
		String TAB_TAB_CLASSROOM_SUBJECT_SCORE="tabclassroomSubjectScore";
		String TAB_TAB_CLASSROOM_SUBJECT_SOURSE="tabclassroomSubjectSourse";
		String TAB_TAB_CLASSROOM_SUBJECT_BUY="tabclassroomSubjectBuy";
		String TAB_TAB_CLASSROOM_SUBJECT_RECORD="tabclassroomSubjectRecord";
		/**课程-课程列表*/
		String TAB_CLASSROOM_LIST="tabclassroomClassList";
		/**课程-试听课程列表*/
		String TAB_CLASSROOM_TRY_LIST="tabclassroomTryClassList";
		
		/**个人中心-我的答疑*/
		String TAB_MY_ANSWER="tabmyAnswer";
		/**个人中心-我的测试*/
		String TAB_MY_TEST="tabmyMyTest";
		/**个人中心-我的下载*/
		String TAB_MY_DOWNLOAD="tabmyDownload";
	}
	
	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(context, tag);
		Log.d(TAG, tag);
	}

	/**
	 * Changes the event id for every later click on this instance, so one listener shared by
	 * several views reports them all under the last tag set.
	 */
	public void setTag(String tag){
		this.tag=tag;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(context, tag);
		Log.d(TAG, tag);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		MobclickAgent.onEvent(context, tag);
		Log.d(TAG, tag);
		// Returning true marks the child click as handled.
		return true;
	}

}
