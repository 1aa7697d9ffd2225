/*
 * Personal-centre tab with a header and a study-stats holder above a PersonalFragment. A receiver
 * registered in onCreate and removed in onDestroy refreshes both holders on login broadcasts. A
 * photo result from the camera or the gallery is decoded to a Bitmap and written to a cache JPEG.
 * The file is then uploaded with UploadTask, and the returned URL is submitted through the
 * User_Load request. Only when that request reports TRUE is the bitmap cached and the URL saved
 * for the user.
 */
package com.obdera.med.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.obdera.frame.model.Arg;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.ui.fragment.PersonalFragment;
import com.obdera.med.phone.app.ui.widget.PhotoDialog;
import com.obdera.med.phone.app.ui.widget.holder.HeaderHolder;
import com.obdera.med.phone.app.ui.widget.holder.UserStateHolder;
import com.obdera.med.phone.user.request.UploadTask;
import com.obdera.med.phone.user.util.BitmapManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人中心标签: 上方头像和学习统计, 下方菜单. 登录状态变化的广播到达时刷新头像和统计;
 * 头像从拍照或相册取得后先上传图片, 再用上传头像接口记到用户名下.
 */
public class PersonalActivity extends FragmentActivity {
	/** 登录成功(LoginActivity, LoginDialog, RegisterDialog) */
	public static final String ACTION_LOGIN = "com.obdera.med.phone.Login";
	/** 从个人中心进入的登录页返回(LoginActivity) */
	public static final String ACTION_PERSONAL = "personalActivity";
	/** 上传前把头像缩到这个边长以内 */
	private static final int HEAD_SIZE = 300;
	private HeaderHolder headerHolder;
	private UserStateHolder userStateHolder;
	/**
	 * Both ACTION_LOGIN and ACTION_PERSONAL lead to the same refresh.
	 */
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_activity);
		ViewGroup top = (ViewGroup) findViewById(R.id.personal_top);
		headerHolder = new HeaderHolder(this);
		top.addView(headerHolder.getView());
		userStateHolder = new UserStateHolder(this);
		top.addView(userStateHolder.getView());
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.personal_content, new PersonalFragment()).commit();
		}
		IntentFilter filter = new IntentFilter(ACTION_LOGIN);
		filter.addAction(ACTION_PERSONAL);
		// 广播只由本应用发出, 不接收外部应用的
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		headerHolder.onResume();
		userStateHolder.onResume();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate; the receiver is registered once per
		// instance.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/** 登录状态变了: 头像、名字和学习统计重新取 */
	private void refresh() {
		headerHolder.onResume();
		userStateHolder.onResume();
		// Unlike onResume, a refresh also requests fresh statistics from the server.
		userStateHolder.request(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests are ignored here, after the superclass has seen them.
		if (requestCode != PhotoDialog.CAMERA && requestCode != PhotoDialog.GALLERY) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PhotoDialog.CAMERA) {
			// 没指定保存位置, 相机在data里返回缩略图
			Bundle extras = data.getExtras();
			if (extras != null && extras.get("data") instanceof Bitmap) {
				bitmap = (Bitmap) extras.get("data");
			}
		} else {
			bitmap = readBitmap(data.getData());
		}
		if (bitmap == null) {
			MyToast.show(this, R.string.personal_photo_fail);
			return;
		}
		uploadHead(bitmap);
	}

	/** 按HEAD_SIZE缩小读入相册图片, 读不到返回null */
	private Bitmap readBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size into outWidth and outHeight, without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			decode(uri, options);
			int sample = 1;
			// The sample doubles while both halved sides stay at or above 300. For example,
			// 2000x1500 gives sample 4 and a decode of about 500x375; images smaller than that
			// keep sample 1.
			while (options.outWidth / (sample * 2) >= HEAD_SIZE && options.outHeight / (sample * 2) >= HEAD_SIZE) {
				sample *= 2;
			}
			// A fresh Options object is used so inJustDecodeBounds is false and the second pass
			// returns pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decode(uri, options);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// A null stream from the resolver yields null rather than an exception.
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** 图片存成文件上传得到地址, 再提交地址 */
	private void uploadHead(final Bitmap bitmap) {
		if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		}
		// Every upload overwrites the same cache file name.
		File file = new File(getCacheDir(), "head.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The image is compressed to JPEG at quality 90; the bitmap itself is kept for caching
			// after success.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			MyToast.show(this, R.string.personal_upload_fail);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The loading state is cleared later by onFinish in both saveHeadUrl and uploadFailed.
		headerHolder.onLoading();
		new UploadTask(new UploadTask.UploadCallBack() {
			@Override
			public void onSucess(String url) {
				saveHeadUrl(url, bitmap);
			}

			@Override
			public void onFail() {
				uploadFailed();
			}
		}).execute(file.getPath());
	}

	/** 上传头像接口成功后才记下地址, 头像从缓存显示 */
	private void saveHeadUrl(final String url, final Bitmap bitmap) {
		final String uid = PageExtra.getUid();
		Arg arg = new Arg.Builder().arg1(url).builderArg();
		// The same Arg is set on the shared request type and on the loader before start.
		RequestTypeImpl.User_Load.arg = arg;
		final GenericModelImpl<Boolean> loader = new GenericModelImpl<Boolean>(RequestTypeImpl.User_Load);
		loader.setArg(arg);
		loader.registerDataSetObserver(new AsyncObserver() {
			@Override
			public void onChanged() {
				// Boolean.TRUE.equals treats null data as failure.
				if (!Boolean.TRUE.equals(loader.getData())) {
					uploadFailed();
					return;
				}
				// The bitmap is cached under the URL before the header's onResume, which then
				// displays it from the cache.
				BitmapManager.getInstance().cache(url, bitmap, PersonalActivity.this);
				Preference.getInstance_2().writeImageUrl(uid, url);
				headerHolder.onFinish();
				headerHolder.onResume();
				MyToast.show(PersonalActivity.this, R.string.personal_upload_success);
			}

			@Override
			public void onError(Throwable ex) {
				uploadFailed();
			}
		});
		loader.start();
	}

	private void uploadFailed() {
		headerHolder.onFinish();
		MyToast.show(this, R.string.personal_upload_fail);
	}
}
