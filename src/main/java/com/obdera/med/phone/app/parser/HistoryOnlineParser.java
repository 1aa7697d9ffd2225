/*
 * Copies study-history records from a server reply into local storage. For a reply whose code is
 * "1", each entry of the history array becomes a HistoryRecord. That record is passed to both
 * UploadHistoryService update calls for the current subject, and the return value only signals
 * success.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.course.history.HistoryRecord;
import com.obdera.med.phone.course.history.UploadHistoryService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络获取学习记录
 */
public class HistoryOnlineParser implements JsonParserHandler<Object> {

	@Override
	public String getDataType() {
		return RequestTypeImpl.History_Online.name();
	}

	@Override
	public Object parseObject(Context context, Arg arg, String holder) {
		try {
			// A null or non-JSON holder throws here, and the method returns null.
			JSONObject jobj = new JSONObject(holder);
			String code = jobj.getString("code");
			
			if ("1".equals(code)) {
				JSONArray ja = jobj.getJSONArray("history");
				int listSize = ja.length();
				for (int i = 0; i < listSize; i++) {
					JSONObject jb = ja.getJSONObject(i);
					HistoryRecord history = new HistoryRecord();
					// optString returns an empty string for a missing key, so absent fields are
					// stored empty instead of failing the entry.
					history.setUid(jb.optString("uid"));
					history.setCwareid(jb.optString("cwareid"));
					history.setVideoid(jb.optString("videoid"));
					history.setStudyTime(jb.optString("nextBeginTime"));
					history.setStudyDate(jb.optString("updateTime"));
					history.setCourseID(jb.optString("courseID"));
					history.setCwid(jb.optString("cwid"));
					UploadHistoryService.updateHistorySubject(PageExtra.getSubjectid(), history, PageExtra.getUid());
				    UploadHistoryService.updateHistory(history, PageExtra.getSubjectid());
				}
				// A plain new Object() marks success, while null means a code other than "1" or a
				// parse failure; records stored before a failure remain stored.
				return new Object();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
