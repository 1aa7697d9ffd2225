/*
 * Turns a server reply holding a "sonFaqList" array into Answer objects, saving each one through
 * AnswerService as it is built and returning the whole list. A missing key or a wrongly typed
 * field anywhere stops the parse and yields null rather than a partial list. Answers stored before
 * the failure stay stored.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.service.AnswerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerParser extends BaseParser<List<Answer>> {
	@SuppressWarnings("unused")
	private Context context;

	public AnswerParser(Context context) {
		this.context = context;
	}

	@Override
	public List<Answer> parserJSON(String jsonStr) {
		List<Answer> lists = new ArrayList<Answer>();
		try {
			JSONObject jsonObjectChildren = new JSONObject(jsonStr);
			JSONArray jsonArrayChildren = jsonObjectChildren.getJSONArray("sonFaqList");
			for (int j = 0; j < jsonArrayChildren.length(); j++) {
				Answer answer = new Answer();
				JSONObject jsonObject = (JSONObject) jsonArrayChildren.opt(j);
				answer.setQuestionId(jsonObject.getInt("faqID"));
				answer.setAnswerContent(jsonObject.getString("answer"));
				answer.setAnswerTime(jsonObject.getString("answerTime"));
				answer.setTeacherId(jsonObject.getString("answererName"));
				// faqScore is optional, and when absent the evaluation value keeps Answer's
				// default. An empty or literal "null" text maps to 0. Other non-numeric text makes
				// Integer.valueOf throw NumberFormatException, which the JSONException catch below
				// does not handle, so it reaches the caller.
				if (jsonObject.has("faqScore")) {
					String str = jsonObject.getString("faqScore");
					if (str == null || "".equals(str) || "null".equals(str)) {
						answer.setEvaluationValue(0);
					} else {
						answer.setEvaluationValue(Integer.valueOf(str));
					}
				}
				lists.add(answer);
				AnswerService.insertAnswer(answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}

}
