/*
 * Receives callbacks from the download engine and writes the total and received sizes to the
 * download table. isDownloadError finishes a completed file: it encrypts it with the key from
 * KeyUtil.getKeyAndroidId, deletes the plain file and marks the row finished. It then constructs a
 * DownloadPaper for the courseware URL and folder. Only the application context is held.
 */
package com.obdera.med.phone.course.service;

import android.content.Context;

import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadInterface;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.med.phone.course.task.DownloadPaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 下载回调: 大小和状态写入download表. 下载完的文件用设备号加密为videofile.dat(播放时解密到videofile.mp4,
 * 先建好这个空文件), 记为已下载, 再下载讲义和时间点.
 */
public class CourseDownloadInterface implements DownloadInterface {
	private final Context context;

	public CourseDownloadInterface(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void updateSize(DownloadIndex index, int size) {
		CourseDownloadService.updateSize(index.getCwareID(), index.getVideoID(), size);
	}

	@Override
	public void updateDownloadedSize(DownloadIndex index, int downloadSize) {
		// The row is matched by CwareID and _id, with the index's video id used as _id.
		DatabaseUtil.getInstance().execSQL("update download set downloadsize = ? where CwareID = ? and _id = ?",
				new Object[] { downloadSize, index.getCwareID(), index.getVideoID() });
	}

	@Override
	public boolean isDownloadError(File file, DownloadIndex index) {
		File dir = file.getParentFile();
		// Returning true reports failure. An empty file, an encryption call returning false, or
		// any exception all take this path before file.delete, so the plain file stays on disk.
		try (InputStream in = new FileInputStream(file)) {
			if (file.length() == 0
					|| !AES.encryptFileWithDownload(in, new File(dir, "videofile.dat"), KeyUtil.getKeyAndroidId(context))) {
				return true;
			}
			new File(dir, "videofile.mp4").createNewFile();
		} catch (Exception e) {
			return true;
		}
		file.delete();
		CourseDownloadService.updateDownloadFinished(index.getCwareID(), index.getVideoID());
		new DownloadPaper(context, CourseDownloadService.selectCwareUrlByCwareID(index.getCwareID()), index, dir.getPath());
		return false;
	}
}
