/*
 * Mutable course record with the same fields and accessors as Cware except cwareClassID, plus two
 * int counters and a download title. It does not implement Serializable, unlike Cware, so it
 * cannot go where Java serialization of the object is required. Every accessor only stores or
 * returns a value.
 */
package com.obdera.med.phone.course.entity;

public class CwareDownload {
    private String sid; // 科目id
    private String cwid;
    private String cwareid; // 课程id
    /**
     * Both counts start at 0. The class keeps no relation between them, so any ratio or comparison
     * is left to callers.
     */
    private int totalNum;
    private int downloadNum;
    private String downloadTitle;
    private String teacherName; // 老师姓名
    private String cwTitle; // 课程名称
    private String yearName; // 课程年份
    private String className;// 班级名称
    /**
     * Defaults to "0", and boardid below defaults to "", so their getters return non-null values
     * before any setter runs.
     */
    private String moblieOpen = "0";
    private String cwareName; // 课程文件名
    private String cwareUrl; // 课程文件地址
    private String updateTime; // 修改时间
    private String boardid = ""; // boardid
    private String siteCourseid; // sitecourseid
    private String cwareImg;// 课程封面图片

    public CwareDownload() {

    }

    public int getTotalNum() {
        return totalNum;
    }

    /**
     * No range check; any int, including a negative one, is stored as given.
     */
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getDownloadTitle() {
        return downloadTitle;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public String getBoardid() {
        return boardid;
    }

    public void setBoardid(String boardid) {
        this.boardid = boardid;
    }

    public String getSiteCourseid() {
        return siteCourseid;
    }

    public void setSiteCourseid(String siteCourseid) {
        this.siteCourseid = siteCourseid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCwTitle() {
        return cwTitle;
    }

    public void setCwTitle(String cwTitle) {
        this.cwTitle = cwTitle;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setCwareName(String name) {
        cwareName = name;
    }

    public String getCwareName() {
        return cwareName;
    }

    public void setCwareUrl(String cwareUrl) {
        this.cwareUrl = cwareUrl;
    }

    public String getCwareUrl() {
        return cwareUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Writes the same field that getMobileOpen reads, despite the differing spellings.
     */
    public void setMoblieOpen(String moblieOpen) {
        this.moblieOpen = moblieOpen;
    }

    public String getMobileOpen() {
        return moblieOpen;
    }

    public void setSID(String subjectID) {
        sid = subjectID;
    }

    public String getSID() {
        return sid;
    }

    /**
     * 设置资源ID
     */
    public void setCwID(String cwId) {
        cwid = cwId;
    }

    public String getCwID() {
        return cwid;
    }

    /**
     * cwid and cwareid are distinct fields set through setCwID and setCwareID, so a mixed-up call
     * stores the id in the wrong one.
     */
    public void setCwareID(String cwareId) {
        cwareid = cwareId;
    }

    public String getCwareID() {
        return cwareid;
    }

    public String getCwareImg() {
        return cwareImg;
    }

    public void setCwareImg(String cwareImg) {
        this.cwareImg = cwareImg;
    }

}
