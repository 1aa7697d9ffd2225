/*
 * Appends timestamped log lines to log/app.log in the app's files directory, opening and closing
 * the file for every line. Each call is synchronized, which also guards the shared
 * SimpleDateFormat, since that class is not thread-safe.
 */
package com.obdera.frame.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.Log;

/**
 * 文件日志: 每行追加到应用files目录下的log/app.log.
 */
public class FileLogger {

	private static final String DIR = "log";
	private static final String NAME = "app.log";

	private final File file;
	private final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

	public FileLogger(Context context) {
		File dir = new File(context.getFilesDir(), DIR);
		// The mkdirs result is ignored; if the directory is missing, each write fails and is
		// reported to logcat.
		dir.mkdirs();
		file = new File(dir, NAME);
	}

	public File getFile() {
		return file;
	}

	/**
	 * 追加一行: 时间 级别/标签: 内容
	 */
	public synchronized void log(int priority, String tag, String msg) {
		Writer writer = null;
		try {
			// Append mode; a new writer per line keeps no handle open between calls.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			// For example, priority Log.WARN, tag Net and message timeout give the time followed
			// by " W/Net: timeout" and a newline.
			writer.write(format.format(new Date()) + " " + level(priority) + "/" + tag
					+ ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("FileLogger", "写日志文件失败: " + e.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String level(int priority) {
		switch (priority) {
		case Log.VERBOSE:
			return "V";
		case Log.DEBUG:
			return "D";
		case Log.INFO:
			return "I";
		case Log.WARN:
			return "W";
		default:
			// Any other priority, including Log.ERROR and Log.ASSERT, is written as E.
			return "E";
		}
	}
}
