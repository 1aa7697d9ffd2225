package com.obdera.med.phone.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.ShakeBean;
import com.obdera.med.phone.player.utils.ShakeListener;
import com.obdera.med.phone.user.ui.NearbyUserActivity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 探索标签: 摇动手机(加速度传感器)摇奖. 摇动时播放声音并显示等待框, 稍后向服务器要结果,
 * 再按结果显示奖项弹窗; 题目可去答题, 附近的同学可去查看.
 */
public class FindActivity extends FragmentActivity implements ShakeListener.OnShakeListener,
		PrizeFragment.OnDialogClickListener {
	static final String TAG = "FindActivity";
	private static final String WAITING = "waiting", PRIZE = "prize";
	/** 摇动声音播完后再去要结果 */
	private static final int WAIT_MILLIS = 1000;
	private ShakeListener shakeListener;
	private SoundPoolPlayer soundPlayer;
	private final Handler handler = new Handler();
	/** 一次摇奖从摇动到关闭奖项弹窗, 期间不再响应摇动 */
	private boolean shaking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);
		// 重建前未完成的摇奖已在onDestroy取消, 恢复的等待框随之关闭
		WaitingDialogFragment.dismiss(this, WAITING);
		soundPlayer = new SoundPoolPlayer(this);
		shakeListener = ShakeListener.newInstance(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeListener.setOnShakeListener(this);
		shakeListener.start();
	}

	@Override
	protected void onPause() {
		shakeListener.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		soundPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onShakeLeft() {
		shake();
	}

	@Override
	public void onShakeRight() {
		shake();
	}

	private void shake() {
		if (shaking) {
			return;
		}
		shaking = true;
		soundPlayer.playSound(0);
		WaitingDialogFragment.show(this, WAITING);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StringRequest request = new StringRequest(url("SHAKE_INTERFACE"), new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						showPrize(Parser.parseShakePhone(result));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showPrize(null);
					}
				});
				BaseApplication.getInstance().addToRequestQueue(request, TAG);
			}
		}, WAIT_MILLIS);
	}

	private void showPrize(ShakeBean bean) {
		WaitingDialogFragment.dismiss(this, WAITING);
		if (bean == null || bean.code != 1) {
			MyToast.show(this, bean == null || StringUtil.isEmpty(bean.msg) ? "网络不给力, 请稍后再摇" : bean.msg);
			shaking = false;
			return;
		}
		// 摇到手机和金币各有提示音, 其余不响
		soundPlayer.playSound(bean.shakeCode == ShakeBean.SHAKE_CODE_NEIGHBOUR ? 1
				: bean.shakeCode == ShakeBean.SHAKE_CODE_COIN ? 2 : -1);
		PrizeFragment prize = new PrizeFragment(bean);
		prize.setListener(this);
		getSupportFragmentManager().beginTransaction().add(prize, PRIZE).commitAllowingStateLoss();
	}

	@Override
	public void onOkClick(ShakeBean shakeBean) {
		if (shakeBean.shakeCode == ShakeBean.SHAKE_CODE_QUESTION) {
			startActivity(new Intent(this, RandomQuestionActivity.class));
		} else if (shakeBean.shakeCode == ShakeBean.SHAKE_CODE_NEIGHBOUR) {
			startActivity(new Intent(this, NearbyUserActivity.class));
		}
	}

	@Override
	public void onCancleClick() {
		DialogFragment prize = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PRIZE);
		if (prize != null) {
			prize.dismiss();
		}
		shaking = false;
	}

	/**
	 * 摇奖, 签到和优惠通知接口的地址(courseapi+key): 参数依次为名和值, 加上用户和时间;
	 * pkey = MD5(各参数值 + uid + time + PERSONAL_KEY3).
	 */
	public static String url(String key, String... nameValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
			plain.append(nameValues[i + 1]);
		}
		String time = DateUtil.getString(new Date());
		params.put("uid", PageExtra.getUid());
		params.put("time", time);
		plain.append(PageExtra.getUid()).append(time).append(BaseConfig.getInstance().getProperty("PERSONAL_KEY3"));
		params.put("pkey", MD5.getMD5(plain.toString()));
		return StringUtil.buildUrl(BaseConfig.getInstance().getProperty("courseapi")
				+ BaseConfig.getInstance().getProperty(key), params);
	}
}
