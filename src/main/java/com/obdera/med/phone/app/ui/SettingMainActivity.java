package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.bean.FeedbackInfo;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.log.FileLogger;
import com.obdera.frame.model.Arg;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.extra.AnnotationManager;
import com.obdera.med.phone.app.extra.PlaySettingDialog;
import com.obdera.med.phone.app.extra.SettingDownloadView;
import com.obdera.med.phone.app.extra.SettingHelpView;
import com.obdera.med.phone.app.extra.SettingInformView;
import com.obdera.med.phone.app.extra.SettingMainView;
import com.obdera.med.phone.app.extra.SettingPlayView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 设置: 首页和它打开的播放、下载、消息通知、帮助中心页都显示在本界面里, 返回键回到首页.
 * 各页的行点击由本界面处理.
 */
public class SettingMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SettingMainActivity";
	/** 讲义文字大小, 与SettingPlayView显示的对应 */
	static final int[] TEXT_SIZES = { 70, 100, 130, 160 };
	static final String[] TEXT_SIZE_NAMES = { "小", "中", "大", "超大" };
	static final String[] COLORS = { "#ecedee", "#ffdbbd", "#e5ffae", "#baffee" };
	static final String[] COLOR_NAMES = { "白色", "橙色", "浅绿色", "浅蓝色" };

	private ViewGroup content;
	private TextView title;
	private SettingMainView mainView;
	private SettingPlayView playView;
	private SettingDownloadView downloadView;
	private SettingInformView informView;
	private SettingHelpView helpView;
	private AnnotationManager current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CwareActivity.setTitleBar(this, "设置");
		title = (TextView) findViewById(R.id.title);
		content = (ViewGroup) findViewById(R.id.cware_content);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mainView = new SettingMainView(this);
		mainView.setOnClickListener();
		mainView.initCheckBox();
		mainView.setOnCheckedChangeListener();
		mainView.setVersion(PhoneUtil.getVerName(this));
		mainView.initAppRecommendUI();
		show(mainView, "设置");
	}

	private void show(AnnotationManager page, String name) {
		current = page;
		title.setText(name);
		content.removeAllViews();
		content.addView(page.getView());
	}

	@Override
	public void onBackPressed() {
		if (current != mainView) {
			show(mainView, "设置");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_setting:
			if (playView == null) {
				playView = new SettingPlayView(this);
				playView.initCheckbox();
				playView.setOnCheckedChangeListener();
				playView.setOnClickListener();
				playView.setOnSettingClickListener();
			}
			show(playView, "播放设置");
			break;
		case R.id.download_setting:
			if (downloadView == null) {
				downloadView = new SettingDownloadView(this);
				downloadView.initCheckbox();
				downloadView.setOnCheckedChangeListener();
				downloadView.setOnClickLinstener();
			}
			downloadView.refreshDownloadView();
			downloadView.refreshImportView();
			show(downloadView, "下载设置");
			break;
		case R.id.inform_setting:
			if (informView == null) {
				informView = new SettingInformView(this);
				informView.initCheckBox();
				informView.setOnCheckedChangeListener();
			}
			show(informView, "消息通知");
			break;
		case R.id.help_setting:
			if (helpView == null) {
				helpView = new SettingHelpView(this);
				helpView.setOnClickListener();
			}
			show(helpView, "帮助中心");
			break;
		case R.id.rl_jiangyi_text_size:
			choose(TEXT_SIZE_NAMES, new Chosen() {
				@Override
				public void on(int which) {
					PlayerPreference.writePaperTextSize(TEXT_SIZES[which]);
					PlayerPreference.writePaperTextSizeItem(which);
					playView.setJiangyiTextSize(TEXT_SIZE_NAMES[which]);
				}
			});
			break;
		case R.id.rl_jiangyi_background_color:
			choose(COLOR_NAMES, new Chosen() {
				@Override
				public void on(int which) {
					PlayerPreference.setBackgroundColor(COLORS[which]);
					playView.setJiangyiBackground(COLOR_NAMES[which]);
				}
			});
			break;
		case R.id.update:
			checkUpdate();
			break;
		case R.id.share_app_btn:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "推荐你使用" + getString(R.string.app_name) + "手机客户端");
			startActivity(Intent.createChooser(share, "分享给好友"));
			break;
		case R.id.feedbackButton:
			feedback();
			break;
		case R.id.aboutButton:
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
					.setMessage("版本 " + PhoneUtil.getVerName(this)).setPositiveButton("确定", null).show();
			break;
		case R.id.questionButton:
			new AlertDialog.Builder(this).setTitle("常见问题").setMessage(R.string.setting_question_text)
					.setPositiveButton("确定", null).show();
			break;
		case R.id.flowButton:
			new AlertDialog.Builder(this).setTitle("使用流程").setMessage(R.string.setting_flow_text)
					.setPositiveButton("确定", null).show();
			break;
		case R.id.online_check:
			if (!NetUtil.detectAvailable(this)) {
				MyToast.show(this, R.string.global_no_internet);
			} else {
				MyToast.show(this, NetUtil.detectWifi(this) ? "网络正常(WIFI)" : "网络正常(移动网络)");
			}
			break;
		case R.id.clear_cache:
			helpView.clearChche();
			break;
		case R.id.debugButton:
			helpView.setDebug(TAG);
			break;
		case R.id.logButton:
			Intent log = new Intent(Intent.ACTION_SEND);
			log.setType("text/plain");
			log.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "日志");
			log.putExtra(Intent.EXTRA_TEXT, readLog());
			startActivity(Intent.createChooser(log, "发送日志"));
			break;
		}
	}

	/** 调试模式写下的日志, 没有时为空 */
	private String readLog() {
		File file = new FileLogger(this).getFile();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private interface Chosen {
		void on(int which);
	}

	/** 从下方弹出四个选项 */
	private void choose(final String[] items, final Chosen chosen) {
		final PlaySettingDialog dialog = new PlaySettingDialog(this, R.style.dialog_login);
		dialog.show();
		dialog.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] ids = { R.id.item_one_one, R.id.item_two_two, R.id.item_three_three, R.id.item_four_four };
				for (int i = 0; i < ids.length; i++) {
					if (v.getId() == ids[i]) {
						chosen.on(i);
					}
				}
				dialog.dismiss();
			}
		}, items);
	}

	/** 交给应用市场查看新版本, 记下检查日期 */
	private void checkUpdate() {
		Preference.getInstance_2().writeSettingUpdate(DateUtil.getString(new Date()));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyToast.show(this, "当前版本 " + PhoneUtil.getVerName(this) + ", 未找到应用市场");
		}
	}

	/** 意见反馈: 内容和选填的邮箱通过RequestType.REQUEST_FEEDBACK提交 */
	private void feedback() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText contentText = new EditText(this);
		contentText.setHint(R.string.setting_feedback_hint);
		contentText.setMinLines(3);
		final EditText emailText = new EditText(this);
		emailText.setHint(R.string.setting_feedback_email);
		form.addView(contentText);
		form.addView(emailText);
		new AlertDialog.Builder(this).setTitle("意见反馈").setView(form)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendFeedback(contentText.getText().toString().trim(), emailText.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void sendFeedback(String text, String email) {
		if (TextUtils.isEmpty(text)) {
			MyToast.show(this, R.string.setting_feedback_empty);
			return;
		}
		if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		}
		FeedbackInfo info = new FeedbackInfo();
		info.content = text;
		info.email = email;
		RequestType.REQUEST_FEEDBACK.arg = new Arg.Builder().object(info).builderArg();
		String url = new RequestApi(this).getRequestUrl(RequestType.REQUEST_FEEDBACK);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				boolean ok = false;
				try {
					ok = "1".equals(new JSONObject(response).optString("code"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyToast.show(SettingMainActivity.this, ok ? R.string.setting_feedback_success : R.string.setting_feedback_fail);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.show(SettingMainActivity.this, R.string.setting_feedback_fail);
			}
		}));
	}
}
