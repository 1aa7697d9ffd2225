/*
 * Background service that downloads every paper of one question bank for offline use. A start
 * intent with updateExam set to true starts the job only when no download is running. The work
 * runs on a new thread through UpdateAllPaperService: first the paper list, then the parts, then
 * the questions of each paper. Progress is broadcast under the updatePaper action with the centre
 * id and a cmd code.
 */
package com.obdera.med.phone.exam.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.med.phone.exam.entity.Paper;

import java.util.ArrayList;

/**
 * 下载一个题库的全部试卷 (试卷、分部、试题及图片) 供离线做题. 进度以广播 "updatePaper" 发出:
 * centerID, cmd 2 下载中, 1 完成, 4 失败.
 */
public class UpdateService extends Service {
	/** 正在下载的题库, -1 为没有 */
	public static int currentCenterId = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// currentCenterId is a static guard: a request that arrives while a bank is downloading is
		// ignored, not queued.
		if (intent != null && intent.getBooleanExtra("updateExam", false) && currentCenterId == -1) {
			final int centerID = intent.getIntExtra("centerID", -1);
			currentCenterId = centerID;
			notify(centerID, 2);
			new Thread() {
				@Override
				public void run() {
					download(centerID);
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private void download(int centerID) {
		// Starts as failure (4). It changes to 1 only when a non-empty paper list is fully
		// processed without an exception.
		int cmd = 4;
		try {
			UpdateAllPaperService service = new UpdateAllPaperService(this);
			ArrayList<Paper> papers = service.startPaperTask("" + centerID);
			if (papers != null && !papers.isEmpty()) {
				service.updateQzPaperPart("" + centerID, "");
				for (Paper paper : papers) {
					service.startQuestionTask(paper.getPaperViewID(), paper.getPaperID());
				}
				cmd = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The guard is cleared before the final broadcast, so a new download can be accepted as
		// soon as the result is announced.
		currentCenterId = -1;
		notify(centerID, cmd);
		stopSelf();
	}

	private void notify(int centerID, int cmd) {
		Intent intent = new Intent("updatePaper");
		intent.putExtra("centerID", centerID);
		intent.putExtra("cmd", cmd);
		sendBroadcast(intent);
	}
}
