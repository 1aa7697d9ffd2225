/*
 * Reads the weekly question count and the weekly and total study times from a reply into a
 * StudyInfo. Each time value is parsed as an integer, divided by 60 and rounded to two decimals. A
 * time that fails to parse becomes "0", while any other failure leaves the StudyInfo with its
 * default fields.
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
 * 解析本周做题数及用户学习时间总数
 */
public class UserStudyParser implements JsonParserHandler<StudyInfo> {

    @Override
    public String getDataType() {
        return RequestTypeImpl.User_Study_State.name();
    }

    @Override
    public StudyInfo parseObject(Context context, Arg arg, String holder) {
        // Always returned, including when the reply is invalid or code is not "1".
        StudyInfo info = new StudyInfo();
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        try {
            JSONObject jobj = new JSONObject(holder);
            if(jobj.has("code")){
               String code = jobj.getString("code");
               if("1".equals(code)){
                   // 本周做题数
                   info.weekOfSubjectExam = jobj.optString("userWeekQuesCount", "");

                   // 本周学习时间
                   try {
                       String weektotalTime = jobj.optString("userStudyTimeLastWeek", "0").trim();
                       // The * 100.0 and / 100.0 cancel, so this is the value divided by 60. For
                       // example, "90" gives 1.5, formatted "1.50" and stored as "1.5", while
                       // "100" gives 1.666… and is stored as "1.67".
                       double time = Integer.valueOf(weektotalTime).intValue() * 100.0 / 60.0 / 100.0;
                       time = Double.parseDouble(df.format(time));
                       info.weekOfSubjectTime = time + "";
                   } catch (Exception e) {
                       info.weekOfSubjectTime = "0";
                       e.printStackTrace();
                   }
                   
                   // 用户总的学习时间
                   try {
                       // Unlike the weekly value this string is not trimmed, so surrounding spaces
                       // make Integer.valueOf throw and the total becomes "0"; a decimal such as
                       // "12.5" fails the same way.
                       String useTotalTime = jobj.optString("userTotalStudyTime", "0");
                       double totalTime = Integer.valueOf(useTotalTime).intValue() * 100.0 / 60.0 / 100.0;
                       totalTime = Double.parseDouble(df.format(totalTime));
                       info.userTotalTime = totalTime + "";
                   } catch (Exception e) {
                       info.userTotalTime = "0";
                       e.printStackTrace();
                   }
               }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

}
