/*
 * Loads the topics of one major, each with one linked course, and clears the TOPIC table.
 * getTopics runs one query for the major's topics and then, for each topic, a second query on
 * topic_subject and subject. Both queries use the SQLiteDatabase from DatabaseUtil.
 * MajorService.getMajors calls getTopics for each major.
 */
package com.obdera.med.phone.app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicService {
	
	public static List<Topic> getTopics(String majorid) {
		// Never returns null: no rows or an exception give an empty list.
		List<Topic> topics = new ArrayList<Topic>();
		SQLiteDatabase mDB = DatabaseUtil.getInstance().getDB();
		try {
			String sql = "select distinct a.tid,a.tname,a.seqence,a.boardid from TOPIC as a"
					+ " inner join major_topic as b on a.tid = b.topicid " + " where  b.majorid= ?"
					+ " order by a.seqence asc";
			Cursor topicCur = mDB.rawQuery(sql, new String[] { majorid });

			if (topicCur.getCount() > 0 && topicCur.moveToFirst()) {
				do {
					Topic topic = new Topic();
					topic.setTid(topicCur.getString(topicCur.getColumnIndex("tid")));
					topic.setTname(topicCur.getString(topicCur.getColumnIndex("tname")));
					topic.setSeqence(topicCur.getInt(topicCur.getColumnIndex("seqence")));
					topic.setBoardID(topicCur.getString(topicCur.getColumnIndex("boardid")));
					sql = "select distinct a.name,a.cid from subject as a inner join topic_subject as b on b.subjectid = a.cid where b.tid = ?";
					Cursor subjectCur = mDB.rawQuery(sql, new String[] { topicCur.getString(topicCur.getColumnIndex("tid")) });
					// Only the first matching subject is taken, so a topic linked to several
					// courses carries just one of them.
					if (subjectCur.moveToNext()) {
						String subjectid = subjectCur.getString(subjectCur.getColumnIndex("cid"));
						topic.setCourseID(subjectid);
						topic.setCourseName(subjectCur.getString(subjectCur.getColumnIndex("name")));
					}
					// A topic with no linked course has no course ID set here, so
					// TextUtils.isEmpty leaves it out of the result.
					if(!TextUtils.isEmpty(topic.getCourseID())){
					    topics.add(topic);
					}
					subjectCur.close();
				} while (topicCur.moveToNext());
			}
			topicCur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topics;
	}

	public static void deleteAllTopic() {
		try {
			String sql = "delete from TOPIC";
			DatabaseUtil.getInstance().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
