/*
 * Builds the profile header: a circular avatar with a progress spinner centered over it, and a
 * name line below. The host must call onResume to refresh it by login state. When logged in, it
 * loads the avatar through ImageUtil and shows the user name. When logged out, it shows the
 * default avatar, prompt text and a larger top padding. Tapping the avatar opens PhotoDialog when
 * logged in and LoginActivity otherwise. Tapping the name only opens login when logged out.
 * onLoading and onFinish show and hide the spinner.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.ui.widget.CircleImageView;
import com.obdera.med.phone.app.ui.widget.PhotoDialog;
import com.obdera.med.phone.app.ui.widget.StyleTextView;
import com.obdera.med.phone.app.util.ImageUtil;

public class HeaderHolder extends ViewHolder<Object, Object> {

	/**
	 * An Activity is required because PhotoDialog casts its context to Activity and starts
	 * activities for result from it.
	 */
	Activity context;

	CircleImageView circleImageView;

	ProgressBar loading;

	LinearLayout layout;
	
	StyleTextView userName ;

	public HeaderHolder(Activity context) {
		super(null);
		this.context = context;
		initView(context);
	}

	private void initView(Activity context) {
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, (int) (UiUtil.SCALE_X * 20), 0, (int) (UiUtil.SCALE_X * 35));
		LinearLayout.LayoutParams l_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		l_lp.gravity = Gravity.CENTER;
		layout.setLayoutParams(l_lp);

		RelativeLayout circleLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		circleLayout.setLayoutParams(lp);

		circleImageView = new CircleImageView(context);
		// The avatar is a square of 110 scaled units, so a scale of 1.5 gives 165 px.
		RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams((int) (UiUtil.SCALE_X * 110), (int) (UiUtil.SCALE_X * 110));
		iv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		circleImageView.setImageResource(R.drawable.headsculpture);
		circleImageView.setBorderWidth(4);
		circleImageView.setBorderColor(Color.parseColor("#96DA79"));
		circleImageView.setLayoutParams(iv_lp);
		circleLayout.addView(circleImageView);

		loading = new ProgressBar(context);
		// Runs right after the spinner is created, so the header starts with the spinner hidden.
		onFinish();
		loading.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_rotate));
		// Centered on the same point as the avatar and added after it, so the spinner draws on top
		// of the avatar.
		RelativeLayout.LayoutParams progress_param = new RelativeLayout.LayoutParams((int) (UiUtil.SCALE_X * 55), (int) (UiUtil.SCALE_X * 55));
		progress_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progress_param.addRule(RelativeLayout.CENTER_VERTICAL);
		loading.setLayoutParams(progress_param);
		circleLayout.addView(loading);

		userName = new StyleTextView(context);
		userName.setLineSpacing(0, 1.3f);
		// Placeholder text until onResume sets the real name or the login prompt.
		userName.setText("userName");
		userName.setTextColor(Color.WHITE);
		userName.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_lp.topMargin = (int) (UiUtil.SCALE_X * 8);
		userName.setLayoutParams(tv_lp);

		layout.addView(circleLayout);
		layout.addView(userName);
		mRootView = layout;
		
		circleImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PageExtra.isLogin()){
					// The photo result goes to this Activity's onActivityResult with PhotoDialog's
					// CAMERA or GALLERY code.
					new PhotoDialog(context).show() ;
				}else{
					context.startActivity(new Intent(context,LoginActivity.class)) ;
				}
			}
		}) ;
		userName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!PageExtra.isLogin()){
					context.startActivity(new Intent(context,LoginActivity.class)) ;
				}
			}
		}) ;
	}

	public CircleImageView getImageView() {
		return circleImageView;
	}

	public void onResume() {
		if (PageExtra.isLogin() ) {
			ImageUtil.display(context, circleImageView);
			// The padding is reset because the logged-out branch raises the top padding to 45.
			// Without this, a header that was last shown logged out would keep the larger gap
			// after login.
			layout.setPadding(0, (int) (UiUtil.SCALE_X * 20), 0, (int) (UiUtil.SCALE_X * 35));
			userName.setText(PageExtra.getUserName()) ;
		} else {
			layout.setPadding(0, (int) (UiUtil.SCALE_X * 45), 0, (int) (UiUtil.SCALE_X * 35));
			circleImageView.setImageResource(R.drawable.headsculpture) ;
			userName.setTextStyle("您尚未登录\n", "点击登录", 0.95f,Color.WHITE) ;
		}
	}

	/**
	 * GONE also removes the spinner from layout, so it takes no space over the avatar.
	 */
	public void onFinish() {
		loading.setVisibility(View.GONE);
	}

	public void onLoading() {
		loading.setVisibility(View.VISIBLE);
	}
}
