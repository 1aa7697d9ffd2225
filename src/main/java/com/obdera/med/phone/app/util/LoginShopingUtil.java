package com.obdera.med.phone.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obdera.frame.widget.MyDialog;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.shopping.ui.ChooseSubjectAndCourseActivity;

/**
 * Guards features that need a login and a purchased course. checkLoginAndBuy shows a purchase
 * prompt to logged-in users and a login prompt to everyone else. Each dialog's buttons dismiss it
 * and start LoginActivity or ChooseSubjectAndCourseActivity from the stored Activity.
 */
public class LoginShopingUtil {
	private Activity context;

	public LoginShopingUtil(Activity context) {
		this.context = context;
	}

	private DialogInterface.OnClickListener LoginClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startLogin();
		}
	};

	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// cancel rather than dismiss, so any cancel listener on the dialog is notified before
			// it closes.
			dialog.cancel();
		}
	};
	private DialogInterface.OnClickListener buyClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startBuy();
		}
	};

	/**
	 * isClickVideo only picks the login prompt text: the video message when true, the
	 * FAQ/download/exam message when false. Logged-in users get the same purchase dialog either
	 * way.
	 */
	public void checkLoginAndBuy(boolean isClickVideo) {
		if (PageExtra.isLogin()) {
			showShopDialog();
		} else {
			String content = isClickVideo ? context.getString(R.string.course_not_buy_course_video_content) : context
					.getString(R.string.course_not_buy_course_faq_download_exam);
			showLoginDialog(content);
		}
	}

	public void showLoginDialog(String content) {
		AlertDialog.Builder b = MyDialog.createAlertDialog(context, "提示", content);
		b.setPositiveButton("登录", LoginClickListener);
		b.setNegativeButton("取消", cancelClickListener);
		AlertDialog shopDialog = b.create();
		shopDialog.show();
	}

	public void showShopDialog() {
		AlertDialog.Builder b = MyDialog.createAlertDialog(context, "提示", "您需要购买课程后才能使用");
		// Here the positive button declines and the negative button starts the purchase, the
		// reverse of the login dialog's order.
		b.setPositiveButton("暂不", cancelClickListener);
		b.setNegativeButton("立刻购买", buyClickListener);
		AlertDialog shopDialog = b.create();
		shopDialog.show();
	}

	private void startBuy() {
		Intent i = new Intent(context, ChooseSubjectAndCourseActivity.class);
		// The current major id goes along as an Integer extra under "Major_Id".
		i.putExtra("Major_Id", Integer.valueOf(PageExtra.getMajorid()));
		context.startActivity(i);

	}

	private void startLogin() {
		Intent intentLogin = new Intent(context, LoginActivity.class);
		Bundle bundle = new Bundle();
		// LoginActivity receives canBack=true in its extras bundle.
		bundle.putBoolean("canBack", true);
		intentLogin.putExtras(bundle);
		context.startActivity(intentLogin);
	}
}
