/*
 * Confirmation dialog with a fixed layout, stretched to the full display width and centered;
 * setOnClickButton fills its message and two buttons once that layout is in place.
 */
package com.obdera.med.phone.faq.view;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.med.phone.R;

public class CustomAlertDialog extends BaseDialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setContainerView() {
		setContentView(R.layout.custom_aler_dialog);

	}

	@Override
	public void initView() {
		Window window = getWindow();// 得到dialog的窗口

		Display d = window.getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		// 参数设置
		WindowManager.LayoutParams p = window.getAttributes();
		// Display.getWidth is in pixels, so the dialog window spans the whole screen width.
		p.width = width;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER); // 设置pop出现位置

	}

	public void setOnClickButton(View.OnClickListener l, String result,
			String negativBtn, String positiveBtn) {
		// Both buttons share one listener, which must tell them apart by view id.
		Button is = (Button) findViewById(R.id.is);
		is.setText(positiveBtn);
		is.setOnClickListener(l);
		Button no = (Button) findViewById(R.id.no);
		no.setText(negativBtn);
		no.setOnClickListener(l);
		TextView tv = (TextView) findViewById(R.id.desc_text);
		tv.setText(result);

	}

}
