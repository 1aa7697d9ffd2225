/*
 * Static read-only lookups over the local exam database, each running one parameterized SQL query
 * through the shared DatabaseUtil instance. Every method follows the same path: build the bind
 * arguments, open a cursor, read the first row, all rows, or just the row count, then close the
 * cursor. Integer ids are turned into strings because the bind arguments are a String array. When
 * nothing matches, each method falls back to a fixed default: 0, "0", 1, false or an empty list.
 * The methods share no state of their own, so they can be called in any order.
 */
package com.obdera.med.phone.exam.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.exam.entity.PaperPart;

import java.util.ArrayList;

public class QuestionListService {

	/**
	 * 根据试卷的distributeScoreID得到试卷的用时（s）
	 * @param paperScoreID 
	 */
	public static int getExamUseTime(int paperScoreID) {
		// Stays 0 when no QZ_MEMBER_PAPER_SCORE row has this _id.
		int spendSecond = 0;
		String[] arg = { paperScoreID + "" };
		String sql = "select spendTime from QZ_MEMBER_PAPER_SCORE where _id = ?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		// Only the first matching row is read; any further rows are ignored.
		if (c.moveToNext()) {
			spendSecond = c.getInt(0);
		}
		c.close();
		return spendSecond;
	}
	
	/**
	 * 根据试卷的distributeScoreID得到试卷得分
	 * @param paperScoreID 
	 */
	public static String getExamScore(int paperScoreID) {
		// The score is returned as the stored text, not parsed, and is "0" when no row matches.
		String score = "0";
		String[] arg = { paperScoreID + "" };
		String sql = "select totalScore from QZ_MEMBER_PAPER_SCORE where _id = ?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (c.moveToNext()) {
			score = c.getString(0);
		}
		c.close();
		return score;
	}
	
	/**
	 * 查找对应的收藏题目题号
	 * @param quesviewtype 题目的类型
	 * @param chapterId 科目id
	 * @param uid 用户uid
	 */
	public static ArrayList<String> getFavoriteQuestionIdsByPartId(String quesviewtype, int chapterId,
			String uid) {
		ArrayList<String> questionIDs = new ArrayList<String>();
		// The order must match the three placeholders: quesviewtype, then chapterId, then userid.
		String[] arg = { quesviewtype, chapterId + "",
				uid };
		// distinct collapses repeated rows for the same question, and the inner join drops any
		// favourite whose question has no qz_question row with the requested quesviewtype.
		String sql = "select distinct(a.questionID) from qz_member_fav_ques as a inner join " +
				"qz_question as b on a.questionid = b._id where b.quesviewtype = ? and a.chapterId = ? " +
				"and a.userid = ? order by a.questionid";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			String questionid = cursor.getString(0);
			questionIDs.add(questionid);
		}
		cursor.close();
		return questionIDs;
	}
	
	/**
	 * 根据试卷的distributeScoreID得到试卷的做题数目
	 * @param paperScoreID
	 */
	public static int getDonePaperQuestionNumber(int paperScoreID) {
		String[] arg = { paperScoreID + "" };
		int num = 0;
		// count(*) always yields exactly one row, so num ends up as the count, which is 0 when the
		// paper has no answered questions.
		String sql = "select count(*) from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (c.moveToNext()) {
			num = c.getInt(0);
		}
		c.close();
		return num;
	}
	
	/**
	 * 根据试卷的distributeScoreID得到试卷错误选择题题号
	 * @param paperScoreID
	 */
	public static ArrayList<String> getErrorQuestionIds(int paperScoreID) {
		ArrayList<String> ids = new ArrayList<String>();
		String[] arg = { paperScoreID + "" };
		// Selects only rows whose result code is 0; the two methods below use codes 1 and 2 on the
		// same table and filter.
		String sql = "select questionid from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?  and result = 0";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}
	
	/**
	 * 根据试卷的distributeScoreID得到试卷正确选择题题号
	 * @param paperScoreID
	 */
	public static ArrayList<String> getRightQuestionIds(int paperScoreID) {
		ArrayList<String> ids = new ArrayList<String>();
		String[] arg = { paperScoreID + "" };
		String sql = "select questionid from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?  and result = 1";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}
	
	/**
	 * 根据试卷的distributeScoreID得到简答题的做题情况
	 * @param paperScoreID
	 */
	public static ArrayList<String> getDoneShortAnswerQuestionIds(int paperScoreID) {
		ArrayList<String> ids = new ArrayList<String>();
		String[] arg = { paperScoreID + "" };
		String sql = "select questionid from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?  and result = 2";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}
	
	/**
	 * 查找对应的错题题目题号
	 * @param quesviewtype 题目的类型
	 * @param chapterId 科目id
	 * @param uid 用户uid
	 */
	public static ArrayList<String> getMistakeQuestionIdsByPartId(String quesviewtype, int chapterId,
			String uid) {
		ArrayList<String> questionIDs = new ArrayList<String>();
		String[] arg = { quesviewtype, chapterId + "",
				uid };
		// Same shape as the favourites query, but reads from the error table instead.
		String sql = "select distinct(a.questionID) from qz_member_question_error as a inner join " +
				"qz_question as b on a.questionid = b._id where b.quesviewtype = ? and a.chapterId = ? " +
				"and a.userid = ? order by a.questionid";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			String questionid = cursor.getString(0);
			questionIDs.add(questionid);
		}
		cursor.close();
		return questionIDs;
	}
	
	/**
	 * 查找对应的错题题目数量
	 * @param chapterId 科目id
	 */
	public static int getMistakeQuestionNums(String chapterId) {
		String[] arg = {chapterId};
		// The count comes from cursor.getCount over the distinct ids, and the argument is matched
		// against the paperid column.
		String sql = "select distinct(questionID) from qz_member_question_error where paperid = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	
	/**
	 * 查找对应的已解决的错题题目数量
	 * @param chapterId 科目id
	 */
	public static int getResolvedMistakeQuestionNums(String chapterId) {
		String[] arg = {chapterId};
		// Adding resolved = 1 narrows the same set, so for the same argument this never exceeds
		// getMistakeQuestionNums.
		String sql = "select distinct(questionID) from qz_member_question_error where paperid = ? " +
				"and resolved = 1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	
	/**
	 *  查找对应试卷的部分信息
	 * @param paperId
	 */
	public static ArrayList<PaperPart> getPaperParts(String paperId) {
		ArrayList<PaperPart> paperParts = new ArrayList<PaperPart>();
		String[] arg = {paperId};
		// The join keeps only parts that have at least one question in qz_paper_question. distinct
		// removes the duplicates the join creates, one per question, and order by sequence fixes
		// the order of the returned list.
		String sql = "select distinct(a.partid),a.partName from qz_paper_part as a inner join " +
				"qz_paper_question as b on a.partid =b.partid where a.paperID = ? order by a.sequence";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			PaperPart paperPart = new PaperPart();
			paperPart.setPartId(cursor.getString(0));
			paperPart.setPartName(cursor.getString(1));
			paperParts.add(paperPart);
		}
		cursor.close();
		return paperParts;
	}
	
	/**
	 * 查找试题对应的分数
	 * @param questionId 
	 */
	public static int getQuestionScore(String questionId) {
		// Defaults to 1, not 0, when the question id is not found.
		int score = 1;
		String[] arg = { questionId + "" };
		String sql = "select score from qz_question where _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			score = cursor.getInt(0);
		}
		cursor.close();
		return score;
	}
	

	/**
	 * 判断该试题是不是属于该分类下
	 * 
	 * @param partId
	 *            分类的id
	 * @param questionid
	 *            该试题的id
	 */
	public static boolean isQuestionInPart(String partId, String questionid) {
		boolean is = false;
		String[] arg = { partId, questionid };
		String sql = "select _id from qz_paper_question where partid = ? and questionid = ? ";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,arg);
		// This is an existence test: any number of matching rows above zero gives true.
		if (cursor.getCount() > 0) {
			is = true;
		}
		cursor.close();
		return is;

	}
	
	/**
	 * 判断是否是简答题
	 * 
	 * @param questionid
	 *            该试题的id
	 */
	public static boolean isShortQuestion(String questionid) {
		boolean is = false;
		String[] arg = {  questionid };
		// True only when the row with this _id has quesTypeID 4.
		String sql = "select _id from qz_question where _id  = ? and quesTypeID = 4";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,arg);
		if (cursor.getCount() > 0) {
			is = true;
		}
		cursor.close();
		return is;

	}
}
