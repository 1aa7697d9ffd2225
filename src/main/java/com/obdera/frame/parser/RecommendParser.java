/*
 * Parses the REQUEST_RECOMMEND response into MoreAppInfo entries; the returned list is never null.
 */
package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.bean.MoreAppInfo;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.model.Arg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用列表: code为"1"时appList里每项的名称、图标、下载地址和包名.
 */
public class RecommendParser implements JsonParserHandler<List<MoreAppInfo>> {

	@Override
	public String getDataType() {
		return RequestType.REQUEST_RECOMMEND.name();
	}

	@Override
	public List<MoreAppInfo> parseObject(Context context, Arg arg, String raw) {
		List<MoreAppInfo> apps = new ArrayList<MoreAppInfo>();
		try {
			JSONObject json = new JSONObject(raw);
			JSONArray list = json.optJSONArray("appList");
			// Any code other than "1", or a missing appList, gives an empty list.
			if (!"1".equals(json.optString("code")) || list == null) {
				return apps;
			}
			for (int i = 0; i < list.length(); i++) {
				// getJSONObject throws on an entry that isn't an object. The catch below then
				// returns the apps parsed so far and drops the rest; unparseable raw JSON also
				// gives an empty list.
				JSONObject item = list.getJSONObject(i);
				MoreAppInfo app = new MoreAppInfo();
				app.setAppName(item.optString("appName"));
				// The icon address is stored through setAppUrl; missing fields become "" through
				// optString.
				app.setAppUrl(item.optString("iconUrl"));
				app.setDownloadUrl(item.optString("downUrl"));
				app.setPackageName(item.optString("packageName"));
				apps.add(app);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apps;
	}
}
