/*
 * Replaces the stored majors and topics with the given list inside one database transaction, then
 * posts MAJOR_SAVE_SUCCESS to the handler. All majors and topics are deleted first. Each non-null
 * major is then inserted, and each of its non-null topics has its course and topic-subject rows
 * deleted and written again, with the topic linked to the major. A null or empty list returns
 * before the transaction starts and sends no message.
 */
package com.obdera.med.phone.shopping.core;

import android.content.Context;
import android.os.Handler;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.service.MajorService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.service.TopicService;
import com.obdera.med.phone.app.service.TopicSubjectService;

import java.util.ArrayList;
import java.util.List;

public class MajorThread implements Runnable {
	public static final int MAJOR_SAVE_SUCCESS = 22;
	private Handler handler;
	private List<Major> majors;

	public MajorThread(Context context, Handler handler, List<Major> majors) {
		this.handler = handler;
		this.majors = majors;
	}

	@Override
	public void run() {
		if (majors == null || majors.size() <= 0) return;
		int majorCount = majors.size();

		// The deletes and inserts below are committed together only once setTransactionSuccessful
		// is reached.
		DatabaseUtil.getInstance().beginTransaction();

		if (majors != null && majorCount > 0) {
			MajorService.deleteAllMajor();
			TopicService.deleteAllTopic();
			for (int i = 0; i < majorCount; i++) {
				Major major = majors.get(i);
				if (major != null) {
					MajorService.insertMajor(major);
					ArrayList<Topic> topics = (ArrayList<Topic>) major
							.getTopics();
					if (topics != null) {
						int topicCount = topics.size();
						if (topicCount > 0) {
							// The major's existing topic links are removed only when it brings at
							// least one topic. A major with a null or empty topic list skips this
							// call.
							MajorService.deleteMajorTopic(major.getId());
							for (int j = 0; j < topicCount; j++) {
								Topic topic = topics.get(j);
								if (topic != null) {
									// The course and topic-subject rows for this topic are
									// deleted, then inserted again from the topic's own fields.
									SubjectService.deleteSubject(topic
											.getCourseID());
									TopicSubjectService
											.deleteTopicSubject(topic.getTid());
									MajorService.insertTopic(topic);
									MajorService.insertMajor_Topic(
											topic.getTid(), major.getId());
									SubjectService.insertCourse(
											topic.getCourseID(),
											topic.getCourseName());
									TopicSubjectService.insertTopicSubject(
											topic.getTid(), topic.getCourseID());
								}
							}
						}
					}
				}
			}
		}

		DatabaseUtil.getInstance().setTransactionSuccessful();
		DatabaseUtil.getInstance().endTransaction();
		// The message is sent only after the transaction has ended.
		this.handler.sendEmptyMessage(MAJOR_SAVE_SUCCESS);
	}
}
