/*
 * Builds the personal tab screen in code: a vertical LinearLayout inside a ScrollView, filled by
 * onCreateView with four entry rows, a settings row and a logout row, each framed by one-pixel
 * grey separators from getLine. Entry clicks go through showDilog, which opens the target screen
 * directly or, when login is required and absent, shows an ExitDialog reworded as a login prompt
 * that passes the target class to LoginActivity under CLASS_EXTRA. onResume shows or hides the
 * logout row from PageExtra.isLogin(), so it relies on onCreateView having built itemLogout first.
 * Logout clears the PageExtra session fields, stops DownloadService and opens LoginActivity.
 */
package com.obdera.med.phone.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.download.down.DownloadService;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.ui.MyExamActivity;
import com.obdera.med.phone.app.ui.SettingMainActivity;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.app.util.MobclickListener;
import com.obdera.med.phone.course.ui.DownloadManageActivity;
import com.obdera.med.phone.faq.ui.FaqMainActivity;
import com.obdera.med.phone.jpush.MsgActivity;

public class PersonalFragment extends Fragment {

	/**
	 * Container that every row is added to; it is the only child of scrollView, which is the view
	 * actually returned.
	 */
	LinearLayout root;
	ScrollView scrollView;
	/**
	 * Kept as a field so onResume can toggle its visibility whenever login state may have changed.
	 */
	LinearLayout itemLogout;

	public static final int REQUEST_CODE = 9528;
	/**
	 * Must equal the length of resids and strs in initContent; the switch in onItemClick handles
	 * indexes 0 to 3.
	 */
	private static final int ITEM_COUNT = 4;

