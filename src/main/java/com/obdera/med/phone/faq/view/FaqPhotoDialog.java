/*
 * Dialog whose layout resource is supplied by the caller, widened to the display width with the
 * mystyle window animation. Each setter looks up one button by a fixed id, then attaches the
 * listener and label, so the supplied layout must contain the ids of whichever setters are called.
 */
package com.obdera.med.phone.faq.view;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.med.phone.R;

/**
 * 选择照相或者是相册dialog
 * 
 */
public class FaqPhotoDialog extends BaseDialog {

	private Context context;
	/**
	 * Set as the content view in setContainerView.
	 */
	private int resLayout;

	/**
	 * These button fields stay null until their setter runs.
	 */
	private Button save, cancle;
	/**
	 * 两个选项
	 */
	private Button itemOne;

	private Button itemTwo;

	private Button itemCancle;

	/**
	 * 
	 * @param context
	 * @param theme
	 * @param resource
	 *            layout
	 */
	public FaqPhotoDialog(Context context, int theme, int resource) {
		super(context, theme, resource);
		this.context = context;
		this.resLayout = resource;

	}

	@Override
	public void setContainerView() {
		setContentView(resLayout);

	}

	@Override
	public void initView() {
		Window window = getWindow();// 得到dialog的窗口

		Display d = window.getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		// 参数设置
		WindowManager.LayoutParams p = window.getAttributes();
		// Pixel width of the default display, so the window spans the screen.
		p.width = width;
		window.setWindowAnimations(R.style.mystyle); // 设置弹出窗口动画
		window.setAttributes(p);

	}

	public void setNegativeButton(View.OnClickListener l, CharSequence negative) {
		save = (Button) findViewById(R.id.faq_save_draft);
		save.setOnClickListener(l);
		save.setText(negative);
	}

	public void setNegativeButtons(View.OnClickListener l,
			CharSequence... negative) {
		itemOne = (Button) findViewById(R.id.item_one);
		itemTwo = (Button) findViewById(R.id.item_two);
		itemOne.setOnClickListener(l);
		itemTwo.setOnClickListener(l);
		// At least two labels are required; fewer throw ArrayIndexOutOfBoundsException, and extras
		// are ignored.
		itemOne.setText(negative[0]);
		itemTwo.setText(negative[1]);

	}

	public void setPositiveButton(View.OnClickListener l, CharSequence positive) {
		itemCancle = (Button) findViewById(R.id.item_cancel);

		itemCancle.setOnClickListener(l);
		itemCancle.setText(positive);
	}

	public void setPositiveButton2(View.OnClickListener l, CharSequence positive) {
		cancle = (Button) findViewById(R.id.faq_save_cancel);
		cancle.setOnClickListener(l);
		cancle.setText(positive);
	}

}
