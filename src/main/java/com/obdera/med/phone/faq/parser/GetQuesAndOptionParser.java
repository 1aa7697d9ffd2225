/*
 * Parses one practice question with its options. Code "1" yields a filled Question. Code "2"
 * yields a Question flagged as having no data that still carries the practice date. Any other code
 * shows the server "msg" as a toast and returns null. Any exception during parsing is logged and
 * also returns null, so the declared JSONException never reaches callers.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 随堂练题目选项解析类
 */
public class GetQuesAndOptionParser extends BaseParser<Question> {
	private static final String TAG = "GetQuesAndOptionParser";
	@SuppressWarnings("unused")
	private Context context;

	public GetQuesAndOptionParser(Context context) {
		this.context = context;
	}

	@Override
	public Question parserJSON(String jsonStr) throws JSONException {
		// Stays null for unknown codes and is reset to null on failure.
		Question question = null;
		try {
			JSONObject json = new JSONObject(jsonStr);

			String code = json.optString("code");
			if ("1".equals(code)) {
				question = new Question();
				JSONArray optionArray = json.optJSONArray("questionOptionList");
				JSONArray questionArray = json.optJSONArray("questionInfoList");
				// Only the first entry of questionInfoList is read; practiceDate and done come
				// from the top-level object. If the array is empty, optJSONObject(0) is null, the
				// next call throws, and the result is null.
				if (questionArray != null) {
					JSONObject questionObject = questionArray.optJSONObject(0);
					question.setContent(questionObject.optString("content"));
					question.setPracticeID(questionObject.optString("practiceID"));
					question.setQuesTypeID(questionObject.optInt("quesType"));
					question.setId(questionObject.optString("questionID"));
					question.setAnswer(questionObject.optString("rightAnswer"));
					question.setAnalysis(questionObject.optString("analysis"));
					question.setTotalCount(questionObject.optString("totalCount"));
					question.setRightPercent(questionObject.optString("rightPercent"));
					question.setPracticeDate(json.optString("practiceDate"));
					question.setParentID(questionObject.optString("parentID"));
					question.setUserAnswer(questionObject.optString("userAnswer"));
					question.setDone(json.optBoolean("done"));
				}

				// Options are set even when the list is empty, so a code "1" result that reaches
				// the caller always has an options list.
				List<Option> options = new ArrayList<Option>();

				if (optionArray != null) {
					for (int i = 0; i < optionArray.length(); i++) {
						Option o = new Option();
						JSONObject obj = optionArray.optJSONObject(i);
						// Each option carries its questionID as the id, and sequence defaults to 0
						// when absent.
						o.setId(obj.optInt("questionID"));
						o.setOption(obj.optString("quesOption"));
						o.setValue(obj.optString("quesValue"));
						o.setSequence(obj.optInt("sequence"));
						options.add(o);
					}
				}
				question.setOptions(options);

			} else if ("2".equals(code)) {
				question = new Question();
				question.setNoData(true);
				question.setPracticeDate(json.optString("practiceDate"));

			} else {
				// The stored context is used here for the toast.
				MyToast.show(context, json.optString("msg"));
			}
		} catch (Exception e) {
			Logger.i(TAG, "json解析异常");
			question = null;
		}
		return question;
	}
}