	public static final String CLASS_EXTRA = "CLASS_EXTRA";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initRoot creates root and scrollView, which the next three calls add to,
		// and rows appear top to bottom in call order.
		initRoot();
		initContent();
		initSetitngItem();
		initLogoutItem();
		return scrollView;
	}

	private void initRoot() {
		root = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);
		// Top separator with a margin of 20 * UiUtil.SCALE_X pixels, e.g. 30 px when SCALE_X is
		// 1.5.
		root.addView(getLine((int) (20 * UiUtil.SCALE_X)));

		scrollView = new ScrollView(getActivity());
		// A ScrollView holds a single child, so all content goes into root.
		scrollView.addView(root);

	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume runs after onCreateView and on each return to the fragment, so the row reflects
		// a login done in LoginActivity.
		if (PageExtra.isLogin()) {
			itemLogout.setVisibility(View.VISIBLE);
		} else {
			itemLogout.setVisibility(View.GONE);
		}
	}

	private void initContent() {

		LinearLayout content = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(params);
		root.addView(content);

		// Icons and labels are paired by index; the loop reads resids[i] with strs[i].
		int[] resids = { R.drawable.my_ico_xiaoxi, R.drawable.my_ico_kaoshi,
				R.drawable.my_ico_dayi, R.drawable.my_ico_xiazai };
		String[] strs = { "消息", "我关注的考试", "我的答疑", "我的下载" };

		for (int i = 0; i < ITEM_COUNT; i++) {
			View item = View.inflate(getActivity(), R.layout.personal_item,
					null);
			content.addView(item);

			// The last entry hides its own bottom line because the getLine(0) separator added
			// after the loop sits right below it.
			if (i == 3) {
				item.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}

			TextView textView = (TextView) item.findViewById(R.id.item_name);
			textView.setText(strs[i]);
			textView.setCompoundDrawablesWithIntrinsicBounds(getActivity()
					.getResources().getDrawable(resids[i]), null, null, null);

		}

		root.addView(getLine(0));

		// Listeners are attached only after all rows exist, since onItemClick walks content's
		// children by index.
		onItemClick(content);
	}

	private void initLogoutItem() {
		itemLogout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) (30 * UiUtil.SCALE_X);

		itemLogout.setLayoutParams(params);
		itemLogout.setClickable(true);
		itemLogout.setOrientation(LinearLayout.VERTICAL);

		itemLogout.addView(getLine((int) (20 * UiUtil.SCALE_X)));

		View item = View.inflate(getActivity(), R.layout.personal_item, null);
		itemLogout.addView(item);

		// The logout row hides its internal line and arrow; its framing comes from the two getLine
		// separators instead.
		item.findViewById(R.id.line).setVisibility(View.INVISIBLE);
		item.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);

		TextView textView = (TextView) item.findViewById(R.id.item_name);

		textView.setTextColor(Color.parseColor("#ff3333"));
		textView.setText("退出该账号");
		textView.setGravity(Gravity.CENTER);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// The cast requires item_name's parent in personal_item to be a RelativeLayout;
		// CENTER_IN_PARENT plus Gravity.CENTER centres the label.
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textView
				.getLayoutParams();
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);

		itemLogout.addView(getLine(0));
		root.addView(itemLogout);

		itemLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout runs only from the listener passed to dialog.exit, not on the first tap.
				final ExitDialog dialog = new ExitDialog(getActivity());
				dialog.show();
				dialog.exit(new OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
				});
			}
		});

	}

	private void initSetitngItem() {
		root.addView(getLine((int) (20 * UiUtil.SCALE_X)));
		View itemSetting = View.inflate(getActivity(), R.layout.personal_item,
				null);

		TextView textView = (TextView) itemSetting.findViewById(R.id.item_name);
		textView.setText("设置");
		textView.setCompoundDrawablesWithIntrinsicBounds(getActivity()
				.getResources().getDrawable(R.drawable.my_ico_settings), null,
				null, null);

		root.addView(itemSetting);
		itemSetting.findViewById(R.id.line).setVisibility(View.INVISIBLE);
		root.addView(getLine(0));

		itemSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SettingMainActivity.class);
			}
		});
	}

	/**
	 * Returns a full-width, 1-px grey separator; top is its top margin in pixels, 0 for a line
	 * flush under the previous row.
	 */
	private View getLine(int top) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		params.topMargin = top;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Clears the shared login state in PageExtra and CourseFragment.uid, then stops
	 * DownloadService.
	 */
	private void reset() {
		CourseFragment.uid = "";
		PageExtra.setBuy(false);
		PageExtra.setSid("");
		PageExtra.setUid("");
		PageExtra.setLogin(false);

		Intent intent = new Intent(getActivity(), DownloadService.class);
		getActivity().stopService(intent);
	}

	/**
	 * Helper that opens an activity by class; used by row clicks and logout.
	 */
	private void startActivity(Class<?> clz) {
		getActivity().startActivity(new Intent(getActivity(), clz));
	}

	private void onItemClick(LinearLayout content) {
		for (int i = 0; i < content.getChildCount(); i++) {
			// Final copy of i so the anonymous listener can capture it; it maps the row position
			// to its target screen.
			final int index = i;
			content.getChildAt(i).setOnClickListener(
					new MobclickListener(getActivity()) {
						@Override
						public void onClick(View v) {
							switch (index) {
							case 0:
								// Entries 0 and 1 pass true and always open directly; entries 2
								// and 3 depend on PageExtra.isLogin().
								showDilog(true, MsgActivity.class);
								break;

							case 1:
								setTag("tabmyMyTest");// 友盟统计
								showDilog(true, MyExamActivity.class);
								break;
							case 2:
								setTag("tabmyAnswer");
								showDilog(PageExtra.isLogin(),
										FaqMainActivity.class);
								break;
							case 3:
								setTag("tabmyDownload");
								showDilog(PageExtra.isLogin(),
										DownloadManageActivity.class);
								break;
							}
							// Called after setTag so the MobclickListener base sees this click's
							// tag; entry 0 sets no tag here.
							super.onClick(v);

						}
					});
		}
	}

	/**
	 * flag true opens clz at once; false shows the dialog with login wording, whose button opens
	 * LoginActivity carrying clz under CLASS_EXTRA.
	 */
	private void showDilog(boolean flag, final Class<?> clz) {
		if (flag) {
			startActivity(clz);
		} else {
			final ExitDialog dialog = new ExitDialog(getActivity());
			dialog.show();
			ExitDialog.ExitView exitView = dialog.getExitView();
			exitView.title.setText("请先登录");
			exitView.ok.setText("登录");
			dialog.exit(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra(CLASS_EXTRA, clz);
					// This is Fragment's own startActivity(Intent), not the private overload
					// taking a class.
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * reset runs first so the session is cleared before LoginActivity opens.
	 */
	private void logout() {
		reset();
		startActivity(LoginActivity.class);

	}
}
