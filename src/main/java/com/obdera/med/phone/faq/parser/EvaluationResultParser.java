/*
 * Turns an evaluation reply into a message: a fixed thank-you text when "updateTime" is present,
 * otherwise the server "msg", or null when neither key exists. Malformed input throws
 * JSONException to the caller.
 */
package com.obdera.med.phone.faq.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationResultParser extends BaseParser<String> {

	@Override
	public String parserJSON(String jsonStr) throws JSONException {
		String result = null;
		JSONObject obj = new JSONObject(jsonStr);
		if (obj.has("updateTime")) {
             
			result = "感谢您做出的评价";
			
		} else if (obj.has("msg")) {
			result = obj.getString("msg");
		}
		return result;
	}

}
