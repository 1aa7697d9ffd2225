/*
 * Keeps a local faq_question table in step with FAQ question data and reads it back as flat lists
 * or as topic trees of QuestionParent nodes holding Question children. Most writers and probes
 * accept a QuestionParent and a Question and read from qs when it is non-null, otherwise from q,
 * so a caller normally fills one and passes null for the other. insertQuestionMap chains the probe
 * methods, which report "1" for present and "2" for absent, to choose between flipping answer
 * flags, replacing a row, or inserting one. Several writers finish with notifyChange, which
 * signals observers of the shared static uri only for type "2" or "3". Topic readers run one
 * grouped query per page, then one query per topic, and fetch an Answer through AnswerService for
 * each child whose isAnswer is 1.
 */
package com.obdera.med.phone.faq.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题 services
 */
public class QuestionService {

	/**
	 * notifyChange signals observers of this uri. The field is public, static and not final, so
	 * assigning it elsewhere redirects every later notification from this class.
	 */
	public static Uri uri = Uri.parse("content://question/insert");

	/**
	 * 加入问答节点
	 * 
	 * @param q
	 * @param qs
	 * @param type
	 */
	public static void insertQuestionMap(QuestionParent q, Question qs,
			String type) {
		// Only a submit status of "1" or "2" leads anywhere, so a null or any other status writes
		// nothing. With "1", the stored row for the same questionID and userID decides the
		// outcome. A row with a non-empty boardName and a floorNumber other than 0 is kept, and
		// only its answer flags may change. A missing row, a blank boardName, or a floor of 0 or
		// empty leads to the row being deleted and inserted again.
		if ("1".equals(isSubmit(q, qs))) { // 1. 判断是否走到了提交这步骤 true
											// insert：刷新通知
			if ("1".equals(isHasQuestion(q, qs))) { // 1.判断数据里面是否有问题数据
													// true 2.判断原来的楼层信息
				if ("1".equals(isHasfloorNumber(q, qs))) { // true
															// 有楼层信息不要了
					// 判断是否有答案了
					if (isAnswer(q, qs) == 0 && isHasAnswer(q, qs) == 1) {
						// 跟新答案；
						updateQuestionAnswer(q, qs, type);
						// Reached only when the stored row says unanswered (isAnswer 0) while the
						// incoming object says answered. updateQuestionAnswer has just set
						// isAnswer to 1 on that same row, so this second query normally returns 1,
						// and the row is then marked unread. Each of the two updates calls
						// notifyChange, so a listener can be told twice.
						if (isAnswer(q, qs) == 1) { // 更新未读状态
							updateQuestionunRead(q, qs, type);
						}
					}
				} else if ("2".equals(isHasfloorNumber(q, qs))) { // 没有楼层信息
					// delete & insert 刷新
					deleteHasQuestion(q, qs);
					// The delete by questionID and userID runs first so that the insert cannot
					// leave two rows for one question. inster then sends the notification for
					// type.
					inster(q, qs, type);
				}

			} else if ("2".equals(isHasQuestion(q, qs))) { // false： 没有数据
															// insert： 刷新问题列表
				deleteHasQuestion(q, qs);
				// Also covers a row that exists but has an empty, NULL or "null" boardName,
				// because isHasQuestion treats it as absent. The delete clears such a row before
				// the fresh insert.
				inster(q, qs, type);
			}
		} else if ("2".equals(isSubmit(q, qs))) { // 判断是否存在草稿


			// A status of "2" is stored as it comes, without checking for or removing an earlier
			// row with the same questionID. getAllQuestions and deleteDraft(uid, qid) read and
			// remove rows with this status.
			inster(q, qs, type);

		}

	}

	/**
	 * 加入精华问答节点
	 * 
	 * @param q
	 * @param qs
	 */
	public static void insertEssenceMap(QuestionParent q, Question qs) {
		// Inserts only when isHasEssence finds no row for this questionID and subject, or finds
		// one with a blank boardName. insterEssence sends no change notification whatever type is.
		if ("2".equals(isHasEssence(q, qs))) { // 判断是否已存在精华
			insterEssence(q, qs, "1");
		}
	}

