/*
 * Reads majors from the local database, each with its topics from TopicService, and writes or
 * clears the major, topic and major_topic tables. getMajors is the read path and calls
 * TopicService.getTopics once per major row. The insert and delete methods are each a single
 * statement that catches and prints any exception instead of throwing it.
 */
package com.obdera.med.phone.app.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public class MajorService {
	
	/**
	 * Returns null, not an empty list, when the major table has no rows or no major has topics, so
	 * callers must check for null before iterating.
	 */
	public static List<Major> getMajors(){
	    	List<Major> list = null;
	    	Cursor majoridcur = DatabaseUtil.getInstance().rawQuery("select * from major ORDER BY seqence ASC", null);
			if (majoridcur.getCount()>0 && majoridcur.moveToFirst()) {
				list = new ArrayList<Major>();
				do {
					Major major = new Major();
					String majorId = majoridcur.getString(majoridcur.getColumnIndex("majorid"));
					major.setId(majorId);
					major.setName(majoridcur.getString(majoridcur.getColumnIndex("majorname")));
					major.setSeqence(majoridcur.getInt(majoridcur.getColumnIndex("seqence")));
					// A major is kept only when getTopics returns a non-empty list, and getTopics
					// keeps only topics with a linked course, so a major with no such topic is
					// left out.
					List<Topic> topics = TopicService.getTopics(majorId);
					if(topics != null && !topics.isEmpty()){
						major.setTopics(topics);
						list.add(major);
					}
				} while (majoridcur.moveToNext());
			}
			majoridcur.close();
	    	return list;
	    }

	public static void insertMajor_Topic(String tid,String majorid){
		try {
			String sql = "insert into major_topic(topicid,majorid) values (?,?)";
			Object[] obj = {tid, majorid};
			DatabaseUtil.getInstance().execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void insertTopic(Topic topic){
		try {
			String sql = "insert into topic(tid,tname,seqence,boardID) values (?,?,?,?)";
			Object[] obj = {topic.getTid(), topic.getTname(), topic.getSeqence(), topic.getBoardID()};
			DatabaseUtil.getInstance().execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void insertMajor(Major m){
		try {
			String sql = "insert into major(majorid,majorname,seqence) values (?,?,?)";
			Object[] obj = {m.getId(), m.getName(), m.getSeqence()};
			DatabaseUtil.getInstance().execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears only the major table; major_topic rows stay until deleteMajorTopic is called for each
	 * major.
	 */
	public static void deleteAllMajor() {
		try {
			String sql = "delete from major";
			DatabaseUtil.getInstance().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteMajorTopic(String majorid) {
		// No statement runs when StringUtil.isNotNull rejects majorid.
		if (StringUtil.isNotNull(majorid)) {
			try {
				String[] arg = { majorid };
				String sql = "delete from major_topic where majorid = ?";
				DatabaseUtil.getInstance().execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
