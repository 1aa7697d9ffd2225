/*
 * Shows the logged-in user's avatar in an ImageView by trying three sources in order. The first is
 * a small in-memory map keyed by uid plus image URL. The second is BitmapManager's file cache. The
 * last is a Volley ImageRequest, used only when the URL starts with "http" and the network is
 * available. A hit from the file or the network goes into the map after check() has had the chance
 * to empty it, and network results are also written to the file cache.
 */
package com.obdera.med.phone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.user.util.BitmapManager;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * check() runs before each put and clears everything once the size exceeds 10. So with 10
	 * entries a put makes 11, and the next insert starts again from an empty map.
	 */
	private static Map<String, Bitmap> cacheMap = new LinkedHashMap<String, Bitmap>();

	/**
	 * 显示用户图片
	 */
	public static void display(final Context context, final ImageView imageView) {
		try {
			// 设置默认头像
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.headsculpture);
			setBitmap(imageView, bm);

			final String uid = PageExtra.getUid();
			final String url = Preference.getInstance_2().readImageUrl(uid);
			Log.d(TAG, "url=" + url);
			Bitmap cacheBitmap = cacheMap.get(PageExtra.getUid() + url);
			if (cacheBitmap == null) {
				// 显示之前获取的图像
				if (!TextUtils.isEmpty(url)) {
					Bitmap cache = null;
					try {
						final BitmapManager manager = BitmapManager.getInstance();
						// 获得缓存图片
						cache = manager.decodeFile(url, context);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					if (cache != null) {
						Log.d(TAG, "get from file cache");
						setBitmap(imageView, cache);
						check();
						cacheMap.put(PageExtra.getUid() + url, cache);
						// Returns right after a file-cache hit so no network request is made.
						return;
					} else if (NetUtil.detectAvailable(context)) {
						if (url.startsWith("http")) {
							// 设置网络图片的监听函数
							Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									if (response != null) {
										Log.d(TAG, "get from Net");
										setBitmap(imageView, response);
										BitmapManager.getInstance().cache(url, response, context);
										check();
										cacheMap.put(PageExtra.getUid() + url, response);
									}
								}
							};

							// 设置网络图片的错误监听函数
							Response.ErrorListener errorListener = new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.d(TAG, "onErrorResponse");

								}
							};

							// 创建 图片请求
							ImageRequest imageRequest = new ImageRequest(url, listener, 0, 0, Bitmap.Config.RGB_565,
									errorListener);
							// 将请求添加到请求队列中
							BaseApplication.getInstance().addToRequestQueue(imageRequest);
						}
					}
				}
			} else {
				Log.d(TAG, "get from memory cache");
				setBitmap(imageView, cacheBitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private static void check() {
		if (cacheMap.size() > 10)
			destory();
	}

	private static void setBitmap(ImageView imageView, Bitmap bitmap) {
		try {
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public static void destory() {
		cacheMap.clear();
	}

}