	/**
	 * Writes the same 25 columns as inster plus subjectid as the 26th. isHasEssence,
	 * deleteHasEssence and getEssences key on that column.
	 */
	private static void insterEssence(QuestionParent q, Question qs, String type) {
		String[] arg;
		if (qs != null) {
			// The array positions must match the column list in the statement below one for one.
			// Numeric getters become strings by appending "". Note that Question supplies
			// getSubjetID while QuestionParent supplies getSubjectID.
			arg = new String[] { qs.getId() + "", qs.getHasAnswer() + "",
					qs.getTitle(), qs.getTime(), qs.getContent(),
					qs.getParentID() + "", qs.getCategoryID() + "",
					qs.getUid(), qs.getIsSubmit(), qs.getMajorID() + "",
					qs.getCourseID() + "", qs.getImagePath(),
					qs.getUpdateStatus() + "", qs.getAmrPath(), qs.getqNo(),
					qs.getcNo(), qs.getqNoName(), qs.getcNoName(),
					qs.getIsTopic(), qs.getTopicId(), qs.getEssential(),
					qs.getFaqType(), qs.getFloorNumber(), qs.getSource(),
					qs.getBoardName(), qs.getSubjetID() };
		} else {
			arg = new String[] { q.getId() + "", q.getHasAnswer() + "",
					q.getTitle(), q.getTime(), q.getContent(),
					q.getParentID() + "", q.getCategoryID() + "", q.getUid(),
					q.getIsSubmit(), q.getMajorID() + "", q.getCourseID() + "",
					q.getImagePath(), q.getUpdateStatus() + "", q.getAmrPath(),
					q.getqNo(), q.getcNo(), q.getqNoName(), q.getcNoName(),
					q.getIsTopic(), q.getTopicId(), q.getEssential(),
					q.getFaqType(), q.getFloorNumber(), q.getSource(),
					q.getBoardName(), q.getSubjectID() };
		}

		String sql = "insert into faq_question(questionID,isAnswer,questionTitle,createTime ,questionContent,parentID,categoryID,userID,submitStatus,majorID,courseID,questionImage,updateStatus,armImage,qNo,cNo,qNoName,cNoName,isTopic,tipicId,essential,faqtype,floorNumber,source,boardName,subjectid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// No existence check is made here. insertEssenceMap is the path that tests isHasEssence
		// first.
		DatabaseUtil.getInstance().execSQL(sql, arg);
	}

