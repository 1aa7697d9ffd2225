/*
 * Bottom-docked option dialog. initView stretches the window to the screen width, pins it to the
 * bottom with the mystyle animation and looks up the buttons. setOnItemClickListener then labels
 * the four options and wires one shared listener to them and to cancel.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.view.BaseDialog;

/**
 * 功能：播放设置Dialog
 */
public class PlaySettingDialog extends BaseDialog {
	private Button item_one_one;
	private Button item_two_two;
	private Button item_three_three;
	private Button item_four_four;
	private Button item_setting_cancel;

	public PlaySettingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setContainerView() {
		setContentView(R.layout.play_setting_dialog);
	}

	@Override
	public void initView() {
		Window dialogWindow = this.getWindow();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽度
		int width = d.getWidth();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Only the width is widened to the full display width; the height keeps whatever the
		// layout gives.
		params.width = width;
		dialogWindow.setAttributes(params);

		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(com.obdera.med.phone.R.style.mystyle); // 添加动画
		findViewById();
	}

	private void findViewById() {
		item_one_one = (Button) findViewById(R.id.item_one_one);
		item_two_two = (Button) findViewById(R.id.item_two_two);
		item_three_three = (Button) findViewById(R.id.item_three_three);
		item_four_four = (Button) findViewById(R.id.item_four_four);
		item_setting_cancel = (Button) findViewById(R.id.item_setting_cancel);
	}

	/**
	 * Needs initView to have run, since the buttons are null before that. text must carry at least
	 * four items or indexing throws. The one listener serves all five buttons, so it must tell
	 * them apart by view id. The cancel button keeps its layout text.
	 */
	public void setOnItemClickListener(View.OnClickListener listener,
			CharSequence... text) {
		item_one_one.setOnClickListener(listener);
		item_one_one.setText(text[0]);
		item_two_two.setOnClickListener(listener);
		item_two_two.setText(text[1]);
		item_three_three.setOnClickListener(listener);
		item_three_three.setText(text[2]);
		item_four_four.setOnClickListener(listener);
		item_four_four.setText(text[3]);
		item_setting_cancel.setOnClickListener(listener);
	}

}
