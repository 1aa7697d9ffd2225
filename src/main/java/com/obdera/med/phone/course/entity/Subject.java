/*
 * Serializable record for one subject: name, id, board and topic ids, display order, download flag
 * and expiry data. Its accessors only store and return values, and the id accessors are named
 * getSId and setSId.
 */
package com.obdera.med.phone.course.entity;

import java.io.Serializable;

/**
 * 科目实体类
 */

public class Subject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;// 科目名称
    private String sid;// 科目id
    /**
     * An int flag that is 0 until set; the class gives no meaning to any value.
     */
    private int downloadOpen; // 是否可下载
    private String boardid;
    /**
     * Kept as a String, so sorting by it as text would put "10" before "9".
     */
    private String dispOrder;
    /***
     * 科目有限止天数
     */
    private int expire;
    private String topicid;
    /**
     * 科目有限期结束时间
     */
    private String enddate;

    public Subject() {

    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(String dispOrder) {
        this.dispOrder = dispOrder;
    }

    public String getBoardid() {
        return boardid;
    }

    public void setBoardid(String boardid) {
        this.boardid = boardid;
    }

    public String getSId() {
        return sid;
    }

    public void setSId(String id) {
        sid = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDownloadOpen(int downloadOpen) {
        this.downloadOpen = downloadOpen;
    }

    public int getDownloadOpen() {
        return downloadOpen;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    /**
     * A day count as an int that is 0 until set, while enddate is a String that is never parsed
     * here, so this class does not keep the two consistent.
     */
    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

}
