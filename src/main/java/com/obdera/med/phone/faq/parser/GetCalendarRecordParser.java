/*
 * Reads calendar records: with code "1", each "calendarInfo" entry becomes a DayInfo holding its
 * correctness flag, creation time and user id. Any other code shows the server "msg" as a toast
 * through the stored context and returns an empty list. Parse errors are logged, and the entries
 * collected so far are returned.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.faq.daytest.DayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 随堂练初始化解析类(获取日历信息)
 */
public class GetCalendarRecordParser extends BaseParser<List<DayInfo>> {
	private static final String TAG = "GetCalendarRecordParser";
	@SuppressWarnings("unused")
	private Context context;

	public GetCalendarRecordParser(Context context) {
		this.context = context;
	}

	@Override
	public List<DayInfo> parserJSON(String jsonStr) {
		List<DayInfo> calendarInfo = new ArrayList<DayInfo>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.optString("code");
			if ("1".equals(code)) {
				JSONArray array = json.optJSONArray("calendarInfo");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						DayInfo dayInfo = new DayInfo();
						// A non-object entry makes obj null, so the next call throws and ends the
						// loop with the earlier entries kept.
						JSONObject obj = array.optJSONObject(i);
						dayInfo.setIsRight(obj.optString("isRight"));
						dayInfo.setTime(obj.optString("createTime"));
						dayInfo.setUserID(obj.optString("userID"));
						calendarInfo.add(dayInfo);
					}
				}
			} else {
				MyToast.show(context, json.optString("msg"));
			}
		} catch (Exception e) {
			Logger.i(TAG, "json解析异常");
		}
		return calendarInfo;
	}

}
