/*
 * Builds a StudyInfo from a course state response. Fields are filled only when code is "1";
 * otherwise the new object is returned with its defaults.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.StudyInfo;
import com.obdera.med.phone.app.model.RequestTypeImpl;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 获取课程状态信息的parser
 * 
 */

public class CourseStateParser implements JsonParserHandler<StudyInfo> {
	@Override
	public String getDataType() {
		return RequestTypeImpl.Course_State.name();
	}

	@Override
	public StudyInfo parseObject(Context context, Arg parsingData,
			String raw) {
		StudyInfo studyInfo = new StudyInfo();
		try {
			JSONObject obj = new JSONObject(raw);
			if (obj.has("code")) {
				String code = obj.getString("code");
				if ("1".equals(code)) {
					// A missing progress comes back as -1, and missing day and weekly question
					// counts come back as empty strings.
					int studyProgress = obj.optInt("studyProgress", -1);// 学习进度
					studyInfo.studyProgress = studyProgress;

					studyInfo.dayOfSubjectEnd = obj.optString(
							"leftDaysOfSubjectExam", "");
					studyInfo.weekOfSubjectExam = obj.optString(
							"userWeekQuesCount", "");
					String userWeekStudyTime = obj.optString(
							"userStudyTimeLastWeek", "0").trim();

					// 积分
					int score = obj.optInt("score", 0);
					studyInfo.score = String.valueOf(score);

					// 周学习时长除以60，保留两位小数
					int times = Integer.valueOf(userWeekStudyTime);
					// Converts minutes to hours. For example, 90 gives 9000/60/100 = 1.5, which is
					// formatted as "1.50" and parsed back, so the stored string is "1.5". 100
					// gives 1.666…, which becomes "1.67".
					double hours = times * 100d / 60 / 100;
					DecimalFormat df = new DecimalFormat("0.00");
					double weekOfSubjectTimes = Double
							.parseDouble(df.format(hours));
					studyInfo.weekOfSubjectTime = weekOfSubjectTimes + "";
				}
			}
		} catch (Exception e) {
			// A non-integer study time makes Integer.valueOf throw and lands here. The time field
			// stays unset while the fields filled earlier keep their values.
			e.printStackTrace();
		}
		return studyInfo;
	}
}
