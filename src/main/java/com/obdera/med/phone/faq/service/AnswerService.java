/*
 * Stores and reads teacher answers in the local faq_answer table through the shared DatabaseUtil
 * instance, keyed by question ID. The two Answer-based inserts replace any stored answer for that
 * question by deleting first. The Question-based insert keeps an existing row and adds one only
 * when none is stored. The essence variants also write or filter on subjectid, and reads fill one
 * new Answer from the matching rows.
 */
package com.obdera.med.phone.faq.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;

public class AnswerService {
	
	public static void insertAnswer(Answer answer){
		try {
			
			// Deleting first means saving question 42 twice leaves only the second answer.
			deleteAnswer(answer.getQuestionId()+"");
			
			String sql = "insert into faq_answer (answerContent,questionID,createTIme,teacherID,evaluationValue,answerImagePath) values(?,?,?,?,?,?)";
			String[] args=new String[]{answer.getAnswerContent(),
					answer.getQuestionId()+"",
					answer.getAnswerTime(),
					answer.getTeacherId()+"",
					answer.getEvaluationValue()+"",
					answer.getAnswerImagePath()};
			
			// Exceptions from the delete or the insert are printed and swallowed, so callers get
			// no signal of a failed save.
			DatabaseUtil.getInstance().execSQL(sql, args);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public static void insertEssenceAnswer(Answer answer){
		try {
			
			// The delete still matches on question ID alone, so this replaces an answer stored
			// under any subject.
			deleteAnswer(answer.getQuestionId()+"");
			
			String sql = "insert into faq_answer (answerContent,questionID,createTIme,teacherID,evaluationValue,answerImagePath,subjectid) values(?,?,?,?,?,?,?)";
			String[] args=new String[]{answer.getAnswerContent(),
					answer.getQuestionId()+"",
					answer.getAnswerTime(),
					answer.getTeacherId()+"",
					answer.getEvaluationValue()+"",
					answer.getAnswerImagePath(),
					answer.getSubjectID()
					};
			
			DatabaseUtil.getInstance().execSQL(sql, args);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public static void insertAnswer(Question que){
		try {
			Answer answer=que.getAnswer();
			// A stored answer wins here: the row is written only if none exists for this question
			// ID, and the question's own ID is used rather than the answer's.
			boolean exited=hasAnswer(que.getId()+"");
			if(!exited){
			String sql = "insert into faq_answer (answerContent,questionID,createTIme,teacherID,evaluationValue,answerImagePath) values(?,?,?,?,?,?)";
			String[] args=new String[]{answer.getAnswerContent(),
					que.getId()+"",
					answer.getAnswerTime(),
					answer.getTeacherId()+"",
					answer.getEvaluationValue()+"",
					answer.getAnswerImagePath()};
			
			DatabaseUtil.getInstance().execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static Answer getAnswer(int questionID){
		Answer answer=new Answer();
		String sql = "select * from faq_answer where questionID="+questionID;
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		// With several matches each pass overwrites the fields, so the last row read is returned;
		// with none, the Answer stays as constructed.
		while (cursor.moveToNext()) {
			answer.setAnswerContent(cursor.getString(cursor.getColumnIndex("answerContent")));
			answer.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionID")));
			answer.setAnswerTime(cursor.getString(cursor.getColumnIndex("createTIme")));
			answer.setTeacherId(cursor.getString(cursor.getColumnIndex("teacherID")));
			answer.setEvaluationValue(cursor.getInt(cursor.getColumnIndex("evaluationValue")));
			answer.setAnswerImagePath(cursor.getString(cursor.getColumnIndex("answerImagePath")));
		}
		cursor.close();
		return answer;
	} 
	
	public static Answer getEssenceAnswer(int questionID,String subjectID){
		Answer answer=new Answer();
		String sql = "select * from faq_answer where "
				+ "subjectid= ?"
				+ " and questionID="+questionID;
		// subjectID is bound as a parameter, while the int questionID is concatenated into the
		// SQL.
		String[] args=new String[]{String.valueOf(subjectID)};
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			answer.setAnswerContent(cursor.getString(cursor.getColumnIndex("answerContent")));
			answer.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionID")));
			answer.setAnswerTime(cursor.getString(cursor.getColumnIndex("createTIme")));
			answer.setTeacherId(cursor.getString(cursor.getColumnIndex("teacherID")));
			answer.setEvaluationValue(cursor.getInt(cursor.getColumnIndex("evaluationValue")));
			answer.setAnswerImagePath(cursor.getString(cursor.getColumnIndex("answerImagePath")));
		}
		cursor.close();
		return answer;
	} 
	
	private static boolean  hasAnswer(String questionID){
		boolean has = false;
		String[] args=new String[]{questionID};
		String sql = "select * from faq_answer where questionID= ? ";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		if(cursor.getCount()>0){
			has=true;
		}
		cursor.close();
		return has;
	}
	
	private static void deleteAnswer(String questionID){
		String[] args=new String[]{questionID};
		String sql="delete from faq_answer where questionID= ? ";
		DatabaseUtil.getInstance().execSQL(sql, args);
	}

}
