/*
 * Reads the class order list from a response and writes each entry's class ID, name and order
 * through ClassSequenceService. The caller gets only an empty placeholder object, so the effect is
 * in the stored rows. Failures are printed and swallowed, and any rows already written stay.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.model.RequestApiImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.course.service.ClassSequenceService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取班级顺序的Parser
 * 
 */

public class ClassSequenceParser implements JsonParserHandler<Object> {
	@Override
	public String getDataType() {
		return RequestTypeImpl.Class_Sequence.name();
	}

	@Override
	public Object parseObject(Context context, Arg arg, String raw) {
		try {
			JSONObject jsonObject = new JSONObject(raw);
			int resultCode = jsonObject.optInt("code");// 1成功
			// optInt yields 0 for a missing or non-numeric code, so such replies write nothing.
			if (resultCode > 0) {
				JSONArray jArray = jsonObject.optJSONArray("cwareClassList");
				if (jArray != null) {
					int jlength = jArray.length();
					if (jlength > 0) {
						RequestApiImpl description = new RequestApiImpl(context);
						// The cache flag is set to the Class_Sequence API only when the list has
						// entries, and before any row is updated.
						ApiCache.setNowCacheFlag(description
								.getApi(RequestTypeImpl.Class_Sequence));
						for (int i = 0; i < jlength; i++) {
							JSONObject obj = jArray.getJSONObject(i);
							String class_id = obj.optString("cwareClassID");
							String class_rder = obj.optString("classOrder");
							String class_name = obj.optString("cwareClassName");
							ClassSequenceService.updateClassSequence(class_id,
									class_name, class_rder);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Object();
	}
}
