package com.obdera.med.phone.faq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片文件工具.
 */
public class ImageUtils {
	/** 显示用的最大边长(像素) */
	private static final int MAX_SIDE = 480;

	/**
	 * 按最大边长缩小读入一个图片文件; 路径为空、文件不存在或不是图片返回null.
	 */
	public static Bitmap compressImageFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
