/*
 * Fixes a user, courseware and subject once, so player code can record and read per-video study
 * history through HistoryService by passing only a video id.
 */
package com.obdera.med.phone.player.service;

import android.content.Context;

import com.obdera.med.phone.course.service.HistoryService;

public class StudyHistory {
	private String uid;
	private String cwareid;
	private String subjectid;

	public StudyHistory(Context context, String uid, String cwareid,
			String subjectid) {
		this.uid = uid;
		this.cwareid = cwareid;
		this.subjectid = subjectid;
	}

	public void update(String videoid, int time) {
		HistoryService.updateHistoryTime(videoid, cwareid, time, uid, subjectid);
	}

	/**
	 * Skips the insert whenever hasHistory reports an existing record for this video.
	 */
	public void insert(String videoid) {
		if (!hasHistory(videoid)) {
			HistoryService.insertHistory(videoid, uid, cwareid, subjectid);
		}
	}

	public int getPosition(String videoid) {
		return HistoryService.getLastPlayPosition(videoid, cwareid, uid);
	}

	public boolean hasHistory(String videoid) {
		boolean hasHistory = HistoryService.isExistHistory(videoid, cwareid,
				uid, subjectid);
		return hasHistory;
	}
}
