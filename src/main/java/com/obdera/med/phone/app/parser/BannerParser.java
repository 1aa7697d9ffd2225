/*
 * Turns a banner response into a list of Information entries, one for each element of the
 * resulturl array. Each entry stores imgurl as its image URL and linkurl as its path. The result
 * is never null: malformed JSON or a missing array gives an empty list.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.course.entity.Information;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerParser implements JsonParserHandler<List<Information>> {
	@Override
	public String getDataType() {
		return RequestTypeImpl.Banner.name();
	}

	@Override
	public List<Information> parseObject(Context context, Arg parsingData,
			String raw) {
		List<Information> resultList = new ArrayList<Information>();
		try {
			JSONObject obj = new JSONObject(raw);
			JSONArray jsonArray = obj.optJSONArray("resulturl");
			if (jsonArray != null) {
				int length = jsonArray.length();
				resultList = new ArrayList<Information>();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						// An element that is not an object gives a null item, and its optString
						// call throws. The catch below then ends the loop, and the items added so
						// far are returned.
						JSONObject item = jsonArray.optJSONObject(i);
						Information resulturl = new Information();
						String imgurl = item.optString("imgurl");
						resulturl.setImageurl(imgurl);
						String linkurl = item.optString("linkurl");
						resulturl.setPath(linkurl);
						resultList.add(resulturl);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
