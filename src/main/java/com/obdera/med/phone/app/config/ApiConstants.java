/*
 * Holds relative server endpoint paths, each starting with a slash, for course papers, time lists,
 * course details, cware keys, and fetching, inserting and deleting view-node notes.
 */
package com.obdera.med.phone.app.config;

/**
 * desc：接口地址常量
 */
public class ApiConstants {

	public static final String COURSE_PAPER_INTERFACE = "/wangxiao/api/getKcjy.ashx";
	public static final String COURSE_TIMELIST_INTERFACE = "/wangxiao/api/getTime.ashx";

	public static final String COURSE_MYVIDEO_INTERFACE = "/Course/getCourseDetail";
	public static final String COURSE_IMPORT_KEY_INTEFACE = "/Course/getCwareKey";

    /**
     * A second course-paper endpoint under /Netwangxiao, separate from COURSE_PAPER_INTERFACE.
     */
    public static final String COURSE_NEW_PAPER_INTEFACE = "/Netwangxiao/api/GetKcjy.aspx";

    public static final String COURSE_NOTE_INTERFACE = "/Course/getViewNodeContent";
    public static final String COURSE_NOTE_UPLOAD_INTERFACE = "/Course/InsertViewNodeContent";
    public static final String COURSE_NOTE_DELETE_INTERFACE = "/course/DeleteViewNodeContent";
}
