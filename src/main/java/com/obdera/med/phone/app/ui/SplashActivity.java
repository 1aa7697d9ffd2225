package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.service.UpdateService;

/**
 * 启动页: 升级数据库后进入主界面.
 */
public class SplashActivity extends Activity {
	/** 启动页停留时间 */
	private static final int DELAY = 1500;

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new UpdateService(this).updateTable();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, TabMainActivity.class);
				intent.putExtra("fromSplash", true);
				startActivity(intent);
				finish();
			}
		}, DELAY);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
