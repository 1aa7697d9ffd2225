/*
 * Collects answers from an ExamActivity and sends them as a GET URL built by
 * StringUtil.getRequestUrl through the shared Volley queue. A successful reply becomes a Bundle
 * for the score screen. The callback gets null when answers cannot be serialized, the network
 * fails, code is not "1", or the reply lacks the score or the id arrays. The result arrives in
 * Volley's listener, after submit has returned.
 */
package com.obdera.med.phone.app.helper;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.exam.ui.ExamActivity;
import com.obdera.med.phone.exam.util.ExamParamBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 交由服务器判分的试卷 (paperType 大于0) 交卷: 把作答 [{questionID, userAnswer}] 发给
 * examapi + EXAM_QZ_SUBMIT_PAPER_INTERFACE; 答复 {code, score, rightQuestionIds, errorQuestionIds}
 * 变成成绩界面的 extras.
 */
public class PaperSubmitter {

	/** 交卷结果: 成绩界面的 extras, 失败为 null */
	public interface Callback {
		void onSubmitted(Bundle result);
	}

	public static void submit(Activity activity, String paperViewId, final Callback callback) {
		// The activity must be an ExamActivity; any other activity throws ClassCastException here,
		// before any callback.
		final ExamActivity exam = (ExamActivity) activity;
		final JSONArray answers = new JSONArray();
		try {
			for (String questionId : exam.answeredQuestionIds()) {
				answers.put(new JSONObject().put("questionID", questionId).put("userAnswer", exam.answerOf(questionId)));
			}
		} catch (Exception e) {
			callback.onSubmitted(null);
			return;
		}
		// The whole answer array travels as one JSON string parameter; paperViewID is added on top
		// of the builder's parameters.
		Map<String, String> params = new ExamParamBuilder(activity).getErrorParams(answers.toString(), "5");
		params.put("paperViewID", paperViewId);
		String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
				+ BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_SUBMIT_PAPER_INTERFACE");
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(StringUtil.getRequestUrl(url, params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (!"1".equals(json.optString("code"))) {
								callback.onSubmitted(null);
								return;
							}
							Bundle result = new Bundle();
							result.putInt("cmd", 1);
							result.putSerializable("paper", exam.paper);
							result.putSerializable("center", exam.center);
							result.putInt("paperId", exam.paper.getPaperID());
							result.putString("paperViewId", exam.paper.getPaperViewID());
							result.putString("paperName", exam.paper.getPaperName());
							// The paper name is stored twice, under paperName and partname, so
							// readers of either key find it.
							result.putString("partname", exam.paper.getPaperName());
							result.putStringArrayList("questionIds", exam.questionIds());
							result.putStringArrayList("rightQuestionIds", list(json.getJSONArray("rightQuestionIds")));
							result.putStringArrayList("errorQuestionIds", list(json.getJSONArray("errorQuestionIds")));
							// doneQuestionIds is empty, and doneNums counts the submitted answers:
							// for example, 12 answers give 12.
							result.putStringArrayList("doneQuestionIds", new ArrayList<String>());
							result.putInt("doneNums", answers.length());
							result.putInt("useTime", exam.useTime());
							result.putString("totalScore", json.getString("score"));
							callback.onSubmitted(result);
						} catch (Exception e) {
							callback.onSubmitted(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onSubmitted(null);
					}
				}));
	}

	/**
	 * Copies a JSON array into strings. Numeric ids such as 101 come back as "101", and a failure
	 * here is turned into a null result by the caller.
	 */
	private static ArrayList<String> list(JSONArray array) throws Exception {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getString(i));
		}
		return out;
	}
}
