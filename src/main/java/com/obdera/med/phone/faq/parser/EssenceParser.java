/*
 * Parses the essence question list: when the code is "1", each "essentialList" entry becomes a
 * QuestionParent tagged with the constructor's subject id, plus an Answer when the entry reports
 * one. Each parent is stored with QuestionService.insertEssenceMap and then its answer with
 * AnswerService.insertEssenceAnswer, as it is parsed. Any other code returns an empty list. If an
 * entry lacks "faqID" or "isAnswer", the loop stops there, and the entries already parsed are
 * returned and stay stored.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.service.AnswerService;
import com.obdera.med.phone.faq.service.QuestionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精华解析类
 */
public class EssenceParser extends BaseParser<List<QuestionParent>> {

	/**
	 * Copied onto every parent and answer that parserJSON builds.
	 */
	private String subjectID;

	/**
	 * The context argument is not kept.
	 */
	public EssenceParser(Context context, String subjectID) {
		this.subjectID = subjectID;
	}

	@Override
	public List<QuestionParent> parserJSON(String result) {
		List<QuestionParent> lists = new ArrayList<QuestionParent>();
		try {
			// The result string is parsed twice, once for the code and once for the list.
			String code = new JSONObject(result).optString("code");
			if ("1".equals(code)) {
				JSONArray array = new JSONObject(result)
						.optJSONArray("essentialList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						QuestionParent parent = new QuestionParent();
						JSONObject obj = array.optJSONObject(i);
						parent.setSubjectID(subjectID);
						parent.setCourseID(obj.optString("boardID"));
						parent.setTime(obj.optString("createTime"));
						String essential = obj.optString("essential");
						// optString never gives null, and a JSON null reads as the text "null". So
						// {"essential": null}, or an empty value, is stored as "0".
						if (essential == null || "".equals(essential) || "null".equals(essential)) {
							parent.setEssential("0");
						} else {
							parent.setEssential(obj.optString("essential"));
						}
						parent.setCategoryID(obj.optString("categoryID"));
						String questionID = obj.optString("questionID");
						// Same normalization for questionID: for example, "questionID": null reads
						// as "null" and becomes qNo "0".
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
						parent.setUid(obj.optString("uid"));
						Answer answer = null;
						// Only isAnswer exactly 1 builds an Answer. Any other value leaves the
						// parent's answer null, and no answer row is stored.
						if (parent.getHasAnswer() == 1) {
							answer = new Answer();
							answer.setQuestionId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.optString("answerTime"));
							answer.setAnswerContent(obj.optString("answer"));
							answer.setTeacherId(obj.optString("answererName"));
							answer.setSubjectID(subjectID);
							parent.setAnswer(answer);
						} else {
							parent.setAnswer(null);
						}
						// Every parsed entry is marked submitted with "1".
						parent.setIsSubmit("1");
						lists.add(parent);
						//入主表数据库
						QuestionService.insertEssenceMap(parent, null);
						if (null != answer) {
							AnswerService.insertEssenceAnswer(answer);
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
