/*
 * Handles taps on the shopping-cart button. When offline it shows the network toast. When not
 * logged in it shows a login dialog whose confirm button opens LoginActivity and passes
 * HasSelectedActivity under "CLASS_EXTRA". Otherwise it opens HasSelectedActivity directly.
 * getSubject starts a subject list load whose observer callbacks are empty.
 */
package com.obdera.med.phone.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.shopping.util.ToastUtil;

class ShoppingCarClickListener implements View.OnClickListener {

	private Context context;

	public ShoppingCarClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The network check comes before the login check, so an offline user sees the network
		// toast rather than the login dialog.
		if (!NetUtil.detectAvailable(context)) {
			ToastUtil.showToast(context, ToastUtil.ToastType.NET_WARN);
			return;
		}

		if (!PageExtra.isLogin()) {
			showLoginDialog();
			return;
		}
		Intent i = new Intent(context, HasSelectedActivity.class);
		context.startActivity(i);
	}

	public void getSubject() {
		ListModelImpl<Subject> loader = new ListModelImpl<Subject>(RequestTypeImpl.Subject);
		AsyncObserver observer = new AsyncObserver() {

			@Override
			public void onChanged() {

			}

			@Override
			public void onError(Throwable ex) {
			}
		};
		loader.registerDataSetObserver(observer);
		loader.start();

	}

	private void showLoginDialog() {
		final ExitDialog dialog = new ExitDialog(context);
		// The dialog is shown before its exit view texts are set.
		dialog.show();
		ExitDialog.ExitView exitView = dialog.getExitView();
		exitView.title.setText("请先登录");
		exitView.ok.setText("登录");
		dialog.exit(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
				// A Class object is Serializable, so the target screen travels as a serializable
				// extra.
				intent.putExtra("CLASS_EXTRA", HasSelectedActivity.class);
				context.startActivity(intent);
			}
		});

	}

}