	/**
	 * Counterpart of deleteHasQuestion, keyed by subjectid instead of userID. It removes every
	 * matching row and sends no notification.
	 */
	private static void deleteHasEssence(QuestionParent q, Question qs) {

		String sql = "delete from faq_question where questionID=? and subjectid =?";
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getSubjetID() };
		} else {
			arg = new String[] { q.getId() + "", q.getSubjectID() };
		}
		DatabaseUtil.getInstance().execSQL(sql, arg);
	}

	/**
	 * Same floor test as isHasfloorNumber but matched by subjectid. The result is the string "1"
	 * or "2", returned as Object.
	 */
	private static Object isHasEssencefloorNumber(QuestionParent q,
			Question qs) {
		String floorFlag = "";
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getSubjetID() };
		} else {
			arg = new String[] { q.getId() + "", q.getSubjectID() };
		}
		String sql = "select floorNumber from faq_question where questionID=? and subjectid =?";


			try {
				// A query failure is caught and leaves floorFlag as "", which the mapping below
				// turns into "2".
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				if (cursor.moveToNext()) {
					floorFlag = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		// No row, SQL NULL, "", the text "null" and "0" all map to "2". Any other stored floor
		// maps to "1"; for example, "3" gives "1" and "0" gives "2".
		if (floorFlag == null || "".equals(floorFlag) || "null".equals(floorFlag)) {
			floorFlag = "2";
		} else {
			if ("0".equals(floorFlag)) {
				floorFlag = "2";
			} else {
				floorFlag = "1";
			}
		}
		return floorFlag;
	}

	/**
	 * Returns the string "1" when the first row for this questionID and subjectid has a non-empty
	 * boardName. It returns "2" otherwise, including when the query throws.
	 */
	private static Object isHasEssence(QuestionParent q, Question qs) {
		String arg1 = "";
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getSubjetID() };
		} else {
			arg = new String[] { q.getId() + "", q.getSubjectID() };
		}
		String sql = "select boardName from faq_question where questionID=? and subjectid =?";


			try {
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				if (cursor.moveToNext()) {
					arg1 = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		// A row whose boardName is blank counts the same as no row.
		if (arg1 == null || "".equals(arg1) || "null".equals(arg1)) {
			arg1 = "2";
		} else {
			arg1 = "1";
		}
		return arg1;
	}

	/**
	 * Reads the answered flag from the incoming object, not from the table. isAnswer reads the
	 * stored value, and insertQuestionMap compares the two.
	 */
	public static int isHasAnswer(QuestionParent q, Question qs) {
		int arg1;
		if (qs != null) {
			arg1 = qs.getHasAnswer();
		} else {
			arg1 = q.getHasAnswer();
		}
		return arg1;
	}

	/**
	 * Returns the in-memory submit status unchanged, which may be null. insertQuestionMap compares
	 * it only against "1" and "2".
	 */
	public static String isSubmit(QuestionParent q, Question qs) {
		String arg1;
		if (qs != null) {
			arg1 = qs.getIsSubmit();
		} else {
			arg1 = q.getIsSubmit();
		}
		return arg1;
	}

	/**
	 * Types "2" and "3" notify; "1", null and any other value send nothing. Passing a null
	 * observer means no registered observer is excluded. BaseApplication.mContext must already be
	 * set when this runs.
	 */
	public static void notifyChange(String type) {
		if ("2".equals(type) || "3".equals(type)) {// 刷新通知
			BaseApplication.mContext.getContentResolver().notifyChange(uri,
					null);
		}

	}

	/**
	 * Plain insert of 25 columns followed by notifyChange(type). It does not look for an existing
	 * row, so callers that must avoid duplicates call deleteHasQuestion first.
	 */
	public static void inster(QuestionParent q, Question qs, String type) {
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getHasAnswer() + "",
					qs.getTitle(), qs.getTime(), qs.getContent(),
					qs.getParentID() + "", qs.getCategoryID() + "",
					qs.getUid(), qs.getIsSubmit(), qs.getMajorID() + "",
					qs.getCourseID() + "", qs.getImagePath(),
					qs.getUpdateStatus() + "", qs.getAmrPath(), qs.getqNo(),
					qs.getcNo(), qs.getqNoName(), qs.getcNoName(),
					qs.getIsTopic(), qs.getTopicId(), qs.getEssential(),
					qs.getFaqType(), qs.getFloorNumber(), qs.getSource(),
					qs.getBoardName() };
		} else {
			arg = new String[] { q.getId() + "", q.getHasAnswer() + "",
					q.getTitle(), q.getTime(), q.getContent(),
					q.getParentID() + "", q.getCategoryID() + "", q.getUid(),
					q.getIsSubmit(), q.getMajorID() + "", q.getCourseID() + "",
					q.getImagePath(), q.getUpdateStatus() + "", q.getAmrPath(),
					q.getqNo(), q.getcNo(), q.getqNoName(), q.getcNoName(),
					q.getIsTopic(), q.getTopicId(), q.getEssential(),
					q.getFaqType(), q.getFloorNumber(), q.getSource(),
					q.getBoardName() };
		}

		// Column order here must match the argument order built above. armImage receives
		// getAmrPath and tipicId receives getTopicId.
		String sql = "insert into faq_question(questionID,isAnswer,questionTitle,createTime ,questionContent,parentID,categoryID,userID,submitStatus,majorID,courseID,questionImage,updateStatus,armImage,qNo,cNo,qNoName,cNoName,isTopic,tipicId,essential,faqtype,floorNumber,source,boardName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		DatabaseUtil.getInstance().execSQL(sql, arg);
		notifyChange(type); // 刷新通知
	}

	/**
	 * Removes every row with this questionID and userID. It sends no notification, because in
	 * insertQuestionMap it is always followed by inster, which does.
	 */
	public static void deleteHasQuestion(QuestionParent q, Question qs) {

		String sql = "delete from faq_question where questionID=? and userID =?";
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getUid() };
		} else {
			arg = new String[] { q.getId() + "", q.getUid() };
		}
		DatabaseUtil.getInstance().execSQL(sql, arg);
	}

	/**
	 * Reports "1" only when a row exists for this questionID and userID and its boardName is not
	 * empty, NULL or "null". Every other case, including a failed query, reports "2".
	 */
	public static String isHasQuestion(QuestionParent q, Question qs) {
		String[] arg;
		String arg1 = "";
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getUid() };
		} else {
			arg = new String[] { q.getId() + "", q.getUid() };
		}
		String sql = "select boardName from faq_question where questionID=? and userID =?";


			try {
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				// Only the first matching row is read, so with duplicate rows the answer depends
				// on that row alone.
				if (cursor.moveToNext()) {
					arg1 = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		if (arg1 == null || "".equals(arg1) || "null".equals(arg1)) {
			arg1 = "2";
		} else {
			arg1 = "1";
		}
		return arg1;
	}

	/**
	 * Returns "1" when the stored floorNumber is set and is not "0", and "2" otherwise.
	 */
	public static String isHasfloorNumber(QuestionParent q, Question qs) {
		String arg1 = "";
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getId() + "", qs.getUid() };
		} else {
			arg = new String[] { q.getId() + "", q.getUid() };
		}
		String sql = "select floorNumber from faq_question where questionID=? and userID =?";


			try {
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				if (cursor.moveToNext()) {
					arg1 = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		// For example, a stored floor of "5" gives "1", so insertQuestionMap keeps the row. A
		// stored "0" gives "2", so the row is deleted and inserted again.
		if (arg1 == null || "".equals(arg1) || "null".equals(arg1)) {
			arg1 = "2";
		} else {
			if ("0".equals(arg1)) {
				arg1 = "2";
			} else {
				arg1 = "1";
			}
		}
		return arg1;
	}

	/***
	 * 查询问题是否已有回答
	 * 
	 * @param q
	 * @param qs
	 * @return
	 */
	public static int isAnswer(QuestionParent q, Question qs) {
		// The arguments here are userID first and then questionID, matching this query's
		// placeholder order, which is the reverse of deleteHasQuestion.
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getUid(), qs.getId() + "" };
		} else {
			arg = new String[] { q.getUid(), q.getId() + "" };
		}
		// -1 stands for no row or a failed query. insertQuestionMap tests only for 0 and 1, so -1
		// takes neither branch.
		int ans = -1;
		String sql = "select isAnswer from faq_question where userID =? and questionID=?";
		try {
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
			if (cursor.moveToNext()) {
				ans = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ans;
	}

	/**
	 * q must be non-null. Only submitted (submitStatus 1) and answered rows are considered. The
	 * result is their updateStatus (1 after updateQuestionunRead, 2 after updateQuestionRead) or
	 * -1 when no row matches.
	 */
	public static int isRead(Question q) {

		String[] arg;
		arg = new String[] { q.getUid(), q.getId() + "" };

		int read = -1;

		String sql = "select updateStatus from faq_question where userID =? and questionID=? and submitStatus=1 and isAnswer =1";

			try {
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
				if (cursor.moveToNext()) {
					read = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		return read;
	}

	/**
	 * 查询所有的问题
	 * 
	 * @param uid
	 * @return
	 */
	public static List<Question> getAllQuestions(String uid) {
		List<Question> lists = new ArrayList<Question>();
		// Returns the user's rows with submitStatus 2, newest createTime first. Unlike the other
		// readers it does no Answer lookup, so answers stay unset.
		String sql = "select * from faq_question where userID=? and submitStatus=2  order by createTime desc";
		String[] arg = { uid };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			Question q = new Question();
			q.setContent(c.getString(c.getColumnIndex("questionContent")));
			q.setIsSubmit(c.getString(c.getColumnIndex("submitStatus")));
			q.setTime(c.getString(c.getColumnIndex("createTime")));
			q.setTitle(c.getString(c.getColumnIndex("questionTitle")));
			q.setImagePath(c.getString(c.getColumnIndex("questionImage"))); // 图片路径
			q.setUid(c.getString(c.getColumnIndex("userID")));
			q.setCategoryID(c.getString(c.getColumnIndex("categoryID")));
			// _id is the row id that deleteDraft(uid, qid) matches against.
			q.set_id(c.getInt(c.getColumnIndex("_id")));
			q.setMajorID(c.getString(c.getColumnIndex("majorID")));
			q.setCourseID(c.getString(c.getColumnIndex("courseID")));
			q.setId(c.getInt(c.getColumnIndex("questionID")));
			q.setHasAnswer(c.getInt(c.getColumnIndex("isAnswer")));
			q.setUpdateStatus(c.getInt(c.getColumnIndex("updateStatus")));
			q.setAmrPath(c.getString(c.getColumnIndex("armImage")));
			q.setcNo(c.getString(c.getColumnIndex("cNo")));
			q.setqNo(c.getString(c.getColumnIndex("qNo")));
			q.setqNoName(c.getString(c.getColumnIndex("qNoName")));
			q.setcNoName(c.getString(c.getColumnIndex("cNoName")));
			q.setIsTopic(c.getString(c.getColumnIndex("isTopic")));
			q.setTopicId(c.getString(c.getColumnIndex("tipicId")));
			q.setEssential(c.getString(c.getColumnIndex("essential")));
			q.setFaqType(c.getString(c.getColumnIndex("faqtype")));
			q.setFloorNumber(c.getString(c.getColumnIndex("floorNumber")));
			q.setSource(c.getString(c.getColumnIndex("source")));
			q.setBoardName(c.getString(c.getColumnIndex("boardName")));
			lists.add(q);
		}

		c.close();
		return lists;
	}

	/**
	 * 分页查询
	 * 
	 * @return
	 */
	public static List<QuestionParent> getQuestions(String uid,
			String firstNumber, String countNumber) {

		List<QuestionParent> lists = new ArrayList<QuestionParent>();
		try {
			// Grouping by tipicId yields one row per topic. The other columns come from a row of
			// that group picked by the database. The limit offset and count are applied to these
			// topic rows, not to the individual questions.
			String sql = "select tipicId,courseID,questionID,userID,qNo,qNoName,boardName,faqtype,majorID,categoryID from faq_question where userID =? group by tipicId order by questionID desc limit "
					+ firstNumber + "," + countNumber;
			String[] arg = { uid };

			Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);

			while (c.moveToNext()){

				QuestionParent qp = new QuestionParent();
				qp.setTopicId(c.getString(c.getColumnIndex("tipicId")));
				qp.setCourseID(c.getString(c.getColumnIndex("courseID")));

				qp.setId(c.getInt(c.getColumnIndex("questionID")));
				qp.setUid(c.getString(c.getColumnIndex("userID")));
				qp.setqNo(c.getString(c.getColumnIndex("qNo")));
				qp.setqNoName(c.getString(c.getColumnIndex("qNoName")));

				qp.setBoardName(c.getString(c.getColumnIndex("boardName")));
				qp.setFaqType(c.getString(c.getColumnIndex("faqtype")));

				qp.setMajorID(c.getString(c.getColumnIndex("majorID")));
				qp.setCategoryID(c.getString(c.getColumnIndex("categoryID")));
				// 深度查询 问题表
				String topicId = qp.getTopicId();

				// Topic rows whose tipicId is NULL, empty or "null" are passed over and never
				// reach the result.
				if (topicId != null && !"".equals(topicId)
						&& !"null".equals(topicId)) {
					List<Question> plists = new ArrayList<Question>();
					// Loads every child row of the topic for this user, ordered by floorNumber,
					// regardless of submitStatus.
					sql = "select * from faq_question where userID=? and tipicId=? order by floorNumber";

					String[] arg1 = { uid, topicId };
					Cursor c1 = DatabaseUtil.getInstance().rawQuery(sql, arg1);
					while (c1.moveToNext()) {
						Question q = new Question();
						q.setContent(c1.getString(c1
								.getColumnIndex("questionContent")));
						q.setTime(c1.getString(c1.getColumnIndex("createTime")));
						q.setTitle(c1.getString(c1
								.getColumnIndex("questionTitle")));
						q.setImagePath(c1.getString(c1
								.getColumnIndex("questionImage"))); // 图片路径
						q.setUid(c1.getString(c1.getColumnIndex("userID")));
						q.setCategoryID(c1.getString(c1
								.getColumnIndex("categoryID")));
						q.set_id(c1.getInt(c1.getColumnIndex("_id")));
						q.setMajorID(c1.getString(c1.getColumnIndex("majorID")));
						q.setCourseID(c1.getString(c1
								.getColumnIndex("courseID")));
						q.setId(c1.getInt(c1.getColumnIndex("questionID")));
						q.setHasAnswer(c1.getInt(c1.getColumnIndex("isAnswer")));
						q.setIsSubmit(c1.getString(c1
								.getColumnIndex("submitStatus")));
						q.setUpdateStatus(c1.getInt(c1
								.getColumnIndex("updateStatus")));
						q.setAmrPath(c1.getString(c1.getColumnIndex("armImage")));
						q.setcNo(c1.getString(c1.getColumnIndex("cNo")));
						q.setqNo(c1.getString(c1.getColumnIndex("qNo")));
						q.setqNoName(c1.getString(c1.getColumnIndex("qNoName")));

						q.setcNoName(c1.getString(c1.getColumnIndex("cNoName")));
						q.setIsTopic(c1.getString(c1.getColumnIndex("isTopic")));
						q.setTopicId(c1.getString(c1.getColumnIndex("tipicId")));
						q.setEssential(c1.getString(c1
								.getColumnIndex("essential")));
						q.setFaqType(c1.getString(c1.getColumnIndex("faqtype")));
						q.setFloorNumber(c1.getString(c1
								.getColumnIndex("floorNumber")));
						q.setSource(c1.getString(c1.getColumnIndex("source")));
						q.setBoardName(c1.getString(c1
								.getColumnIndex("boardName")));

						// 有回答 再去查询

						if (q.getHasAnswer() == 1) {
							// Answers are fetched one query per answered child, so a page costs
							// one topic query plus one child query per topic plus one answer query
							// per answered child.
							Answer a = AnswerService.getAnswer(q.getId());
							q.setAnswer(a);
						} else {
							q.setAnswer(null);
						}
						plists.add(q);

					}
					// 问题有值 则存入子节点
					if (plists != null && plists.size() > 0) {
						qp.setQuestions(plists);

						// 父节点存入数据list
						lists.add(qp);
					} else {
						// For example, if a page lists topics A, B and C and B yields no children,
						// only A is returned.
						break;
					}

					c1.close();
				}
			}

			c.close();
		} catch (Exception e) {

			// Any failure is only logged, and the parents gathered before it are still returned.
			e.printStackTrace();

		}
		return lists;
	}

	public static List<QuestionParent> getEssences(String subjectID,
			String firstNumber, String countNumber) {

		List<QuestionParent> lists = new ArrayList<QuestionParent>();

			try {
				// Like getQuestions but keyed by subjectid and ordered by tipicId. The same rules
				// apply to firstNumber and countNumber, which must be plain numbers.
				String sql = "select tipicId,courseID,questionID,userID,qNo,qNoName,boardName,faqtype,majorID,categoryID from faq_question where subjectid =? group by tipicId order by tipicId desc limit "
						+ firstNumber + "," + countNumber;
				// Both queries here match subjectid instead of userID, so a topic gathers rows
				// from every user stored under that subject.
				String[] arg = { subjectID };

				Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
				while (c.moveToNext()) {

					QuestionParent qp = new QuestionParent();
					qp.setTopicId(c.getString(c.getColumnIndex("tipicId")));
					qp.setCourseID(c.getString(c.getColumnIndex("courseID")));

					qp.setId(c.getInt(c.getColumnIndex("questionID")));
					qp.setUid(c.getString(c.getColumnIndex("userID")));
					qp.setqNo(c.getString(c.getColumnIndex("qNo")));
					qp.setqNoName(c.getString(c.getColumnIndex("qNoName")));

					qp.setBoardName(c.getString(c.getColumnIndex("boardName")));
					qp.setFaqType(c.getString(c.getColumnIndex("faqtype")));

					qp.setMajorID(c.getString(c.getColumnIndex("majorID")));
					qp.setCategoryID(c.getString(c.getColumnIndex("categoryID")));
					// 深度查询 问题表
					String topicId = qp.getTopicId();

					if (topicId != null && !"".equals(topicId)
							&& !"null".equals(topicId)) {
						List<Question> plists = new ArrayList<Question>();
						// Children are ordered by floorNumber, as in getQuestions.
						sql = "select * from faq_question where subjectid=? and tipicId=? order by floorNumber";

						String[] arg1 = { subjectID, topicId };
						Cursor c1 = DatabaseUtil.getInstance().rawQuery(sql,
								arg1);
						while (c1.moveToNext()) {
							Question q = new Question();
							q.setContent(c1.getString(c1
									.getColumnIndex("questionContent")));
							q.setTime(c1.getString(c1
									.getColumnIndex("createTime")));
							q.setTitle(c1.getString(c1
									.getColumnIndex("questionTitle")));
							q.setImagePath(c1.getString(c1
									.getColumnIndex("questionImage"))); // 图片路径
							q.setUid(c1.getString(c1.getColumnIndex("userID")));
							q.setCategoryID(c1.getString(c1
									.getColumnIndex("categoryID")));
							q.set_id(c1.getInt(c1.getColumnIndex("_id")));
							q.setMajorID(c1.getString(c1
									.getColumnIndex("majorID")));
							q.setCourseID(c1.getString(c1
									.getColumnIndex("courseID")));
							q.setId(c1.getInt(c1.getColumnIndex("questionID")));
							q.setHasAnswer(c1.getInt(c1
									.getColumnIndex("isAnswer")));
							q.setIsSubmit(c1.getString(c1
									.getColumnIndex("submitStatus")));
							q.setUpdateStatus(c1.getInt(c1
									.getColumnIndex("updateStatus")));
							q.setAmrPath(c1.getString(c1
									.getColumnIndex("armImage")));
							q.setcNo(c1.getString(c1.getColumnIndex("cNo")));
							q.setqNo(c1.getString(c1.getColumnIndex("qNo")));
							q.setqNoName(c1.getString(c1
									.getColumnIndex("qNoName")));

							q.setcNoName(c1.getString(c1
									.getColumnIndex("cNoName")));
							q.setIsTopic(c1.getString(c1
									.getColumnIndex("isTopic")));
							q.setTopicId(c1.getString(c1
									.getColumnIndex("tipicId")));
							q.setEssential(c1.getString(c1
									.getColumnIndex("essential")));
							q.setFaqType(c1.getString(c1
									.getColumnIndex("faqtype")));
							q.setFloorNumber(c1.getString(c1
									.getColumnIndex("floorNumber")));
							q.setSource(c1.getString(c1
									.getColumnIndex("source")));
							q.setBoardName(c1.getString(c1
									.getColumnIndex("boardName")));
							// 有回答 再去查询

							if (q.getHasAnswer() == 1) {
								Answer a = AnswerService.getAnswer(q.getId());
								q.setAnswer(a);
							} else {
								q.setAnswer(null);
							}
							plists.add(q);

						}
						// 问题有值 则存入子节点
						if (plists != null && plists.size() > 0) {
							qp.setQuestions(plists);

							// 父节点存入数据list
							lists.add(qp);
						} else {
							// As in getQuestions, a topic with no children stops the scan, and only
							// the parents collected so far are returned.
							break;
						}

						c1.close();
					}

				}
				c.close();
			} catch (Exception e) {

				e.printStackTrace();

			}
		
		return lists;
	}

	public static List<QuestionParent> getTimes(String uid) {
		List<QuestionParent> lists = new ArrayList<QuestionParent>();

		try {
			// Returns only questionID and createTime for each of the user's rows, oldest first.
			// The other fields of each QuestionParent stay unset.
			String sql = "select questionID,createTime from faq_question where userID=? order by createTime";

			String[] arg = { uid };
			Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			while (c.moveToNext()) {
				QuestionParent qp = new QuestionParent();
				qp.setId(c.getInt(c.getColumnIndex("questionID")));
				qp.setTime(c.getString(c.getColumnIndex("createTime")));
				lists.add(qp);
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lists;

	}

	/**
	 * que must be non-null. The user filter comes from PageExtra.getUid(), not from que. Only rows
	 * with submitStatus 1 are returned.
	 */
	public static List<Question> getUserQuestions(QuestionParent que,
			String firstNumber, String countNumber) {

		List<Question> lists = new ArrayList<Question>();

		String qNo = que.getqNo();
		String boardName = que.getBoardName();

		String sql;
		String[] arg;

		// A qNo of "0" selects by boardName within qNo 0, newest first. Any other qNo, including
		// null, selects by that qNo and sorts by essential before createTime.
		if ("0".equals(qNo)) {
			sql = "select * from faq_question where qNo= 0 and boardName = ? and submitStatus=1 and userID = ? order by createTime desc limit "
					+ firstNumber + "," + countNumber;
			arg = new String[] { boardName, PageExtra.getUid() };

		} else {
			sql = "select * from faq_question where qNo=? and submitStatus=1 and userID = ?order by essential desc,createTime desc limit "
					+ firstNumber + "," + countNumber;

			arg = new String[] { que.getqNo(), PageExtra.getUid() };

		}

		// The cursor is declared outside the try so that the finally block can close it even when
		// reading a row fails.
		Cursor c = null;
		try {
			c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			while (c.moveToNext()) {
				Question q = new Question();
				q.setContent(c.getString(c.getColumnIndex("questionContent")));
				q.setTime(c.getString(c.getColumnIndex("createTime")));
				q.setTitle(c.getString(c.getColumnIndex("questionTitle")));
				q.setImagePath(c.getString(c.getColumnIndex("questionImage"))); // 图片路径
				q.setCategoryID(c.getString(c.getColumnIndex("categoryID")));
				q.set_id(c.getInt(c.getColumnIndex("_id")));
				q.setUid(c.getString(c.getColumnIndex("userID")));
				q.setMajorID(c.getString(c.getColumnIndex("majorID")));
				q.setCourseID(c.getString(c.getColumnIndex("courseID")));
				q.setId(c.getInt(c.getColumnIndex("questionID")));
				q.setHasAnswer(c.getInt(c.getColumnIndex("isAnswer")));
				q.setIsSubmit(c.getString(c.getColumnIndex("submitStatus")));
				q.setUpdateStatus(c.getInt(c.getColumnIndex("updateStatus")));
				q.setAmrPath(c.getString(c.getColumnIndex("armImage")));

				// 补全信息
				q.setcNo(c.getString(c.getColumnIndex("cNo")));
				q.setqNo(c.getString(c.getColumnIndex("qNo")));
				q.setqNoName(c.getString(c.getColumnIndex("qNoName")));

				q.setcNoName(c.getString(c.getColumnIndex("cNoName")));
				q.setIsTopic(c.getString(c.getColumnIndex("isTopic")));
				q.setTopicId(c.getString(c.getColumnIndex("tipicId")));
				q.setEssential(c.getString(c.getColumnIndex("essential")));
				q.setFaqType(c.getString(c.getColumnIndex("faqtype")));
				q.setFloorNumber(c.getString(c.getColumnIndex("floorNumber")));
				q.setSource(c.getString(c.getColumnIndex("source")));
				q.setBoardName(c.getString(c.getColumnIndex("boardName")));

				// Children not marked answered get an explicit null answer.
				if (q.getHasAnswer() == 1) {
					Answer a = AnswerService.getAnswer(q.getId());
					q.setAnswer(a);
				} else {
					q.setAnswer(null);
				}

				lists.add(q);
			}
		} catch (Exception e1) {

			e1.printStackTrace();

		} finally {

			if (c != null) {
				c.close();
			}

		}
		return lists;

	}

	/**
	 * 更新回答字段 有答案
	 * 
	 * @param q
	 * @param qs
	 * @param type
	 */
	public static void updateQuestionAnswer(QuestionParent q, Question qs,
			String type) {
		// Sets isAnswer to 1 for this user and question, then notifies according to type.
		String[] arg;
		if (qs != null) {
			arg = new String[] { qs.getUid(), qs.getId() + "" };
		} else {
			arg = new String[] { q.getUid(), q.getId() + "" };
		}

		String sql = "update faq_question set isAnswer =1 where userID =? and questionID =?";

		DatabaseUtil.getInstance().execSQL(sql, arg);
		notifyChange(type);
	}

	/**
	 * 更新回答字段 有答案
	 * 
	 * @param q
	 * @param type
	 */
	public static void updateQuestionAnswerNew(Question q, String type) {
		// Makes the same change as updateQuestionAnswer, but through a ContentValues update, and
		// sends no notification whatever type is.
		String[] arg;
		arg = new String[] { q.getUid(), q.getId() + "" };
		String where = "userID =? and questionID =?";
		// 把修改的列值保存到这个ContentValues的实例里面
		ContentValues cv = new ContentValues();
		cv.put("isAnswer", 1);
		// 如果不加上任何条件,那么这个表中的这个字段的值将都会被修改
		DatabaseUtil.getInstance().update("faq_question", cv, where, arg);
	}

	/**
	 * 更新回答未读状态 有答案 未读
	 * 
	 * @param q
	 * @param qs
	 * @param type
	 */
	public static void updateQuestionunRead(QuestionParent q, Question qs,
			String type) {

		// Changes only rows that are submitted and already answered. An unanswered row is left as
		// it is, and notifyChange still runs.
		String sql;
		String[] arg;

		if (qs != null) {
			arg = new String[] { qs.getUid(), qs.getId() + "" };
		} else {
			arg = new String[] { q.getUid(), q.getId() + "" };
		}
		sql = "update faq_question set updateStatus =1 where userID =? and questionID =? and submitStatus=1 and isAnswer =1";
		DatabaseUtil.getInstance().execSQL(sql, arg);

		notifyChange(type);
	}

	/**
	 * 更新回答已读状态 有答案 已读
	 * 
	 * @param q
	 * @param type
	 */
	public static void updateQuestionRead(Question q, String type) {

		// Sets updateStatus to 2, the value that isRead reports for a read answer. The same
		// filters apply as in updateQuestionunRead.
		String sql;
		String[] arg;
		arg = new String[] { q.getUid(), q.getId() + "" };
		sql = "update faq_question set updateStatus =2 where userID =? and questionID =? and submitStatus=1 and isAnswer =1";

		DatabaseUtil.getInstance().execSQL(sql, arg);

		notifyChange(type);
	}

	/**
	 * 根据日期 删除草稿
	 * 
	 * @param uid
	 * @param createTime
	 * @param submitStatus
	 * @param type
	 */
	public static void deleteDraft(String uid, String createTime,
			String submitStatus, String type) {

		// createTime must equal the stored text exactly. Every row of the user with that time and
		// the given submitStatus is deleted, and then notifyChange(type) runs.
		String[] arg = { uid, createTime, submitStatus };
		String sql = "delete from faq_question where userID =? and createTime = ? and submitStatus=?";

		DatabaseUtil.getInstance().execSQL(sql, arg);
		notifyChange(type);

	}

	/**
	 * 按照所传递的id删除草稿
	 * 
	 * @param uid
	 * @param qid id列表，形如 "(1,2,3)"
	 */
	public static void deleteDraft(String uid, String qid) {
		// 拆分id列表，逐个作为参数绑定
		String ids = qid.trim();
		// Outer spaces are trimmed first, then one leading "(" and one trailing ")" are stripped.
		// For example, " (1, 2,3) " becomes "1, 2,3".
		if (ids.startsWith("(")) {
			ids = ids.substring(1);
		}
		if (ids.endsWith(")")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		// Continuing the example, the split gives "1", " 2" and "3". These are trimmed, so the
		// bound arguments are the uid, "1", "2" and "3", and the placeholders read "?,?,?". An
		// empty or "()" qid binds a single empty string as the only id, and a null qid throws on
		// trim.
		String[] idList = ids.split(",");
		String[] arg = new String[idList.length + 1];
		arg[0] = uid;
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idList.length; i++) {
			arg[i + 1] = idList[i].trim();
			if (i > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
		}
		// Only rows with submitStatus 2 belonging to uid are deleted, matched by _id. This
		// overload sends no notification.
		String sql = "delete from faq_question where userID=? and _id in (" + placeholders + ") and submitStatus=2";

		DatabaseUtil.getInstance().execSQL(sql, arg);
	}

}
