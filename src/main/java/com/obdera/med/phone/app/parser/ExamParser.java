/*
 * Parses the exam-scope response into majors, each holding its subject topics, with a topic marked
 * as chosen when its ID is in the user's selectSubjectList. When code is "1" and majorList is
 * non-empty, the user's stored subjects are deleted and every topic is written back through
 * UserSubjectService. Afterwards the majors are read back from the database for the current user.
 * The parsed list is returned only when that read yields nothing.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.UserSubjectService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试类型查询parser
 * 
 */

public class ExamParser implements JsonParserHandler<List<Major>> {
	@Override
	public String getDataType() {
		return RequestTypeImpl.My_Exam.name();
	}

	@Override
	public List<Major> parseObject(Context context, Arg parsingData,
			String raw) {
		// 专业
		List<Major> majors = new ArrayList<Major>();
		// 该用户已经选择的考试范围
		List<String> selectSubjects = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(raw);
			// 当用户选择了考试范围时，接口中直接给出了用户已经选择的考试范围
			if (jsonObject.has("selectSubjectList")) {
				JSONArray jsonArray = jsonObject
						.optJSONArray("selectSubjectList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// Selected IDs are read as ints and kept as strings so they compare
							// with the trimmed subjectID strings below. An entry that cannot be
							// read as an int is skipped by the inner catch.
							int selectSubject = jsonArray.getInt(i);
							selectSubjects.add(selectSubject + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (jsonObject.has("code")) {
				String resultCode = jsonObject.getString("code");
				if ("1".equals(resultCode)) {// 科目信息返回成功
					if (jsonObject.has("majorList")) {
						JSONArray majorListJA = jsonObject
								.optJSONArray("majorList");
						if (majorListJA != null && majorListJA.length() > 0) {
							// The delete runs only when majors exist, so an empty or missing
							// majorList keeps the stored choices.
							UserSubjectService.deteleUserSubject(PageExtra
									.getUid());
							for (int i = 0; i < majorListJA.length(); i++) {
								JSONObject majorItem = majorListJA
										.optJSONObject(i);
								if (majorItem != null) {
									Major major = new Major();
									ArrayList<Topic> topics = new ArrayList<Topic>();
									String majorid = majorItem
											.optString("majorID").trim();
									major.setId(majorid);
									String majorName = majorItem.optString(
											"majorName").trim();
									major.setName(majorName);
									// 设置专业排序
									int majorSequence = majorItem
											.optInt("majorSequence");
									major.setSeqence(majorSequence);
									if (majorItem.has("subjectList")) {
										JSONArray subJA = majorItem
												.optJSONArray("subjectList");
										if (subJA != null && subJA.length() > 0) {
											for (int k = 0; k < subJA.length(); k++) {
												// majorItem now holds the subject object; the
												// major's own fields were already read above.
												majorItem = subJA
														.optJSONObject(k);
												Topic topic = new Topic();
												// 考试范围名称
												String subjectName = majorItem
														.optString(
																"subjectName")
														.trim();
												topic.setTname(subjectName);
												int subjectSeqence = majorItem
														.optInt("subjectSeqence");
												topic.setSeqence(subjectSeqence);
												String subjectid = majorItem
														.optString("subjectID")
														.trim();
												// 科目id
												topic.setTid(subjectid);
												// With no selections, every topic is unchecked. For
												// example, selections ["3"] check only the topic
												// whose subjectID is "3".
												if (!selectSubjects.isEmpty()) {
													if (selectSubjects
															.contains(subjectid)) {
														topic.setCheck(true);
													} else {
														topic.setCheck(false);
													}
												} else {
													topic.setCheck(false);
												}
												topics.add(topic);
												// 将返回的数据更新入数据库
												UserSubjectService
														.updateUserSubject(
																major, topic,
																PageExtra
																		.getUid());
											}
											// A major with a missing or empty subjectList is left
											// out of the parsed list and is never written, since
											// rows are written per topic.
											if (topics != null
													&& !topics.isEmpty()) {
												major.setTopics(topics);
												majors.add(major);
											}
										}
									}
								}
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从数据库重新查询
		List<Major> querydatas = UserSubjectService.getMajors(PageExtra
				.getUid());
		// Any exception above, including malformed JSON, still reaches this read, so stored majors
		// are returned even when the reply cannot be parsed.
		if (querydatas == null || querydatas.isEmpty()) {
			return majors;
		}
		return querydatas;
	}
}
