/*
 * Replaces the locally stored majors and their subjects with those in a server reply, and returns
 * the majors that have at least one subject. Deletion and insertion run in one database
 * transaction. Each subject entry writes a topic, a major-topic link, a course and a topic-subject
 * link through four services. When the reply yields no usable major, the Query_Major handler
 * supplies the stored list instead.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.MajorService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.service.TopicService;
import com.obdera.med.phone.app.service.TopicSubjectService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析所有的专业
 */
public class MajorParser implements JsonParserHandler<List<Major>> {

    @Override
    public String getDataType() {
        return RequestTypeImpl.Major.name();
    }

    @Override
    public List<Major> parseObject(Context context, Arg arg, String holder) {
        // Stays null when the reply has no coursesMsg key, which sends the method to the
        // stored-data fallback.
        List<Major> datas = null;
        // The transaction is marked successful only when the whole reply is parsed. On an exception
        // the deletions and partial inserts are rolled back and the stored majors are read below.
        DatabaseUtil.getInstance().beginTransaction();
        try {
            JSONObject json = new JSONObject(holder);
            if (json.has("coursesMsg")) {
                datas = new ArrayList<Major>();
                JSONObject item = null;
                JSONArray jsonArray = json.optJSONArray("coursesMsg");
                int len = jsonArray.length();
                // An empty coursesMsg array leaves all stored majors and topics untouched; only a
                // non-empty one clears them first.
                if (len > 0) {
                    MajorService.deleteAllMajor();
                    TopicService.deleteAllTopic();// 删除全部专业和二级分类
                    for (int i = 0; i < len; i++) {
                        item = jsonArray.optJSONObject(i);
                        if (item != null) {
                            Major major = new Major();
                            ArrayList<Topic> topics = new ArrayList<Topic>();
                            // Every non-null major is inserted, but it reaches the returned list
                            // only if at least one of its subjects has a courseID.
                            major.setId(item.optString("courseEduID").trim());
                            major.setName(item.optString("courseEduName"));
                            // 序列
                            major.setSeqence(i);
                            MajorService.insertMajor(major);
                            if(item.has("subjectList")){
                                JSONArray sjta = item.optJSONArray("subjectList");
                                int size = sjta.length();
                                if(size > 0){
                                    // deleteMajorTopic runs only when the reply lists subjects for
                                    // this major; with an empty or absent subjectList this call is
                                    // skipped.
                                    MajorService.deleteMajorTopic(major.getId());
                                    for(int j = 0;j< size;j++){
                                        // item is reused for the subject. A null subject entry
                                        // throws on the next line and ends the whole parse through
                                        // the outer catch, which keeps the stored data.
                                        item = sjta.optJSONObject(j);
                                        // Entries without a courseID are skipped, but j still
                                        // advances, so seqence keeps the entry's position in the
                                        // reply, e.g. 0 and 2 when the middle entry is skipped.
                                        if (!TextUtils.isEmpty(item.optString("courseID"))) {
                                            Topic topic = new Topic();
                                            topic.setTid(item.optString("eduSubjectID").trim());
                                            topic.setTname(item.optString("eduSubjectName"));
                                            topic.setCourseName(item.optString("mobileTitle"));
                                            topic.setCourseID(item.optString("courseID").trim());
                                            topic.setBoardID(item.optString("boardID"));
                                            topic.setSeqence(j);
                                            // Clears any rows already stored for this courseID and
                                            // tid before the new topic, links and course are
                                            // inserted.
                                            SubjectService.deleteSubject(topic.getCourseID());
                                            TopicSubjectService.deleteTopicSubject(topic.getTid()); 
                                            MajorService.insertTopic(topic);
                                            MajorService.insertMajor_Topic(topic.getTid(), major.getId());
                                            SubjectService.insertCourse(topic.getCourseID(), topic.getCourseName());
                                            TopicSubjectService.insertTopicSubject(topic.getTid(), topic.getCourseID());
                                            topics.add(topic);
                                        }
                                    }
                                    if (topics != null && !topics.isEmpty()) {
                                        major.setTopics(topics);
                                        datas.add(major);
                                    }
                                }
                            }
                        }
                        
                    }
                }
            }
            // Also reached when coursesMsg is missing or empty, in which case the transaction
            // commits without changes.
            DatabaseUtil.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Discards majors collected before the failure, so the caller gets the stored list
            // instead of a partial one.
            datas = null;
        }
        // Ends the transaction on both paths before the fallback reads the database, so the query
        // sees either the committed or the previous rows.
        DatabaseUtil.getInstance().endTransaction();
        
        if(datas == null || datas.isEmpty()){
            try {
                // Looks up the handler whose data type is Query_Major, which is MajorQuery; it
                // ignores holder and reads MajorService.getMajors(), and if it also fails, null is
                // returned.
                datas = (List<Major>) RawParserFactory.getInstance().getParserByDataType(QueryType.Query_Major.name())
                        .parseObject(context, arg, holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

}
