/*
 * Shows a full-width bottom dialog with take-photo, pick-from-gallery and cancel rows. Each row is
 * inflated from the shared personal_item layout and restyled with its arrow hidden and bold,
 * centered, colored text. Choosing camera or gallery dismisses the dialog, then starts an activity
 * for result from the host Activity with request code CAMERA or GALLERY. The host's
 * onActivityResult must match these codes to receive the picture. The constructor casts its
 * Context to Activity, so any other Context throws ClassCastException.
 */
package com.obdera.med.phone.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.UiUtil;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.med.phone.R;

public class PhotoDialog extends BaseDialog {

	/**
	 * Host Activity that starts the picker activities and therefore receives their results.
	 */
	Activity context;
	
	/**
	 * Request code that tells the host's onActivityResult a result came from the camera.
	 */
	public final static int CAMERA = 9528;
	
	/**
	 * Request code that tells the host's onActivityResult a result came from the gallery picker.
	 */
	public final static int GALLERY = 28;

	public PhotoDialog(Context context) {
		super(context);
		this.context = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
		this.setAttributes(getWindow().getWindowManager().getDefaultDisplay().getWidth(), Gravity.BOTTOM);
	}

	private void initContent() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#e7e7e7"));

		View item = getItem(new ItemInfo("拍照", Color.parseColor("#1f92ff")));
		View item_equal = getItem(new ItemInfo("从相册选择", Color.parseColor("#1f92ff")));
		View item_dynamic = getItem(new ItemInfo("取消", Color.parseColor("#333333")));

		item_dynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				camera();
			}
		});
		item_equal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				gallery();
			}
		});
		layout.addView(item);
		layout.addView(item_equal);
		// The top margin leaves a gap where the layout's grey background shows. With a scale of 2
		// the gap is 30 px, which sets cancel apart from the two choices.
		layout.addView(getLine((int) (15 * UiUtil.SCALE_X)));
		layout.addView(item_dynamic);
		setContentView(layout);
	}

	private class ItemInfo {
		public ItemInfo(String text, int color) {
			this.text = text;
			this.color = color;
		}

		String text;
		int color;
	}

	/**
	 * Each call inflates a fresh row. The casts need the line and item_name views to sit directly
	 * in a RelativeLayout, or ClassCastException is thrown.
	 */
	private View getItem(ItemInfo info) {
		View item = View.inflate(getContext(), R.layout.personal_item, null);

		View line = item.findViewById(R.id.line);
		RelativeLayout.LayoutParams lineParam = (RelativeLayout.LayoutParams) line.getLayoutParams();
		// The params object is changed in place before first layout, so a zero left margin makes
		// the divider span the full row.
		lineParam.leftMargin = 0;

		// INVISIBLE, not GONE, keeps the arrow's space, so views placed relative to it keep their
		// layout.
		item.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
		TextView item_name = (TextView) item.findViewById(R.id.item_name);
		item_name.setPadding(0, (int) (8 * UiUtil.SCALE_X), 0, (int) (8 * UiUtil.SCALE_X));
		item_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		item_name.setTextColor(info.color);
		item_name.setText(info.text);
		item_name.setGravity(Gravity.CENTER);
		// Clears any drawables the shared layout puts beside the text, so only the label shows.
		item_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		RelativeLayout.LayoutParams nameParam = (RelativeLayout.LayoutParams) item_name.getLayoutParams();
		nameParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		return item;
	}

	private View getLine(int margin) {
		View line = new View(getContext());
		line.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		lp.topMargin = margin;
		line.setLayoutParams(lp);
		return line;
	}

	protected void camera() {
		// Without EXTRA_OUTPUT the camera app returns only a small bitmap in the result's data
		// extra.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(intent, CAMERA);
	}

	protected void gallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		context.startActivityForResult(intent, GALLERY);
	}
}
