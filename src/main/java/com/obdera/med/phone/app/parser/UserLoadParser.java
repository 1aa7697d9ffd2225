/*
 * Handler for one request type whose parsed result is a Boolean success flag.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.model.RequestTypeImpl;

import org.json.JSONObject;

/**
 * 上传头像的结果: code为"1"时成功.
 */
public class UserLoadParser implements JsonParserHandler<Boolean> {

	@Override
	public String getDataType() {
		return RequestTypeImpl.User_Load.name();
	}

	@Override
	public Boolean parseObject(Context context, Arg arg, String raw) {
		try {
			// optString yields "" when code is absent, so a reply without code counts as failure,
			// as does unparsable JSON caught below.
			return "1".equals(new JSONObject(raw).optString("code"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
