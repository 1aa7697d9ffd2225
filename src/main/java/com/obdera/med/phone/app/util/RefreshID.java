package com.obdera.med.phone.app.util;

/**
 * List ids used to tell refreshes apart; each value must stay unique among these, and a new id
 * needs a value not already taken.
 */
public class RefreshID {
	/**
	 * 测评页面　刷新列表id
	 * */
	public static final int CWARE_REFRESH_ID = 1101;
	/**
	 * 章节视频　刷新列表id
	 * */
	public static final int VIDEO_CHAPTER_ID = 1102;
	/**
	 * 我的答疑　主题和进展refresh　列表id
	 * */
	public static final int FAQ_TOPIC_REFRESH_ID = 1100;
	/**
	 * 我的答疑　全部　刷新列表id
	 * */
	public static final int FAQ_ALL_REFRESH_ID = 1103;
	/**
	 * 历史视频章节　刷新列表id
	 * */
	public static final int HISTORY_REFRESH_ID = 1104;
	/**
	 * 下载测评　视频章节　刷新列表id
	 * */
	public static final int DOWNLOAD_VIDEO_CHAPTER_ID = 1105;
	/**
	 *频道列表　id
	 * */
	public static final int NEWS_LIST_ID = 1200;
	/**
	 *考试中心　考试列表
	 * */
	public static final int EXAM_CENTER_ID=1108;
	/**
	 *考试中心　试卷
	 * */
	public static final int EXAM_PAPER_ID=1109;

}
