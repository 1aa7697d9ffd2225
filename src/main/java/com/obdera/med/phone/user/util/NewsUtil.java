/*
 * Keeps the user's news subject subscriptions as one JSON string in preferences and exposes them
 * as Topic lists. getSubList parses that string, and the query methods filter the result by each
 * topic's checked flag. modifySub reads, toggles and writes the whole list back through
 * createJson, so reader and writer must agree on the keys code, sublectList, subjectName,
 * subjectID and subscribeFlag. Two small helpers also clear the WebView database files and format
 * a date string.
 */
package com.obdera.med.phone.user.util;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NewsUtil {
    /**
     * 表示资讯已经读过
     */
    public static final int HAS_READ_YES = 1;

    /**
     * 表示没有阅读的
     */
    public static final int HAS_READ_NO = 0;

    /**
     * 分页大小
     */
    public static final int PAGING_COUNT = 20;

    /**
     * 获取所有主题列表
     * @param subJson 主题列表的Json
     */
    public static List<Topic> getSubList(String subJson) {
        // An empty list is returned for null or empty input, a code other than 1, or a parse
        // error, so callers never get null.
        List<Topic> list = new ArrayList<Topic>();
        if (StringUtil.isNotNull(subJson)) {
            try {
                JSONObject json = new JSONObject(subJson);
                int code = json.optInt("code");
                if (code == 1) {
                    list = new ArrayList<Topic>();
                    JSONArray subjects = json.getJSONArray("sublectList");
                    for (int i = 0; i < subjects.length(); i++) {
                        JSONObject subJ = subjects.optJSONObject(i);
                        Topic subject = new Topic();
                        subject.setCourseName(subJ.optString("subjectName"));
                        subject.setCourseID(subJ.optString("subjectID"));
                        // A missing subscribeFlag defaults to 2, so only an explicit 0 leaves a
                        // topic unchecked: flag 1 or no flag gives checked, 0 gives unchecked.
                        // optInt also reads the string values "1" and "0" that createJson writes.
                        int flag = subJ.optInt("subscribeFlag", 2);
                        subject.setCheck(flag != 0);
                        list.add(subject);
                    }
                }
            } catch (JSONException e) {
                Logger.e("NewsSubscribe", "parse Error.......");
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 本地保存的主题订阅列表
     */
    public static List<Topic> getSubList() {
        String subscribeString = Preference.getInstance_2().readNewsSubScribe();
        Logger.i("local subscribeString",subscribeString);
        List<Topic> localList = getSubList(subscribeString);
        return localList;
    }

    /**
     * 是否有订阅
     */
    public static boolean hasSubNews() {
        // Reads and parses the stored JSON again on every call; nothing is cached.
        List<Topic> list = getSubSubject();
        return list.size() > 0;
    }

    /**
     * 查询所有订阅（选中）的主题
     */
    public static List<Topic> getSubSubject() {
        List<Topic> list = getSubList();
        List<Topic> select = new ArrayList<Topic>();
        for (Topic subject : list) {
            if (subject.isCheck()) {
                select.add(subject);
            }
        }
        return select;
    }

    /**
     * 根据主题ID获取主题对象并修改勾选状态
     */
    public static void modifySub(String subjectID) {
        List<Topic> list = getSubList();
        for (Topic subject : list) {
            // Every topic with a matching ID is toggled, so duplicate IDs all flip. An unknown ID
            // changes nothing, but the stored string is still rewritten.
            if (subjectID.equals(subject.getCourseID())) {
                subject.setCheck(!subject.isCheck());
            }
        }
        String subJson = createJson(list);
        Preference.getInstance_2().writeNewsSubScribe(subJson);
    }

    /**
     * 创建主题订阅Json
     * @param list           主题列表
     */
    public static String createJson(List<Topic> list) {
        // On a JSONException the empty string is returned, which getSubList later reads as an
        // empty list.
        String json = "";
        JSONStringer js = new JSONStringer();
        try {
            // code is written as the string "1", and getSubList's optInt still reads it as 1.
            js.object().key("code").value("1").key("sublectList").array();
            for (Topic subject : list) {
                js.object().key("subjectName").value(subject.getCourseName())
                        .key("subjectID").value(subject.getCourseID())
                        .key("subscribeFlag")
                        .value(subject.isCheck() ? "1" : "0").endObject();
            }
            js.endArray().endObject();
            json = js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("NewsUtils", "create Json Err--->," + e.getMessage());
        }
        return json;
    }

    /**
     * 得到所有被选中的subjectID
     */
    public static String getSubScribeSubjets() {
        StringBuilder back = new StringBuilder();
        List<Topic> list = getSubList();
        for (Topic subject : list) {
            if (subject.isCheck()) {
                back.append(subject.getCourseID() + ",");
            }
        }
        String result = back.toString();
        // Each ID is followed by a comma, so the last comma is cut off: checked IDs 3 and 7 give
        // "3,7," and then "3,7". With nothing checked the result is "".
        if (result.length() > 1)
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * 是不是没有订阅任何科目
     */
    public static boolean isNoSubCribe() {
        // Returns true only when at least one topic is stored and none is checked. An empty or
        // unreadable store gives false, while hasSubNews simply reports whether any topic is
        // checked.
        boolean result = true;
        List<Topic> list = getSubList();
        if (list.size() == 0)
            result = false;
        for (Topic subject : list) {
            if (subject.isCheck()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 删除webview缓存数据
     */
    public static void deleteCache(Context context){
        // deleteDatabase returns false rather than throwing when a database does not exist, so
        // repeated calls do no harm.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    public static String formartDate(String formart){
        String result ="";
        try {
            // Any failure while parsing or formatting is swallowed and gives "".
            result = DateUtil.getCreateAt(DateUtil.toDate(formart));
        }catch (Exception e){

        }
        return result;
    }
}
