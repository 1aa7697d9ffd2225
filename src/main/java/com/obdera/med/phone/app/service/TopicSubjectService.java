/*
 * Adds and removes rows of TOPIC_SUBJECT, which links topic ids to subject ids. Unlike
 * SubjectService.insertUserTopicCourse, insertTopicSubject does not check for an existing pair
 * first. deleteTopicSubject removes every link of one topic and does nothing when
 * StringUtil.isNotNull rejects the tid.
 */
package com.obdera.med.phone.app.service;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;

public class TopicSubjectService {
	
	public static void insertTopicSubject(String tid,String subjectid){
		try {
			String sql = "insert into TOPIC_SUBJECT(tid,subjectid) values (?,?)";
			Object[] obj = { tid, subjectid };
			DatabaseUtil.getInstance().execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteTopicSubject(String tid) {
		if (StringUtil.isNotNull(tid)) {
			try {
				String[] arg = { tid };
				String sql = "delete from TOPIC_SUBJECT where tid = ?";
				DatabaseUtil.getInstance().execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
