/*
 * Parses the current user's own questions: with code "1", each "myQueList" entry becomes a
 * QuestionParent stamped with the current uid, plus an Answer when isAnswer is 1. Only "faqID" and
 * "isAnswer" are strictly required; other fields default to empty strings. When the stored subject
 * flag for that user is set, each parent goes to QuestionService.insertQuestionMap and then its
 * answer to AnswerService.insertAnswer, as it is parsed. Other codes and unparsable input give an
 * empty list.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.AnswerService;
import com.obdera.med.phone.faq.service.QuestionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionParser extends BaseParser<List<QuestionParent>> {

	/**
	 * The context argument is ignored.
	 */
	public QuestionParser(Context context) {

	}

	@Override
	public List<QuestionParent> parserJSON(String result) {
		List<QuestionParent> lists = new ArrayList<QuestionParent>();
		try {
			// The result string is parsed twice, once for the code and once for the list.
			String code = new JSONObject(result).optString("code");
			if ("1".equals(code)) {
				JSONArray array = new JSONObject(result).optJSONArray("myQueList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						QuestionParent parent = new QuestionParent();
						JSONObject obj = array.optJSONObject(i);
						parent.setCourseID(obj.optString("boardID"));
						parent.setTime(obj.optString("createTime"));
						// An empty, literal "null" or JSON null essential value is normalized to
						// "0".
						String essential = obj.optString("essential");
						if (essential == null || "".equals(essential) || "null".equals(essential)) {
							parent.setEssential("0");
						} else {
							parent.setEssential(obj.optString("essential"));
						}
						parent.setCategoryID(obj.optString("categoryID"));
						String questionID = obj.optString("questionID");
						if (questionID == null || "".equals(questionID) || "null".equals(questionID)) {
							parent.setqNo("0");
						} else {
							parent.setqNo(questionID);
						}
						parent.setqNoName(obj.optString("questionContext"));
						parent.setMajorID(obj.optString("majorID"));
						parent.setId(obj.getInt("faqID"));
						parent.setContent(obj.optString("content"));
						parent.setTitle(obj.optString("title"));
						parent.setSource(obj.optString("source"));
						parent.setTopicId(obj.optString("topicID"));
						parent.setBoardName(obj.optString("boardName"));
						parent.setFaqType(obj.optString("faqFlag"));
						parent.setHasAnswer(obj.getInt("isAnswer"));
						parent.setFloorNumber(obj.optString("faqfloor"));
						Answer answer = null;
						// Only isAnswer exactly 1 builds an Answer; otherwise the answer stays
						// null and nothing is stored for it.
						if (parent.getHasAnswer() == 1) {
							answer = new Answer();
							answer.setQuestionId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.optString("answerTime"));
							answer.setAnswerContent(obj.optString("answer"));
							answer.setTeacherId(obj.optString("answererName"));
							parent.setAnswer(answer);
						} else {
							parent.setAnswer(null);
						}
						parent.setIsSubmit("1");
						//向数据库表添加uid
						parent.setUid(PageExtra.getUid());
						lists.add(parent);
						Preference pre = Preference.getInstance_2();
						// Without the flag, entries are still returned but none are stored.
						boolean isSubject = pre.readIsSubject(PageExtra.getUid());
						if (isSubject) {
							// The parent goes in the first slot, with the second slot null, the
							// reverse of QuestionAllUserParser.
							QuestionService.insertQuestionMap(parent, null, "1");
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
