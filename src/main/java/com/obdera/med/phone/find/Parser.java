/*
 * Turns JSON response strings into app objects: a shake result, a random question with its
 * options, and the result of saving a question. Each public method catches JSONException itself.
 * parseShakePhone and parseSaveRandomQuestion return null only when the text cannot be parsed as a
 * JSON object, while parseRandomQuestion also returns null unless code is 1. Missing optional
 * fields take the defaults passed to the opt calls.
 */
package com.obdera.med.phone.find;

import com.obdera.med.phone.app.entity.ShakeBean;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * JSON数据转ShakeBean
	 */
	public static ShakeBean parseShakePhone(String js) {
		ShakeBean shakeBean = null;

		try {
			JSONObject jObj = new JSONObject(js);
			
			shakeBean = new ShakeBean();
			
			shakeBean.code = jObj.optInt("code", 0);
			shakeBean.msg = jObj.optString("msg", "");

			// Only code 1 carries a result. shakeCode defaults to 6 when absent; parseValue
			// ignores 6, and PrizeFragment shows it as the no-prize dialog.
			if(shakeBean.code == 1){
				shakeBean.shakeCode = jObj.optInt("shakeCode", 6);
				shakeBean.value = jObj.optString("value", "");
				
				//根据shakeCode解析json
				if(3 == shakeBean.shakeCode || 4 == shakeBean.shakeCode){
					// For shakeCode 3 and 4, value is itself a JSON object string, which
					// parseValue unpacks into extra bean fields.
					parseValue(shakeBean);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return shakeBean;
	}
	
	private static void parseValue(ShakeBean shakeBean) {
		String value = shakeBean.value;
		JSONObject jValue;
		
		try {
			jValue = new JSONObject(value);
			
			switch (shakeBean.shakeCode) {
			//摇到手机
			case 3:
				shakeBean.createtime = jValue.optString("createtime", "");
				shakeBean.username = jValue.optString("username", "");
				shakeBean.iconUrl = jValue.optString("iconUrl", "");
				// A missing enable counts as 1 and so reads true; any other integer reads false.
				shakeBean.enable = (jValue.optInt("enable", 1) == 1) ? true : false;
				shakeBean.userid = jValue.optString("userid", "");
				shakeBean.longitude = jValue.optString("longitude", "");
				shakeBean.latitude = jValue.optString("latitude", "");
				shakeBean.fullname = jValue.optString("fullname", "");
				break;
				
			case 4:
				shakeBean.author = jValue.optString("author", "");
				shakeBean.teacherWord = jValue.optString("teacherWord", "");
				shakeBean.country = jValue.optString("country", "");
				break;
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析随机一道题目
	 */
	public static Question parseRandomQuestion(String js){
		JSONObject json;
		int code;
		Question question = null;
		try {
			json = new JSONObject(js);
			code = json.optInt("code", 0);
			if(1 == code){
				question = new Question();
				// Options are parsed before the info block. If a required key is missing, the
				// exception is caught below and the partly filled question is still returned, for
				// example with options but no questionID.
				parseQuesOption(question, json);
				parseQuesInfo(question, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return question;
	}

	private static void parseQuesInfo(Question question, JSONObject json) throws JSONException {
		//问题相关信息
		JSONObject jsonQuesInfo = json.getJSONObject("questionInfo");
		question.setContent(jsonQuesInfo.optString("content", ""));
		question.setQuesViewType(jsonQuesInfo.optString("quesViewType", ""));
		// questionID, quesType and subjectID use get methods, so a missing one throws and skips
		// the remaining setters.
		question.setId(jsonQuesInfo.getString("questionID"));
		question.setQuesTypeID(jsonQuesInfo.getInt("quesType"));
		question.setParentID(jsonQuesInfo.getString("subjectID"));
		question.setAnswer(jsonQuesInfo.optString("answer",""));
		question.setAnalysis(jsonQuesInfo.optString("analysis", "无"));
	}

	private static void parseQuesOption(Question question, JSONObject json) throws JSONException {
		//问题选项
		JSONArray questionOptionList = json.getJSONArray("questionOptionList");
		List<Option> options = new ArrayList<Option>();
		int length = questionOptionList.length();
		for (int i = 0; i < length; i++) {
			Option questionOption = new Option();
			JSONObject jo = questionOptionList.getJSONObject(i);
			// Each option takes its ID from its own questionID field; quesOption and quesValue are
			// required.
			questionOption.setId(jo.getInt("questionID"));
			questionOption.setOption(jo.getString("quesOption"));
			questionOption.setValue(jo.getString("quesValue"));
			options.add(questionOption);
		}
		
		question.setOptions(options);
	}

	/**
	 * 返回保存题目的状态
	 */
	public static SaveRandomQuestionBean parseSaveRandomQuestion(String js){
		JSONObject json;
		SaveRandomQuestionBean saveRandomQuestionBean = null;
		try {
			json = new JSONObject(js);
			saveRandomQuestionBean = new SaveRandomQuestionBean();
			saveRandomQuestionBean.code = json.optInt("code", 0);
			saveRandomQuestionBean.gold = json.optInt("gold", 0);
			saveRandomQuestionBean.msg = json.optString("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return saveRandomQuestionBean;
	}
	
}
