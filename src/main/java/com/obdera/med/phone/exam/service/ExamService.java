/*
 * Static helpers over the local exam database that read a paper's question order, score answers
 * and record a user's answers, favourites, mistakes and paper scores. The ID lists for a whole
 * paper, its unanswered questions, its favourites and its mistakes all share the order built by
 * getExamQuestionIds: parts by sequence, then questions by sequence, with each type-5 group
 * question replaced by its children. getAnswerResult looks up the stored answer and hands wrong
 * answers to getScore. Each method opens and closes its own cursor, and the insert methods stamp
 * rows with the current local time as "yyyy-MM-dd HH:mm:ss".
 */
package com.obdera.med.phone.exam.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.entity.ScoreInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExamService {

	/**
	 * 获取一套试卷的所有题目ID
	 * 
	 */
	public static ArrayList<String> getExamQuestionIds(int paperId) {
		// Returns question IDs in paper order. Only top-level rows (parentid 0) are read first,
		// and a type-5 row is never added itself; its children are added in its place.
		ArrayList<String> questionIds = new ArrayList<String>();
		String[] args = new String[] { paperId + "" };
		String sql = "select a.questionid,c.questypeid from qz_paper_question as a "
				+ "inner join qz_paper_part as b on a.partid = b.partid "
				+ "inner join qz_question as c on a.questionid = c._id "
				+ "where a.paperId = ? and c.parentid = 0 order by b.sequence,a.sequence ";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			String questionId = cursor.getString(0);
			// Type 5 marks a group question, so its children are listed in place, ordered by their
			// own sequence and then by ID. The child query filters on the parent only, not on
			// paperId.
			if (cursor.getInt(1) == 5) {
				// Reusing args is possible because the outer query has already been run with the
				// paper ID. From here on the array holds the current parent's ID.
				args[0] = questionId;
				sql = "select a.questionid from qz_paper_question as a "
						+ "inner join qz_question as c on a.questionid = c._id "
						+ "where c.parentid = ? order by a.sequence,a.questionid ";
				Cursor c = DatabaseUtil.getInstance().rawQuery(sql, args);
				while (c.moveToNext()) {
					questionIds.add(c.getString(0));
				}
				c.close();
			} else {
				questionIds.add(cursor.getString(0));
			}
		}
		cursor.close();
		return questionIds;
	}

	public static HashMap<String, QuestionArray> getExamQuestionArray(
			int paperId) {
		// Maps each playable question ID to its position: part number, number within the part, and
		// child number within a group. A HashMap keeps no order, so callers that need paper order
		// should use getExamQuestionIds.
		HashMap<String, QuestionArray> questionArrays = new HashMap<String, QuestionArray>();

		// 问题ID变量
		String questionId;
		// 大题名称
		String partName = null;
		// 大题序号
		int partIndex = 0;
		// 每个大题内题号
		int questionIndex = 0;
		// 题目集序号
		int childIndex;

		String[] args = new String[] { paperId + "" };
		String sql = "select a.questionid,b.partname,c.questypeid from qz_paper_question as a "
				+ "inner join qz_paper_part as b on a.partid = b.partid "
				+ "inner join qz_question as c on a.questionid = c._id where a.paperId = ? and c.parentid = 0 order by b.sequence,a.sequence ";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// childIndex restarts for every top-level row. Plain questions keep 0, and the
			// children of a group are numbered from 1.
			childIndex = 0;
			// Each top-level row, group or plain, takes the next number within its part. All
			// children of one group share that number.
			questionIndex++;
			questionId = cursor.getString(0);
			if (cursor.getInt(2) == 5) {
				args[0] = questionId;
				sql = "select a.questionid,b.partname from qz_paper_question as a "
						+ "inner join qz_paper_part as b on a.partid = b.partid "
						+ "inner join qz_question as c on a.questionid = c._id where c.parentid = ? order by a.sequence,a.questionid ";
				Cursor c = DatabaseUtil.getInstance().rawQuery(sql, args);
				while (c.moveToNext()) {
					questionId = c.getString(0);
					// A new part is detected only when the part name differs from the previous
					// row's. For example, rows A,A,B give part/question numbers 1/1, 1/2, 2/1. Two
					// non-adjacent parts with the same name would each still get their own index,
					// because only the previous name is compared. For a group, the part name is
					// taken from the children's rows.
					if (partName == null || !partName.equals(c.getString(1))) {
						partName = c.getString(1);
						partIndex++;
						// Restarting at 1 here means the first question of a new part is number 1,
						// even though questionIndex was already incremented for this row.
						questionIndex = 1;
					}
					childIndex++;
					QuestionArray questionArray = new QuestionArray();
					questionArray.setQuestionId(questionId);
					questionArray.setPartName(partName);
					questionArray.setChildIndex(childIndex);
					questionArray.setPartIndex(partIndex);
					questionArray.setQuestionIndex(questionIndex);
					questionArrays.put(questionId, questionArray);
				}
				c.close();
			} else {
				if (partName == null || !partName.equals(cursor.getString(1))) {
					partName = cursor.getString(1);
					partIndex++;
					questionIndex = 1;
				}
				QuestionArray questionArray = new QuestionArray();
				questionArray.setQuestionId(questionId);
				questionArray.setPartName(partName);
				questionArray.setChildIndex(childIndex);
				questionArray.setPartIndex(partIndex);
				questionArray.setQuestionIndex(questionIndex);
				questionArrays.put(questionId, questionArray);
			}
		}
		cursor.close();
		return questionArrays;
	}

	/**
	 * 获取还没做过的题目ID数组
	 * 
	 * @param paperId
	 *            试卷ID
	 * @return 题目ID
	 */
	public static ArrayList<String> getUndoQuestionIds(String paperId,
			String userid) {
		// Holds the unanswered IDs from the query. The list that is returned is built afterwards
		// in paper order.
		ArrayList<String> questionids = new ArrayList<String>();
		String[] arg = { paperId, userid };
		// 获取当前试卷没做过的题
		String sql = "select a.questionid from qz_paper_question as a "
				+ "inner join qz_paper_part as b on a.partid = b.partid "
				+ "inner join qz_question as c on a.questionid = c._id where a.paperId = ? "
				+ "and c.questypeid <> 5 and a.questionid not in(select c.questionid from qz_member_done_question as c where c.userid = ?) order by b.sequence,a.sequence ";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			questionids.add(cursor.getString(0));
		}
		cursor.close();
		ArrayList<String> sequenceQuestionIds = new ArrayList<String>();
		// Reorders the results to match getExamQuestionIds and keeps only IDs that appear there.
		// contains is a linear scan, so the cost grows with the product of the two list sizes.
		// Integer.valueOf throws NumberFormatException if paperId is not numeric.
		if (!questionids.isEmpty()) {
			ArrayList<String> allIds = getExamQuestionIds(Integer
					.valueOf(paperId));
			for (String questionid : allIds) {
				if (questionids.contains(questionid)) {
					sequenceQuestionIds.add(questionid);
				}
			}
			return sequenceQuestionIds;
		} else {
			return sequenceQuestionIds;
		}

	}

	/**
	 * 获取收藏的习题ID
	 * 
	 * @param paperId
	 *            当前试卷ID
	 * @param userid
	 *            用户ID
	 * @return arraylist对象
	 */
	public static ArrayList<String> getFavoriteQuestionIds(String paperId,
			String userid) {
		ArrayList<String> sequenceQuestionIds = new ArrayList<String>();
		String[] arg = { paperId, userid };
		// distinct collapses the duplicate rows that repeated writeFavorite calls for the same
		// question can create.
		String sql = "select distinct(a.questionid) from qz_member_fav_ques as a "
				+ "inner join qz_paper_question as b on a.questionid = b.questionid "
				+ "inner join qz_paper_part as c on b.partid = c.partid "
				+ "where b.paperid = ? and a.userid = ? order by c.sequence,b.sequence";
		ArrayList<String> questionids = new ArrayList<String>();
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			questionids.add(cursor.getString(0));
		}
		cursor.close();
		// Same reordering as in getUndoQuestionIds. A favourite that is not in the expanded ID
		// list of this paper is dropped.
		if (!questionids.isEmpty()) {
			ArrayList<String> allIds = getExamQuestionIds(Integer
					.valueOf(paperId));
			for (String questionid : allIds) {
				if (questionids.contains(questionid)) {
					sequenceQuestionIds.add(questionid);
				}
			}
			return sequenceQuestionIds;
		} else {
			return sequenceQuestionIds;
		}
	}

	/**
	 * 获取错题的ID
	 * 
	 * @param paperId
	 *            试卷id
	 * @param userid
	 *            用户id
	 * @return 按试卷顺序排列的questionid
	 */
	public static ArrayList<String> getMistakeQuestionIds(String paperId,
			String userid) {
		ArrayList<String> questionids = new ArrayList<String>();
		String[] arg = { paperId, userid };
		String sql = "select distinct(a.questionid) from qz_member_question_error as a"
				+ " inner join qz_paper_question as b on a.questionid = b.questionid "
				+ "inner join qz_paper_part as c on b.partid = c.partid "
				+ "where a.resolved=0 and b.paperid = ? and a.userid = ? order by c.sequence,b.sequence";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			questionids.add(cursor.getString(0));
		}
		cursor.close();
		ArrayList<String> sequenceQuestionIds = new ArrayList<String>();
		// The result follows paper order, not the time the mistakes were made.
		if (!questionids.isEmpty()) {
			ArrayList<String> allIds = getExamQuestionIds(Integer
					.valueOf(paperId));
			for (String questionid : allIds) {
				if (questionids.contains(questionid)) {
					sequenceQuestionIds.add(questionid);
				}
			}
			return sequenceQuestionIds;
		} else {
			return sequenceQuestionIds;
		}
	}

	/**
	 * 获取一次答卷记录中作答过的题目
	 */
	public static ArrayList<String> getRecordDoneQuestionIds(int paperScoreID) {
		String[] arg = { paperScoreID + "" };
		ArrayList<String> questionids = new ArrayList<String>();
		// The query has no order by clause, so the order of the IDs is whatever the database
		// returns.
		String sql = "select questionid from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			questionids.add(cursor.getString(0));
		}
		cursor.close();
		return questionids;
	}

	/***
	 * 获取试卷的答题情况
	 */
	public static ArrayList<QuestionResult> getQuestionResults(int paperScoreId) {
		ArrayList<QuestionResult> questionResults = new ArrayList<QuestionResult>();
		String[] arg = { paperScoreId + "" };
		// Each QuestionResult gets only its result, answer and score; the question ID is not
		// selected, so callers must match entries by position.
		String sql = "select result,userAnswer,userScore from qz_member_paper_question "
				+ "where paperScoreID = ? ";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {

			QuestionResult questionResult = new QuestionResult();
			questionResult.setResult(cursor.getInt(0));
			questionResult.setUserAnswer(cursor.getString(1));
			questionResult.setUserScore(cursor.getString(2));

			questionResults.add(questionResult);
		}
		cursor.close();
		return questionResults;
	}

	/**
	 * 判断是否有收藏此题
	 */
	public static boolean isExistFavorite(String questionId, String uid) {
		boolean b = false;
		String[] args = { questionId + "", uid };
		String sql = "select _id from qz_member_fav_ques where questionID = ? and userid = ?";
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, args);
		// Presence is judged from the row count alone; duplicate favourite rows still give true.
		if (c.getCount() > 0) {
			b = true;
		}
		c.close();
		return b;
	}

	/**
	 * 插入题目结果
	 * 
	 * @param qr
	 *            题目结果
	 */
	public static void insertQuestionResult(QuestionResult qr) {
		// Any failure is printed and swallowed, so the caller cannot tell whether the row was
		// written.
		try {
			Object[] args = new Object[] { qr.getPaperScoreID(),
					qr.getQuestionID(), qr.getResult(), qr.getUserAnswer(),
					qr.getUserScore(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()) };
			String sql = "insert into qz_member_paper_question (paperScoreID,questionID,result,userAnswer,userScore,createTime) values (?,?,?,?,?,?) ";
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a paper score row and returns the row ID from insert, cast to int. That ID is what
	 * getRecordDoneQuestionIds and getQuestionResults take as paperScoreID.
	 */
	public static int insertPaperResult(String siteCourseid, int paperScore,
			String paperViewID, String uid, float totalScore, int useTime) {

		ContentValues values = new ContentValues();
		values.put("paperviewID", paperViewID);
		values.put("siteCourseID", siteCourseid);
		values.put("paperScore", paperScore);
		values.put("totalScore", totalScore);
		values.put("spendTime", useTime);
		values.put("userid", uid);
		values.put("createTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		int paperScoreId = (int) DatabaseUtil.getInstance().insert(
				"qz_member_paper_score", null, values);
		return paperScoreId;
	}

	/**
	 * Copies a ScoreInfo into a new score row. createTime comes from the ScoreInfo instead of the
	 * clock, and the ScoreInfo's paperScoreID is stored in the synstatus column.
	 */
	public static int insertPaperResult(ScoreInfo scoreInfo,
			String siteCourseID, String uid) {
		ContentValues values = new ContentValues();
		values.put("paperviewID", scoreInfo.getPaperViewID());
		values.put("siteCourseID", siteCourseID);
		values.put("paperScore", scoreInfo.getPaperScore());
		values.put("totalScore", scoreInfo.getTotalScore());
		values.put("spendTime", scoreInfo.getSpendtime());
		values.put("userid", uid);
		values.put("createTime", scoreInfo.getCreateTime());
		values.put("synstatus", scoreInfo.getPaperScoreID());
		int paperScoreId = (int) DatabaseUtil.getInstance().insert(
				"qz_member_paper_score", null, values);
		return paperScoreId;
	}

	/**
	 * 插入错题记录 ，包括:科目ID，章节ID，试卷ID 题ID，错误答案和userid
	 */
	public static void insertErrorQuestion(String sitecourseid, int chapterid,
			String paperId, String questionID, String userAnswer, String uid) {
		// The paperId argument is written to the paperviewId column, and resolved is fixed at 0.
		// No existing row is checked, so every wrong attempt adds one row, and selectMistakeRecord
		// lists all of them. Unlike the favourite methods, failures are not caught here and
		// propagate to the caller.
		Object[] args = new Object[] {
				sitecourseid,
				chapterid,
				paperId,
				questionID,
				userAnswer,
				uid,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()) };
		String sql = "insert into qz_member_question_error (sitecourseid,chapterid,resolved,paperviewId,questionID,userAnswer,userid, createTime) values (?,?,0,?,?,?,?,?) ";
		DatabaseUtil.getInstance().execSQL(sql, args);
	}

	/**
	 * 获取试卷的总分
	 * 
	 * @param paperId
	 *            试卷ID
	 * @return 总分
	 */
	public static int selectPaperScore(int paperId) {
		// The method returns 0 when there is no such paper.
		String sql = "select totalscore from qz_paper where paperID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, new String[] { String.valueOf(paperId) });
		int score = 0;
		if (cursor.moveToNext()) {
			score = cursor.getInt(0);
		}
		cursor.close();
		return score;
	}

	public static String getOptionValue(String questionId, int sequence) {
		String[] args = new String[] { questionId + "", sequence + "" };
		String sql = "select quesValue from qz_question_option where questionId = ? and sequence = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		// Returns an empty string when the question has no option at that sequence.
		String s = "";
		if (cursor.moveToNext()) {
			s = cursor.getString(0);
		}
		cursor.close();
		return s;
	}

	/**
	 * 功能 : 收藏
	 * 
	 * @param sitecourseid
	 *            科目id
	 * @param chapterid
	 *            章节id
	 * @param paperviewid
	 *            试卷id
	 * @param questionId
	 *            问题id
	 * @param uid
	 *            用户id
	 */
	public static void writeFavorite(String sitecourseid, int chapterid,
			String paperviewid, String questionId, String uid) {
		try {
			Object[] args = new Object[] {
					sitecourseid,
					chapterid,
					paperviewid,
					questionId,
					uid,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()) };
			// The insert runs without checking for an existing favourite, so a second call adds a
			// second row. synstatus starts at 0.
			String sql = "insert into qz_member_fav_ques(sitecourseid,chapterid,paperviewid,questionID,userid,createTime,synstatus) values (?,?,?,?,?,?,0)";
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移出收藏
	 */
	public static void deleteFavorite(String questionId, String uid) {
		try {
			Object[] args = new Object[] { questionId, uid };
			// Deletes every favourite row for this question and user, across all papers and
			// chapters.
			String sql = "delete from qz_member_fav_ques where questionID  = ? and userid = ?";
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交答案
	 * 
	 * @return 答题结果及得分
	 */
	public static QuestionResult getAnswerResult(String questionId,
			String answer) {

		QuestionResult q = new QuestionResult();
		String[] args = new String[] { questionId };
		String sql = "select answer,score,questypeid,splitScore from qz_question where _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		if (cursor.moveToNext()) {
			// Compares the stored answer to the whole answer string exactly. On a match, the
			// question's full score string is used unchanged. If no question row exists, the
			// returned result keeps its defaults.
			if (cursor.getString(0).equals(answer)) {
				q.setResult(1);
				q.setUserScore(cursor.getString(1));
			} else {
				q.setResult(0);
				// Passes the type, the stored answer, the full score and splitScore so that
				// partial or negative credit can be worked out.
				float score = getScore(cursor.getInt(2), cursor.getString(0),
						answer, cursor.getFloat(1), cursor.getFloat(3));
				q.setUserScore(score + "");
			}
		}
		cursor.close();
		return q;
	}

	// 获得分数
	public static float getScore(int quesTypeID, String rightAnswer,
			String strAnswerTmp, float qScore, float splitScore) {
		// Returns 0 for any type other than 1, 2 or 3.
		float score = 0;
		switch (quesTypeID) {
		case 1:
			// A wrong answer to a type-1 question has no break, so it falls through into the
			// type-2 branch and is scored by the same partial-credit rules.
			if (strAnswerTmp.equals(rightAnswer)) {
				score = qScore;
				break;
			}
		case 2:
			// A correct type-2 answer also falls through to case 3, which sets the same full score
			// again and breaks.
			if (strAnswerTmp.equals(rightAnswer)) {
				score = qScore;
			} else {
				if (splitScore <= 0) {
					// A splitScore of zero or below is returned as is, so a negative value acts as
					// a deduction for a wrong answer.
					score = splitScore;
				} else {
					int x = 0;
					// For each character of the user's answer, x counts how many characters of the
					// right answer equal it.
					for (int i = 0; i < strAnswerTmp.length(); i++) {
						String tmpSingleUser = strAnswerTmp.substring(i, i + 1);
						for (int j = 0; j < rightAnswer.length(); j++) {
							String tmpSingleRight = rightAnswer.substring(j,
									j + 1);
							if (tmpSingleUser.equals(tmpSingleRight)) {
								x++;
							}
						}
					}
					// Partial credit is given only when every chosen character is in the right
					// answer. Example: right "ABC", answer "AB", splitScore 1, qScore 3 gives x=2
					// and a score of 2. The answer "AD" gives x=1, which is not equal to 2, so the
					// score is 0. A repeated letter in the right answer also counts twice and can
					// stop this test from matching.
					if (x == strAnswerTmp.length()) {
						score = x * splitScore;
						if (score > qScore) {
							score = qScore;
						}
					}

				}
				break;
			}
		case 3:
			if (strAnswerTmp.equals(rightAnswer)) {
				score = qScore;
			} else {
				// A wrong type-3 answer earns 0 when splitScore is positive, and splitScore itself
				// when it is zero or negative.
				if (splitScore > 0) {
					score = 0;
				}
				if (splitScore <= 0) {
					score = splitScore;
				}
			}
			break;
		default:
			break;
		}
		return score;
	}

	public static Question getExamQuestion(String questionId) {
		Question question = new Question();
		String[] args = new String[] { questionId };
		String sql = "select _id,content,answer,analysis,quesTypeID,"
				+ "parentID,quesviewtype,splitScore,score from qz_question where _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		// If the question ID is unknown, the Question keeps its default fields, but the options
		// query below still runs and yields an empty list.
		if (cursor.moveToNext()) {
			question.setId(cursor.getString(0));
			question.setContent(cursor.getString(1));
			question.setAnswer(cursor.getString(2));
			question.setAnalysis(cursor.getString(3));
			question.setQuesTypeID(cursor.getInt(4));
			question.setParentID(cursor.getString(5));
			question.setQuesViewType(cursor.getString(6));
			question.setSplitScore(cursor.getFloat(7));
			question.setScore(cursor.getFloat(8));
		}
		cursor.close();
		// Options are read in ascending sequence order, the same sequence numbers that
		// getOptionValue looks up.
		sql = "select _id,quesOption,quesValue from qz_question_option "
				+ "where questionId = ?"
				+ " order by sequence Asc";
		cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		List<Option> op = new ArrayList<Option>();
		while (cursor.moveToNext()) {
			Option o = new Option();
			o.setId(cursor.getInt(0));
			o.setOption(cursor.getString(1));
			o.setValue(cursor.getString(2));
			op.add(o);
		}
		question.setOptions(op);
		cursor.close();
		return question;

	}

	/**
	 * 插入做过的题，已有记录时更新
	 * 
	 * @param paperViewID
	 * @param uid
	 * @param questionid
	 * @param result
	 */
	public static void insertDoneQuestion(String paperViewID, String uid,
			String questionid, int result) {
		String table = "qz_member_done_question";
		String where = "questionID= ? and userid = ?";
		String[] args = { questionid, uid };

		ContentValues values = new ContentValues();
		values.put("paperViewID", paperViewID);
		values.put("questionID", questionid);
		values.put("userid", uid);
		values.put("result", result);
		values.put("updateTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Acts as an upsert keyed on question and user only. A later answer from any paper
		// overwrites the earlier result, and only when no row was updated is a new one inserted.
		int can = DatabaseUtil.getInstance().update(table, values, where, args);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	/**
	 * 查看错题记录
	 * 
	 * @param questionId
	 * @param uid
	 * @return 错误答案(创建时间)
	 */
	public static ArrayList<String> selectMistakeRecord(String questionId,
			String uid) {
		ArrayList<String> questionResults = new ArrayList<String>();
		String[] arg = { questionId + "", uid };
		String sql = "select userAnswer,createtime from qz_member_question_error "
				+ "where questionid = ? and userid = ? and resolved = 0 order by createtime desc";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			// Each entry has the form answer(createTime), newest first, and only unresolved
			// mistakes are listed.
			questionResults.add(cursor.getString(0) + "("
					+ cursor.getString(1) + ")");
		}
		cursor.close();
		return questionResults;
	}

	/**
	 * 更新错题记录的解决状态
	 * 
	 * @param resolved
	 * @param questionId
	 * @param uid
	 */
	public static void updateMistakeResolved(int resolved, String questionId,
			String uid) {
		Object[] arg = { resolved, questionId, uid };
		// Sets the state on every error row of this question and user at once, across all papers.
		String sql = "update qz_member_question_error set resolved = ? where questionid = ? and userid = ?";
		DatabaseUtil.getInstance().execSQL(sql, arg);
	}

	/**
	 * 获取做过的题目个数
	 * 
	 * @return 题目个数
	 */
	public static int getDoneCourseQuesNums(String sitecourseid, String uid) {
		int count = 0;
		String[] arg = { sitecourseid, uid };
		// Counts done-question rows for this user whose paper belongs to the course, joining via
		// paperviewid and centerid. Rows with result 2 are left out.
		String sql = "select count(b._id) from qz_member_done_question as a "
				+ "inner join qz_paper as b on a.paperviewid = b.paperviewid "
				+ "inner join qz_center as c on b.centerid = c.centerid "
				+ "where c.courseid = ? and  a.userid = ?  and a.result <>2";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public static int getRightCourseQuesNums(String sitecourseid, String uid) {
		int count = 0;
		String[] arg = { sitecourseid, uid };
		// Same join as getDoneCourseQuesNums, but only rows with result 1 are counted.
		String sql = "select count(b._id) from qz_member_done_question as a "
				+ "inner join qz_paper as b on a.paperviewid = b.paperviewid "
				+ "inner join qz_center as c on b.centerid = c.centerid "
				+ "where c.courseid = ? and  a.userid = ?  and a.result =1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
