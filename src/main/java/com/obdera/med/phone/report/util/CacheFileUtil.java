/*
 * Stores report data as Java-serialized objects in app-private files named by the key. A value
 * written by save can only be read back by read with the same key, and only if the object is
 * serializable.
 */
package com.obdera.med.phone.report.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 报告数据的文件缓存: 对象序列化到应用私有目录下以key为名的文件.
 */
public class CacheFileUtil {
	private static final String TAG = CacheFileUtil.class.getSimpleName();

	public static void save(Context context, String key, Object object) {
		// MODE_PRIVATE replaces any earlier file under the same key instead of appending to it.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	/** 文件不存在或内容不可读时抛出异常 */
	public static Object read(Context context, String key) throws IOException, ClassNotFoundException {
		try (FileInputStream fileIn = context.openFileInput(key);
			 ObjectInputStream in = new ObjectInputStream(fileIn)) {
			return in.readObject();
		}
	}
}
