/*
 * Stores downloaded exam data in local SQLite tables through the shared DatabaseUtil instance,
 * with one static method per table. Each update method copies an entity into a ContentValues row
 * and first runs an update matched on that table's key columns. It inserts the same row only when
 * the update reports no matched rows, so each call works as an upsert. The delete methods remove
 * rows by a parent key and do not cascade: deleting centers or papers leaves the rows in the child
 * tables untouched.
 */
package com.obdera.med.phone.exam.service;

import android.content.ContentValues;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.entity.PaperPart;
import com.obdera.med.phone.exam.entity.PaperQuestion;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.entity.QuestionOption;

/**
 * 插入或修改数据库的
 * 
 */
public class InsertService {

	/**
	 * 插入或修改
	 * 
	 *            某章节下的练习
	 */
	public static void updateCenter(Center center) {
		// The key is centerID, courseId and userID together, so the same centerID is stored once
		// per course and user, and saving it again for that pair overwrites the earlier row.
		String table = "qz_center";
		String where = "centerID= ? and courseId = ? and userID = ?";
		String[] whereValue = { center.getCenterID(), center.getCourseId(),
				center.getUserID() };
		ContentValues values = new ContentValues();
		values.put("siteCourseId", center.getSiteCourseId());
		values.put("openStatus", center.getOpenStatus());
		values.put("centerID", center.getCenterID());
		values.put("centerName", center.getCenterName());
		values.put("centerYear", center.getCenterYear());
		values.put("centerType", center.getCenterType());
		values.put("createTime", center.getCreateTime());
		values.put("courseId", center.getCourseId());
		values.put("userID", center.getUserID());
		values.put("provideUser", center.getProvideUser());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		// A result of zero or less means no row matched the key. The values already hold the key
		// columns, so the inserted row is found by the same where clause on the next call.
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 * 删除某课程下 的某个用户的练习
	 * 
	 * @param courseId
	 * @param userID
	 */
	public static void deleteCenter(String courseId, String userID) {
		// Removes every center row of this user in this course, whatever its centerID. Papers
		// stored under those centers stay in qz_paper.
		String table = "qz_center";
		String where = "courseId = ? and userID = ?";
		String[] whereValue = { courseId, userID };
		DatabaseUtil.getInstance().delete(table, where, whereValue);
	}

	/**
	 * 插入或修改
	 * 
	 *            某章节下的试卷
	 */
	public static void updatePaper(Paper paper, String centerID) {
		String table = "qz_paper";
		// Papers are matched on paperViewID alone, not on centerID. Saving a known paperViewID
		// under another center therefore moves the existing row to the new centerID instead of
		// adding a second row.
		String where = "paperviewid= ?";
		String[] whereValue = { paper.getPaperViewID() + "" };
		ContentValues values = new ContentValues();
		values.put("paperid", paper.getPaperID());
		values.put("chapterID", paper.getChapterID());
		values.put("sequence", paper.getSequence());
		values.put("status", paper.getStatus());
		values.put("paperName", paper.getPaperName());
		values.put("paperYear", paper.getPaperYear());
		values.put("totalScore", paper.getTotalScore());
		values.put("createTime", paper.getCreateTime());
		// The center ID comes from the parameter, not from the Paper entity.
		values.put("centerID", centerID);
		values.put("paperViewID", paper.getPaperViewID());
		values.put("paperViewName", paper.getPaperViewName());
		values.put("paperOpenStatus", paper.getPaperOpenStatus());
		values.put("sequence", paper.getSequence());
		values.put("quesNum", paper.getQuesNum());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 * 删除该centerID下的所有练习
	 * 
	 * @param centerID
	 */
	public static void deletePaper(String centerID) {
		// Only qz_paper rows are removed; their parts and question links stay in their own tables.
		String table = "qz_paper";
		String where = "centerID = ?";
		String[] whereValue = { centerID };
		DatabaseUtil.getInstance().delete(table, where, whereValue);
	}

	/**
	 *            某试卷下的部分
	 */
	public static void updatePaperPart(PaperPart paperPart) {
		String table = "qz_paper_part";
		// Parts are keyed on partID alone, so a part saved again under another paperID is moved,
		// not copied.
		String where = "partID= ?";
		String[] whereValue = { paperPart.getPartId() };
		ContentValues values = new ContentValues();
		values.put("partID", paperPart.getPartId());
		values.put("paperID", paperPart.getPaperId());
		values.put("partName", paperPart.getPartName());
		values.put("sequence", paperPart.getSequence());
		values.put("createTime", paperPart.getCreateTime());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 *            某部分下的题目
	 */
	public static void updatePaperQuestion(PaperQuestion paperQuestion) {
		String table = "qz_paper_question";
		// A question may stand in several papers (a self-help paper reuses bank questions), so
		// the link is keyed on both.
		String where = "questionID= ? and paperID = ?";
		String[] whereValue = { paperQuestion.getQuestionID(), paperQuestion.getPaperID() };
		ContentValues values = new ContentValues();
		values.put("questionID", paperQuestion.getQuestionID());
		values.put("paperID", paperQuestion.getPaperID());
		values.put("partID", paperQuestion.getPartID());
		values.put("sequence", paperQuestion.getSequence());
		values.put("score", paperQuestion.getScore());
		values.put("createTime", paperQuestion.getCreateTime());
		values.put("parentID", paperQuestion.getParentID());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	public static void deletePaperQuestion(String paperid) {
		// Unlike the other methods, this uses raw SQL with a bind argument. SQLite matches column
		// names without regard to case, so paperid reaches the paperID column written by
		// updatePaperQuestion. Every link of the paper is removed, across all of its parts.
		String sql = "delete from qz_paper_question where paperid = ?";
		String[] bindArgs = { paperid };
		DatabaseUtil.getInstance().execSQL(sql, bindArgs);
	
	}

	/**
	 *            题目的选项
	 */
	public static void updateQuestionOptoion(QuestionOption questionOption) {
		String table = "qz_question_option";
		// One row is kept per option value of a question. Saving an option whose quesValue already
		// exists for that question overwrites it, while a new quesValue adds a row.
		String where = "questionID= ? and quesValue = ?";
		String[] whereValue = { questionOption.getQuestionId(),
				questionOption.getQuesValue() };
		ContentValues values = new ContentValues();
		values.put("questionID", questionOption.getQuestionId());
		values.put("quesOption", questionOption.getQuesOption());
		values.put("quesValue", questionOption.getQuesValue());
		values.put("sequence", questionOption.getSequence());
		values.put("updateTime", questionOption.getUpdateTime());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 *            题目
	 */
	public static void updateQuestion(Question question) {
		String table = "qz_question";
		// The entity's id is also written into _id, so the row key equals the id the entity
		// carries and a later save finds the same row. Appending "" gives the String form the bind
		// argument needs.
		String where = "_id= ?";
		String[] whereValue = { question.getId() + "" };
		ContentValues values = new ContentValues();
		values.put("_id", question.getId());
		values.put("status", question.getStatus());
		values.put("parentID", question.getParentID());
		values.put("quesTypeID", question.getQuesTypeID());
		values.put("quesViewType", question.getQuesViewType());
		values.put("content", question.getContent());
		values.put("answer", question.getAnswer());
		values.put("analysis", question.getAnalysis());
		values.put("score", question.getScore());
		values.put("createTime", question.getCreateTime());
		values.put("splitScore", question.getSplitScore());
		int can = DatabaseUtil.getInstance().update(table, values, where,
				whereValue);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}
}
