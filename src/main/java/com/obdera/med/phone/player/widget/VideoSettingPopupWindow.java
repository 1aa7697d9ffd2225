/*
 * Builds a full-screen popup from video_settingpopwindow with four background-colour swatches, an
 * enlarge and a shrink button, and an outer layout. All of them send clicks to one listener
 * supplied by the caller. On construction the popup reads the saved colour from PlayerPreference,
 * resets the swatches to their plain colours with ClearState, and gives the matching swatch its
 * shape drawable as a highlight. getView lets the listener reach a swatch or button by its
 * resource id.
 */
package com.obdera.med.phone.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.med.phone.R;

public class VideoSettingPopupWindow extends PopupWindow {

	TextView backgroundSecond;
	TextView backgroundThrid;
	TextView backgroundDefault;
	TextView backgroundFourth;
	public Button biger;
	public Button smaller;
	private LinearLayout video_setting_lin;
	private View mMenuView;
	private Context mContext;

	/**
	 * Maps a layout id to the stored view and returns null for any other id. The two Buttons can
	 * be returned as TextView because Button extends TextView.
	 */
	public TextView getView(int ViewId) {

		if (ViewId == R.id.video_backDefault)
			return backgroundDefault;

		else if (ViewId == R.id.video_backSecond)
			return backgroundSecond;
		else if (ViewId == R.id.video_backThrid) {
			return backgroundThrid;
		} else if (ViewId == R.id.video_backFourth)
			return backgroundFourth;
		else if (ViewId == R.id.player_txt_biger)
			return biger;
		else if (ViewId == R.id.player_txt_smaller)
			return smaller;
		return null;
	}

	public VideoSettingPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.video_settingpopwindow, null);

		backgroundDefault = (TextView) mMenuView
				.findViewById(R.id.video_backDefault);
		backgroundSecond = (TextView) mMenuView
				.findViewById(R.id.video_backSecond);
		backgroundThrid = (TextView) mMenuView
				.findViewById(R.id.video_backThrid);
		backgroundFourth = (TextView) mMenuView
				.findViewById(R.id.video_backFourth);
		video_setting_lin = (LinearLayout) mMenuView
				.findViewById(R.id.video_setting_lin);

		biger = (Button) mMenuView.findViewById(R.id.player_txt_biger);
		smaller = (Button) mMenuView.findViewById(R.id.player_txt_smaller);

		backgroundDefault.setOnClickListener(itemsOnClick);
		backgroundSecond.setOnClickListener(itemsOnClick);
		backgroundThrid.setOnClickListener(itemsOnClick);
		backgroundFourth.setOnClickListener(itemsOnClick);
		video_setting_lin.setOnClickListener(itemsOnClick);
		biger.setOnClickListener(itemsOnClick);
		smaller.setOnClickListener(itemsOnClick);
		// The comparison ignores case, so a stored "#FFDBBD" also selects the second swatch. If
		// the colour matches none of the four values, ClearState is never called and every swatch
		// keeps its layout background.
		if (PlayerPreference.getBackgroundColor()
				.equalsIgnoreCase("#ffdbbd")) {
			// ClearState runs before the highlight is set, so only one swatch stands out. The four
			// checks cannot overlap, because each tests a different value.
			ClearState();

			backgroundSecond.setBackgroundResource(R.drawable.video_setting_shape2);

		}

		if (PlayerPreference.getBackgroundColor()
				.equalsIgnoreCase("#e5ffae")) {
			ClearState();

			backgroundThrid.setBackgroundResource(R.drawable.video_setting_shape3);

		}

		if (PlayerPreference.getBackgroundColor()
				.equalsIgnoreCase("#baffee")) {
			ClearState();

			backgroundFourth.setBackgroundResource(R.drawable.video_setting_shape4);

		}

		if (PlayerPreference.getBackgroundColor()
				.equalsIgnoreCase("#ecedee")) {
			ClearState();

			backgroundDefault.setBackgroundResource(R.drawable.video_setting_shape1);

		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x44000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setTouchable(true);
		// Returns true only for ACTION_OUTSIDE, which consumes touches outside the content. Every
		// other action returns false and reaches the popup's views, since the default branch can
		// never see ACTION_OUTSIDE.
		this.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				default:
					return event.getAction() == MotionEvent.ACTION_OUTSIDE;
				}
			}
		});
	}

	/**
	 * Sets all four swatches back to their plain resource colours, which replaces any highlight
	 * drawable. The constructor calls it before highlighting the saved swatch.
	 */
	public void ClearState() {

		backgroundSecond.setBackgroundColor(mContext.getResources()
				.getColor(R.color.colorSecond));

		backgroundThrid.setBackgroundColor(mContext.getResources().getColor(
				R.color.colorThird));

		backgroundDefault.setBackgroundColor(mContext.getResources().getColor(
				R.color.colorDefault));

		backgroundFourth.setBackgroundColor(mContext.getResources().getColor(
				R.color.colorFourth));

	}

}
