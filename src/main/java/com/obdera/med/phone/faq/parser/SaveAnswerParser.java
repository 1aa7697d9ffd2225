/*
 * Turns a save-answer server reply into the gold it reports: code "1" yields the gold field, and
 * any other code shows the reply's msg as a toast and yields 0.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.MyToast;

import org.json.JSONObject;

/**
 * 保存回答结果解析类
 * 
 * 
 */
public class SaveAnswerParser extends BaseParser<Integer> {

	private static final String TAG = "SaveAnswerParser";
	private Context context;

	public SaveAnswerParser(Context context) {
		this.context = context;
	}

	@Override
	public Integer parserJSON(String jsonStr) {
		int gold = 0;
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.optString("code");
			if ("1".equals(code)) {
				gold = json.optInt("gold");
			} else {
				MyToast.show(context, json.optString("msg"));
			}
		} catch (Exception e) {
			// Parse failures are only logged, so the caller gets 0 just as on a rejected save.
			Logger.i(TAG, "json解析异常");
		}
		return gold;
	}
}
