/*
 * Loads question photos scaled down so the longest side is at most MAX_SIZE, using power-of-two
 * sample sizes. Each load makes two passes, first reading only the dimensions and then decoding
 * with the chosen sample size. Other helpers write a bitmap as JPEG into the app cache dir, read
 * the EXIF rotation and apply it, and make a rounded-corner copy.
 */
package com.obdera.med.phone.faq.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 提问图片的处理: 按固定尺寸缩小读入, 缓存为JPEG, 按EXIF旋转, 圆角预览.
 */
public class BitmapUtil {
	/** 读入图片的最长边上限 */
	private static final int MAX_SIZE = 800;

	/** 从内容地址(相机/相册)读入缩小后的图片 */
	public static Bitmap getFixSizeBitmap(ContentResolver resolver, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** 从文件读入缩小后的图片 */
	public static Bitmap getFixSizeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options) {
		int size = 1;
		// Doubles until the longest side fits: for 3000x2000, 3000/1 and 3000/2 exceed 800, but
		// 3000/4 = 750 does not, so it returns 4.
		while (Math.max(options.outWidth, options.outHeight) / size > MAX_SIZE) {
			size *= 2;
		}
		return size;
	}

	/** 缓存目录下的文件 */
	public static File getCacheFile(String name, Context context) {
		// Names are resolved inside the app's private cache directory.
		return new File(context.getCacheDir(), name);
	}

	/** 把图片以JPEG存入缓存目录 */
	public static void doCacheBitmap(String name, Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(getCacheFile(name, context));
			try {
				// Quality is 85; an existing file of the same name is overwritten. Write errors
				// are only printed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** EXIF中记录的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the 90, 180 and 270 values give an angle; any other value, or an unreadable
			// file, gives 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns the same instance when there is nothing to rotate; otherwise it returns a new
		// bitmap.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotating by 90 or 270 swaps width and height; true turns on filtering while rotating.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the photo only where the rounded rectangle was drawn, so the corners come
		// out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
