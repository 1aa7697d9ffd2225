/*
 * Converts a "queList" reply into Question objects, each always carrying an Answer built from
 * optional fields, and saves every question through AnswerService.insertAnswer. No "code" is
 * checked. A missing "queList" yields null rather than an empty list. A missing required field
 * stops the loop, and what was already added is kept.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.service.AnswerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionByIdsParser extends BaseParser<List<Question>> {

	@SuppressWarnings("unused")
	private Context context;

	public QuestionByIdsParser(Context context) {
		this.context = context;
	}

	@Override
	public List<Question> parserJSON(String result) {
		List<Question> lists = new ArrayList<Question>();
		JSONObject json;
		try {
			json = new JSONObject(result);
			JSONArray array = json.optJSONArray("queList");
			if (array == null) {
				// Callers must tell null (no array) apart from an empty list (an array with no
				// entries).
				lists = null;
			} else {
				for (int i = 0; i < array.length(); i++) {
					Question question = new Question();
					// The Answer is attached even for unanswered entries; its fields are then
					// empty strings from optString.
					Answer answer = new Answer();
					JSONObject obj = array.optJSONObject(i);
					question.setHasAnswer(obj.getInt("isAnswer"));
					question.setId(obj.getInt("faqID"));
					question.setCourseID(obj.getString("boardID"));
					question.setUid(obj.getString("uid"));
					question.setTitle(obj.getString("title"));
					question.setTime(obj.getString("createTime"));
					question.setMajorID(obj.getString("majorID"));
					question.setContent(obj.getString("content"));
					question.setTopicId(obj.getString("topicID"));
					question.setCategoryID(obj.getString("categoryID"));
					question.setEssential(obj.optString("essential"));
					answer.setAnswerContent(obj.optString("answer"));
					answer.setAnswerTime(obj.optString("answerTime"));
					answer.setTeacherId(obj.optString("answererName"));
					question.setAnswer(answer);
					lists.add(question);
					// The whole Question, not the Answer, is passed to insertAnswer, after it has
					// been added to the list.
					AnswerService.insertAnswer(question);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}

}
