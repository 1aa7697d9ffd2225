/*
 * Builds a horizontal row of four stat cells, each showing a value with a unit suffix above a
 * label, with translucent 1 px white dividers between them. Every value starts as "---". The
 * constructor builds the views, then requests a StudyInfo through GenericModelImpl when the
 * network is available. When offline or on error, it uses the cached StudyInfo for the current
 * subject and user instead. Because dividers sit between the cells, updateView finds cells at
 * child indices 0, 2, 4 and 6. It also makes the fourth cell open BaoGaoActivity, but only for a
 * logged-in user who has bought the course.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.StudyInfo;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.widget.StyleTextView;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.report.BaoGaoActivity;

public class CourseStateHolder extends ViewHolder<Object, Object> {

	public CourseStateHolder(Context context) {
		// No root view exists yet; initViews builds the row and assigns mRootView.
		super(null);
		initViews(context);
		request(context);
	}

	public void request(Context context) {
		if (NetUtil.detectAvailable(context)) {
			// final so the anonymous observer can read the loaded data in onChanged.
			final GenericModelImpl<StudyInfo> loader =  new GenericModelImpl<StudyInfo>(RequestTypeImpl.Course_State);
			loader.registerDataSetObserver(new AsyncObserver() {
				@Override
				public void onError(Throwable ex) {
					updateView(getCacheInfo());
				}
				
				@Override
				public void onChanged() {
					StudyInfo data = (StudyInfo) loader.getData();
					updateView(data);
				}
			});
			loader.start();
		}else
			updateView(getCacheInfo());
	}

	protected void updateView(StudyInfo info) {
		// A null info, such as an empty cache, leaves the current values on screen.
		if (info != null) {
			LinearLayout layout = (LinearLayout) mRootView;

			String dayOfSubjectEnd = info.dayOfSubjectEnd;
			// An empty value or the literal text "null" in any letter case is shown as the "---"
			// placeholder.
			if(TextUtils.isEmpty(dayOfSubjectEnd)||"null".equalsIgnoreCase(dayOfSubjectEnd))
				dayOfSubjectEnd = "---";
			// Relies on each cell view's tag being its ItemHolder. Index 0 is the first cell.
			ItemHolder holder0 = (ItemHolder) layout.getChildAt(0).getTag();
			StyleTextView tv0 =  (StyleTextView) holder0.getTextView();
			tv0.setTextStyle(dayOfSubjectEnd, "天");
			
			
			String weekOfSubjectTime = info.weekOfSubjectTime;
			if(TextUtils.isEmpty(weekOfSubjectTime)||"null".equalsIgnoreCase(weekOfSubjectTime))
				weekOfSubjectTime = "---";
			// Index 2, because the first divider occupies index 1.
			ItemHolder holder1 = (ItemHolder) layout.getChildAt(2).getTag();
			StyleTextView tv1 =   (StyleTextView) holder1.getTextView();
			tv1.setTextStyle(weekOfSubjectTime, "小时");
			
			String weekOfSubjectExam = info.weekOfSubjectExam;
			
			if(TextUtils.isEmpty(weekOfSubjectExam)||"null".equalsIgnoreCase(weekOfSubjectExam))
				weekOfSubjectExam = "---";
			ItemHolder holder2 = (ItemHolder) layout.getChildAt(4).getTag();
			StyleTextView tv2 = (StyleTextView) holder2.getTextView();
			tv2.setTextStyle(weekOfSubjectExam, "道");
			
			
			ItemHolder holder3 = (ItemHolder) layout.getChildAt(6).getTag();
			StyleTextView tv3 = (StyleTextView) holder3.getTextView();
			tv3.setTextStyle(info.score, "分");
			View fourthView = holder3.getView();
			Context context = fourthView.getContext();
			// A new listener replaces the old one on each update. super.onClick runs before the
			// login and purchase checks, so it also fires when they stop navigation.
			fourthView.setOnClickListener(new MobclickListener(context, "tabclassroomSubjectScore"){
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if(!PageExtra.isLogin()){
						Toast.makeText(context, R.string.global_please_login, Toast.LENGTH_SHORT).show();
						return;
					}
					if(!PageExtra.isBuy()){
						Toast.makeText(context, R.string.shopping_sorry_need_buy, Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(context, BaoGaoActivity.class);
					context.startActivity(intent);
				}
			});

		}
	}

	/**
	 * Reads locally stored study data keyed by the current subject id and user id.
	 */
	protected StudyInfo getCacheInfo() {
		return CourseUserCourseService.getStudyInfo(PageExtra.getSubjectid(), PageExtra.getUid());
	}

	private void initViews(Context context) {
		LinearLayout layout = new LinearLayout(context);
		// The cast applies after the multiply, so a scale of 1.5 gives 1.5 × 30 = 45 px.
		layout.setPadding(0, 0, 0, (int) (UiUtil.SCALE_X * 30));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lparam);

		// The three arrays are index-aligned, one entry per cell, and the loop relies on each
		// holding four entries.
		String[] title = { "---", "---", "---", "---" };
		String[] postfix = { "天", "小时", "道", "分" };
		String[] decrip = { "距考试", "周听课", "周做题", "效果评估" };
		for (int i = 0; i < 4; i++) {
			ItemHolder itemHolder = new ItemHolder(context);
			View item = itemHolder.getView();
			StyleTextView tv = (StyleTextView) itemHolder.getTextView();
			itemHolder.setDesc(decrip[i]);
			tv.setTextStyle(title[i], postfix[i]);
			View line = new View(context);
			line.setBackgroundColor(Color.WHITE);
			// View.setAlpha exists from HONEYCOMB on. Older versions set the background drawable's
			// alpha instead, where 76 of 255 is about 0.3.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				line.setAlpha(0.3F);
			}else{
				line.getBackground().setAlpha(76);
			}
			LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams(1, (int) (UiUtil.SCALE_X * 70));
			lparam2.gravity = Gravity.CENTER_VERTICAL;
			// This margin is 5 raw pixels and is not scaled like the other sizes.
			lparam2.topMargin = 5;
			line.setLayoutParams(lparam2);
			layout.addView(item);
			layout.addView(line);
			// The last divider is hidden, not removed, so the row keeps eight children and the
			// indices used in updateView stay valid.
			if (i == 3)
				line.setVisibility(View.INVISIBLE);
		}
		mRootView = layout;
	}

	public class ItemHolder extends ViewHolder<Object, Object> {
		TextView textView;
		TextView desc;
		public ItemHolder(Context context) {
			super(View.inflate(context, R.layout.state_item, null));
			initViews(context);
		}

		private void initViews(Context context) {
			textView = (TextView) mRootView.findViewById(R.id.corner_view);
			desc = (TextView) mRootView.findViewById(R.id.desc);
			// Weight 1 on every cell splits the width equally among the four cells after the 1 px
			// dividers.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			mRootView.setLayoutParams(lp);
		}

		public void setText(CharSequence text) {
			textView.setText(text);
		}

		public void setDesc(CharSequence text) {
			desc.setText(text);
		}

		public TextView getTextView() {
			return textView;
		}
	}

}
