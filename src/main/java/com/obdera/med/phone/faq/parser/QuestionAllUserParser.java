/*
 * Parses the "queList" of a reply with code "1" into faq Question objects, building an Answer for
 * entries whose isAnswer is 1. Most fields are read with strict getters, so an entry missing any
 * of them, such as "uid" or "source", throws and stops the loop. Entries parsed before such a
 * failure are still returned. Each entry is stored through QuestionService.insertQuestionMap, with
 * its answer through AnswerService.insertAnswer, only when the stored subject flag for the current
 * user is set.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.service.AnswerService;
import com.obdera.med.phone.faq.service.QuestionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class QuestionAllUserParser extends BaseParser<List<Question>> {

	/**
	 * The context is neither stored nor used.
	 */
	public QuestionAllUserParser(Context context) {
		
	}

	@Override
	public List<Question> parserJSON(String result) {
		List<Question> lists = new ArrayList<Question>();
		try {
			String code = new JSONObject(result).getString("code");
			if ("1".equals(code)) {
				JSONArray array = new JSONObject(result).optJSONArray("queList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						Question parent = new Question();
						JSONObject obj = array.optJSONObject(i);
						parent.setCourseID(obj.getString("boardID"));
						parent.setTime(obj.getString("createTime"));
						// getString turns a JSON null into the text "null", so "essential": null
						// becomes "0" here. A missing key throws instead.
						String essential = obj.getString("essential");
						if (essential == null || "".equals(essential) || "null".equals(essential)) {
							parent.setEssential("0");
						} else {
							parent.setEssential(obj.getString("essential"));
						}
						parent.setCategoryID(obj.getString("categoryID"));
						String questionID = obj.getString("questionID");
						if (questionID == null || "".equals(questionID) || "null".equals(questionID)) {
							parent.setqNo("0");
						} else {
							parent.setqNo(questionID);
						}
						parent.setqNoName(obj.getString("questionContext"));
						parent.setMajorID(obj.getString("majorID"));
						parent.setId(obj.getInt("faqID"));
						// The uid comes from the entry itself, not from the current user.
						parent.setUid(obj.getString("uid"));
						parent.setContent(obj.optString("content"));
						parent.setTitle(obj.optString("title"));
						parent.setSource(obj.getString("source"));
						parent.setTopicId(obj.getString("topicID"));
						parent.setBoardName(obj.getString("boardName"));
						parent.setFaqType(obj.getString("faqFlag"));
						parent.setHasAnswer(obj.getInt("isAnswer"));
						parent.setFloorNumber(obj.optString("faqfloor"));
						Answer answer = null;
						if (parent.getHasAnswer() == 1) {
							answer = new Answer();
							answer.setQuestionId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.getString("answerTime"));
							answer.setAnswerContent(obj.getString("answer"));
							answer.setTeacherId(obj.getString("answererName"));
							parent.setAnswer(answer);
						} else {
							parent.setAnswer(null);
						}
						parent.setIsSubmit("1");
						lists.add(parent);
						// The flag is read again for each entry, always keyed by the current
						// user's uid from PageExtra.
						Preference pre = Preference.getInstance_2();
						boolean isSubject = pre.readIsSubject(PageExtra
								.getUid());
						if (isSubject) {
							// The first slot is null and the Question goes in the second, with "1"
							// as the third argument.
							QuestionService.insertQuestionMap(null, parent, "1");
							if (null != answer) {
								AnswerService.insertAnswer(answer);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}

}
