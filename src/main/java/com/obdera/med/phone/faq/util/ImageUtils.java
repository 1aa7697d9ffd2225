package com.obdera.med.phone.faq.util;

import android.graphics.Bitmap;

import com.obdera.frame.utils.ImageUtil;

/**
 * 答疑和聊天中的图片: 本地文件缩小读入, 按扩展名判断图片地址.
 */
public class ImageUtils {

	/** 读入缩小后的本地图片, 读不出返回null */
	public static Bitmap compressImageFile(String path) {
		return BitmapUtil.getFixSizeBitmap(path);
	}

	/** 地址(含网址)按扩展名是否图片 */
	public static boolean isImageFile(String path) {
		return ImageUtil.isImageFile(path);
	}
}
