/*
 * Shows a centered confirmation dialog with a message, a thin divider and a bottom row holding
 * cancel and confirm text buttons split by a vertical divider. onCreate builds the ExitView, sizes
 * the window and makes cancel dismiss the dialog. The confirm button has no action until exit() is
 * called. exit() reads exitView.ok, which is only assigned once onCreate has run, so it must be
 * called after the dialog has been created (for example after show()).
 */
package com.obdera.med.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;
import com.obdera.med.phone.R;

public class ExitDialog extends BaseDialog {
	private ExitView exitView;

	public ExitDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitView = new ExitView(getContext());
		setContentView(exitView);
		// The width is multiplied before the integer division, so a 1080 px display gives 1080 * 3
		// / 4 = 810 px.
		setAttributes(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 4, Gravity.CENTER);

		exitView.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public ExitView getExitView() {
		return exitView;
	}

	/**
	 * The listener is set on ok but does not dismiss the dialog, so it must call dismiss() itself
	 * if the dialog should close.
	 */
	public void exit(View.OnClickListener listener) {
		exitView.ok.setOnClickListener(listener);
	}

	public class ExitView extends BaseLinearLayout {

		public TextView title;
		public TextView ok,cancel ;

		/**
		 * 布局构造函数
		 * 
		 * @param context
		 *            上下文
		 */
		public ExitView(Context context) {
			super(context);
		}

		@Override
		protected void initViews(Context context) {
			super.initViews(context);
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.drawable.exit_dialog_bg);
			initTitle(context);
			// The order of these calls fixes the vertical order: message on top, divider, then the
			// button row.
			initLine(context) ;
			initBottomLayout(context);
		}

		private void initTitle(Context context) {
			title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.BLACK);
			title.setText("您的下载课程和学习记录必须在登录状态下使用,是否继续退出?");
			title.setPadding(0, getIntForScalX(15), 0, getIntForScalX(15));
			// FILL_PARENT with equal scaled side margins keeps the message text inset from both
			// dialog edges.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = getIntForScalX(25);
			params.rightMargin = getIntForScalX(25);
			title.setLayoutParams(params);
			addView(title);
		}
		
		private void initLine(Context context) {
			View line = new View(context) ;
			line.setBackgroundColor(Color.parseColor("#C8C8C8")) ;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			line.setLayoutParams(params);
			addView(line);
		}

		protected void initBottomLayout(Context context) {
			
			LinearLayout layout = new LinearLayout(context) ;
			layout.setOrientation(HORIZONTAL) ;
			
			cancel = new TextView(context);
			cancel.setGravity(Gravity.CENTER);
			cancel.setTextColor(Color.parseColor("#238CFF"));
			cancel.setText("取消");
			cancel.setPadding(0, getIntForScalX(12), 0, getIntForScalX(12));
			// cancel and ok share the same weight and the same FILL_PARENT width, so they split
			// the row into equal halves around the 1 px divider.
			LayoutParams cparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
			cancel.setLayoutParams(cparams);
			
			ok = new TextView(context);
			ok.setGravity(Gravity.CENTER);
			ok.setTextColor(Color.parseColor("#238CFF"));
			ok.setText("退出");
			ok.setPadding(0, getIntForScalX(12), 0, getIntForScalX(12));
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
			ok.setLayoutParams(params);
			
			View line = new View(context) ;
			line.setBackgroundColor(Color.parseColor("#DEDEDE")) ;
			// The divider is 1 px wide and a fixed scaled 50 tall, so its height does not follow
			// the button height.
			LayoutParams vparams = new LinearLayout.LayoutParams(1, getIntForScalX(50));
			line.setLayoutParams(vparams);
			
			// Added order puts cancel on the left and the confirm button on the right.
			layout.addView(cancel) ;
			layout.addView(line) ;
			layout.addView(ok) ;
			addView(layout) ;
		}

	}
}
