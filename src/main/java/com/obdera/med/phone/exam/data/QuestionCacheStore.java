/*
 * Stores question lists in private files with Java serialization, one file per key, and reads them
 * back. Both calls lock on the class, so within the process a read never meets a file the other
 * call is half-way through writing.
 */
package com.obdera.med.phone.exam.data;

import android.content.Context;

import com.obdera.frame.crypto.MD5;
import com.obdera.med.phone.exam.entity.QuestionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 错题集、收藏集的题目缓存: 每个 key 一个私有文件 (文件名为 key 的 MD5), 供答题卡和回看使用.
 */
public class QuestionCacheStore {

	private static File file(Context context, String key) {
		// String.valueOf turns a null key into "null", so null still maps to one fixed file;
		// hashing makes any key usable in a file name.
		return new File(context.getFilesDir(), "questions_" + MD5.getMD5(String.valueOf(key)));
	}

	public static synchronized void saveQuestions(Context context, String key, ArrayList<QuestionItem> questions) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
			// Writes a copy, so the stored object is an ArrayList of what the list held at this
			// moment.
			out.writeObject(new ArrayList<QuestionItem>(questions));
		} catch (Exception e) {
			// Failures are only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	/** 缓存的题目, 没有时为空表 */
	@SuppressWarnings("unchecked")
	public static synchronized ArrayList<QuestionItem> getQuestions(Context context, String key) {
		File file = file(context, key);
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (ArrayList<QuestionItem>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<QuestionItem>();
	}
}
