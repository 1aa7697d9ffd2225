/*
 * Keeps a local log of study actions in user_study_action and builds the JSON upload payload from
 * it. Incoming records pass through refreshRecord: selectRecordInJYOfUser looks for a row with the
 * same user_id and jyID, UpdataRecord adds the stored duration to the new one and rewrites that
 * row, and otherwise insertRecord adds a new row. selectAllRecordOfUser groups up to 30 rows by
 * cwareID into a kcjyStr array. deleteRecordOfUser later takes that same string and removes the
 * uploaded rows by their studyTime.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.classroom.cdelplayer.paper.StudyBehavior;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyBehaviorAnalysisService {
    /**
     * 查询某个用户所有最近的学习记录的json形式data数据
     * 
     * @param uid
     */
    public static String selectAllRecordOfUser(String uid, String deviceID) {
        // Stays the result for an empty uid, an empty table, or any exception raised while
        // building the JSON.
        String resultData = "";
        if (StringUtil.isEmpty(uid)) {
            return resultData;
        }
        JSONObject paperJSON = new JSONObject();// data节点
        // kcjyStr 拼装节点
        JSONObject item = null;// 课程节点
        JSONArray studyKcjyTime = null;//  知识点节点
        JSONObject time = null;
        String thisCwareID = "";
        String from = "1";
        // 拼装第一个参数
        String devcID = StringUtil.isNotNull(deviceID) ? (from + deviceID + "000000000")
                .substring(0, 10) : (from + "000000000");
        Cursor recordCur = null;
        try {
            // Sorting by cwareID keeps each courseware's rows adjacent, which the grouping loop
            // needs. Within a group, studyTime DESC puts the newest row first, so the last* fields
            // come from it. The limit caps rows, not groups.
            recordCur = DatabaseUtil.getInstance().rawQuery(
                    "select cwareID,studyTime,videoPlayposition,duration,videoID,jyID,user_id" +
                            " from user_study_action where user_id = ? " +
                            "order by cwareID, studyTime DESC limit 0,30", new String[]{uid});
            if (recordCur.getCount() > 0) {

                JSONArray arrtimes = new JSONArray();
                while (recordCur.moveToNext()) {
                    String cwareID = recordCur.getString(0);
                    // Rows that StringUtil.isNotNull rejects for cwareID neither start nor join a
                    // group.
                    if (StringUtil.isNotNull(cwareID)) {
                        if (!cwareID.equals(thisCwareID)) {
                            // A change of cwareID closes the previous group by adding its item to
                            // arrtimes; the final group is added after the loop.
                            if (item != null) {
                                arrtimes.put(item);
                            }
                            thisCwareID = cwareID;
                            item = new JSONObject();
                            studyKcjyTime = new JSONArray();
                            time = new JSONObject();
                            item.put("deviceID", devcID);
                            item.put("cwareID", thisCwareID);
                            item.put("lastVideoID", recordCur.getString(4));
                            item.put("laststudyTime", recordCur.getString(1));
                            item.put("lastPlayPosition", recordCur.getString(2));
                            // The array is attached before it is filled; later puts still show in
                            // item because the JSON object holds the same array reference.
                            item.put("studyKcjyTime", studyKcjyTime);
                            studyKcjyTime.put(time);
                            time.put("jyID", recordCur.getString(5));
                            time.put("videoID", recordCur.getString(4));
                            time.put("studyTime", recordCur.getString(1));
                            time.put("videoPlayposition", recordCur.getString(2));
                            // thisStudyTime is whole minutes plus one: 59 seconds gives 1, 60
                            // gives 2, 125 gives 3. A null or non-numeric duration makes parseInt
                            // throw, and the catch then leaves the whole result as the initial
                            // value.
                            int durationTime = Integer.parseInt(recordCur.getString(3));
                            //+1因为不满一分钟需要+1
                            time.put("thisStudyTime", (durationTime / 60 + 1) + "");
                        } else {
                            if (studyKcjyTime != null) {
                                time = new JSONObject();
                                studyKcjyTime.put(time);
                                time.put("jyID", recordCur.getString(5));
                                time.put("videoID", recordCur.getString(4));
                                time.put("studyTime", recordCur.getString(1));
                                time.put("videoPlayposition", recordCur.getString(2));
                                int durationTime = Integer.parseInt(recordCur.getString(3));
                                //+1因为不满一分钟需要+1
                                time.put("thisStudyTime", (durationTime / 60 + 1) + "");
                            }
                        }
                    }
                }
                if (item != null) {
                    arrtimes.put(item);
                }
                // The payload has the shape {"kcjyStr":[{deviceID, cwareID, lastVideoID,
                // laststudyTime, lastPlayPosition, studyKcjyTime:[{jyID, videoID, studyTime,
                // videoPlayposition, thisStudyTime}]}]}, which is the form deleteRecordOfUser
                // parses.
                paperJSON.put("kcjyStr", arrtimes);
                resultData = paperJSON.toString();
                recordCur.close();
                return resultData;
            }
            recordCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor also when an exception leaves the loop early.
            if (recordCur != null) {
                recordCur.close();
            }
        }
        return resultData;

    }

    /**
     * 插入记录
     * 
     * @param actionRecord
     */
    public static void insertRecord(StudyBehavior actionRecord) {

        if (actionRecord == null) {
            return;
        }

        try {
            String sql = "insert into user_study_action (cwareID,"
                    + "studyTime,videoPlayposition,duration,videoID,jyID,user_id) values (?,?,?,?,?,?,?)";
            // Values follow the column list: position goes to videoPlayposition, divID to jyID and
            // uid to user_id. Duration is appended to "" so it is stored as text.
            String[] obj = new String[] { actionRecord.cwareID, actionRecord.studyTime,
                    actionRecord.position, actionRecord.duration + "", actionRecord.videoID,
                    actionRecord.divID, actionRecord.uid };
            DatabaseUtil.getInstance().execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量插入记录到数据库
     * 
     * @param actionRecords
     */
    public static void insertBatchRecord(Hashtable<String, StudyBehavior> actionRecords) {

        if (actionRecords == null) {
            return;
        }

        Iterator<String> it = actionRecords.keySet().iterator();
        while (it.hasNext()) {
            // Each value goes through refreshRecord in Hashtable key order, which is unspecified;
            // the keys are used only to fetch the values.
            refreshRecord(actionRecords.get(it.next()));
        }
    }

    /**
     * 1. 查询记录，根据 uid和jyID来判断is exists
     * 
     * @param actionRecord
     * @return not null 有记录，null 无记录
     */
    public static StudyBehavior selectRecordInJYOfUser(StudyBehavior actionRecord) {

        StudyBehavior rc = null;

        if (actionRecord == null) {
            return rc;
        }
        try {
            // Only duration is read from the table; the returned record copies every other field
            // from actionRecord, so it carries the stored duration with the incoming values. With
            // several matching rows, only the first row's duration is used.
            Cursor recordCur = DatabaseUtil.getInstance()
                    .rawQuery(
                            "select duration from user_study_action where user_id = ? and jyID = ?",
                            new String[] { actionRecord.uid, actionRecord.divID });

            if (recordCur.getCount() > 0) {

                if (recordCur.moveToFirst()) {
                    rc = new StudyBehavior();

                    rc.cwareID = actionRecord.cwareID;
                    rc.duration = recordCur.getString(0);
                    rc.divID = actionRecord.divID;
                    rc.studyTime = actionRecord.studyTime;
                    rc.uid = actionRecord.uid;
                    rc.videoID = actionRecord.videoID;
                    rc.position = actionRecord.position;
                }
            }
            recordCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * 2. update记录
     * 
     * @param localRecord
     * @param webRecord
     */
    public static void UpdataRecord(StudyBehavior localRecord, StudyBehavior webRecord) {

        String table = "user_study_action";
        String whereClause = "user_id = ? and jyID = ?";
        // webRecord must not be null; localRecord supplies only its duration.
        String[] whereArgs = new String[] { webRecord.uid, webRecord.divID };

        ContentValues values = new ContentValues();
        values.put("cwareID", webRecord.cwareID);
        int duration = 0;
        // The two durations are parsed and summed: a stored "120" plus an incoming "30" writes
        // "150". If either fails to parse, duration stays 0 and "0" is written.
        try {
            duration = Integer.parseInt(webRecord.duration)
                    + Integer.parseInt(localRecord.duration);
        } catch (Exception e) {
            Logger.e("UserActionService", "NumberFormatException");
        }
        values.put("duration", duration + "");
        values.put("jyID", webRecord.divID);
        values.put("studyTime", webRecord.studyTime);
        values.put("user_id", webRecord.uid);
        values.put("videoID", webRecord.videoID);
        values.put("videoPlayposition", webRecord.position);
        // update returns the number of rows changed. When none matched, insertRecord adds
        // webRecord with its own duration, not the sum.
        int rawAffected = DatabaseUtil.getInstance().update(table, values, whereClause, whereArgs);

        // 更新未成功
        if (rawAffected <= 0) {
            insertRecord(webRecord);
        }

    }

    /**
     * 3. 有记录则更新，无记录则插入
     * 
     * @param actionRecord
     */
    public static void refreshRecord(StudyBehavior actionRecord) {

        if (actionRecord == null) {
            return;
        }

        // 更新本地数据
        StudyBehavior localRecord = selectRecordInJYOfUser(actionRecord);

        if (localRecord != null) {
            UpdataRecord(localRecord, actionRecord);
        } else {
            insertRecord(actionRecord);
        }
    }

    /**
     * 删除该用户已上传的学习记录
     * 
     * @param uid
     * @param uploaded 上传的记录(selectAllRecordOfUser的结果)
     */
    public static void deleteRecordOfUser(String uid, String uploaded) {
        // A null or empty uid does nothing. Only the uploaded rows go, by their studyTime; rows
        // stored while the upload was under way stay for the next upload.
        if (StringUtil.isNotNull(uid)) {
            try {
                String sql = "delete from user_study_action where user_id = ? and studyTime = ?";
                // An empty or non-JSON uploaded string throws here and nothing is deleted. Each
                // studyTime runs its own delete; if an exception stops the loop, the deletes
                // already run remain.
                JSONArray items = new JSONObject(uploaded).getJSONArray("kcjyStr");
                for (int i = 0; i < items.length(); i++) {
                    JSONArray times = items.getJSONObject(i).getJSONArray("studyKcjyTime");
                    for (int j = 0; j < times.length(); j++) {
                        Object[] obj = { uid, times.getJSONObject(j).optString("studyTime") };
                        DatabaseUtil.getInstance().execSQL(sql, obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
