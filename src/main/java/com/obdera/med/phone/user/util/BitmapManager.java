/*
 * Keeps avatar bitmaps in a file cache and crops bitmaps into circles. Each URL maps to one PNG
 * file in the "head" folder under the app cache directory, named by the URL's MD5. getInstance
 * lazily creates one shared instance. The class holds no state, so decodeFile and cache only
 * depend on the same URL resolving to the same file.
 */
package com.obdera.med.phone.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obdera.frame.crypto.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片: 按地址存取的文件缓存, 以及裁成圆形.
 */
public class BitmapManager {
	/** 缓存目录, 在应用的cache目录下 */
	private static final String CACHE_DIR = "head";
	private static BitmapManager instance;

	private BitmapManager() {
	}

	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/** 读出url对应的缓存图片, 没有缓存返回null */
	public Bitmap decodeFile(String url, Context context) {
		File file = cacheFile(url, context);
		if (!file.exists()) {
			return null;
		}
		// A file that exists but cannot be decoded gives whatever BitmapFactory returns for it.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 把url对应的图片写入缓存, 失败只记日志 */
	public void cache(String url, Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return;
		}
		File file = cacheFile(url, context);
		// Creates the head folder on first write. If the folder cannot be created, opening the
		// stream fails and is caught below.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 取中间的正方形裁成圆, 圆外透明 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// The largest centred square is used. For a 200x120 bitmap, size is 120, left is 40 and
		// top is 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF dst = new RectF(0, 0, size, size);
		// The oval must be drawn before the mode is set. SRC_IN then keeps bitmap pixels only
		// where the oval is opaque, leaving the corners transparent.
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), dst, paint);
		return output;
	}

	/** 文件名取地址的MD5 */
	private File cacheFile(String url, Context context) {
		return new File(new File(context.getCacheDir(), CACHE_DIR), MD5.getMD5(url));
	}
}
