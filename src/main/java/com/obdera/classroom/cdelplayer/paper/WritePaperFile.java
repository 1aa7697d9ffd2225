/*
 * Saves lecture notes and their time points in a folder, writing each file only when it does not
 * exist yet.
 */
package com.obdera.classroom.cdelplayer.paper;

import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WritePaperFile {
	/**
	 * 将讲义内容写入到本地文件
	 */
	public static void WritePaper(final String html, final String path, final String key) {
		// Runs on its own thread, so the call returns before the file exists, and failures are
		// silently dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					if (StringUtil.isNotNull(html) && StringUtil.isNotNull(key)) {
						final String paper_path = path + File.separator + "paper.xml";
						File file = new File(paper_path);
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							FileUtil.writeFile(paper_path, html, key);
						}
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	public static void WriteTimeList(List<TimePoint> list, String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			final String time_path = path + File.separator + "timepoint.xml";
			File file1 = new File(time_path);
			// An existing timepoint.xml is never overwritten; this is the file Timelist.readLocal
			// reads back.
			if (!file1.exists()) {
				if (list != null) {
					NewPaperParser.serializeTimelist(list, file1);
				}
			}

		} catch (Exception e) {
		}
	}
}
