/*
 * A note record holding courseware, video and node ids, a title, a body and the owning user id,
 * all as text. The no-argument constructor leaves every field null for setter-based filling. The
 * six-argument constructor fills them all in one call.
 */
package com.obdera.med.phone.course.entity;

/**
 * 听课笔记, 挂在课件视频的一个讲义节点(nodeID)上
 */
public class Note {
	private String cwareID;
	private String videoID;
	private String nodeID;
	private String title;
	private String content;
	private String userid;

	public Note() {
	}

	/**
	 * The argument order is cwareID, videoID, nodeID, title, content, userid. All are String, so a
	 * swapped pair compiles without error.
	 */
	public Note(String cwareID, String videoID, String nodeID, String title,
			String content, String userid) {
		this.cwareID = cwareID;
		this.videoID = videoID;
		this.nodeID = nodeID;
		this.title = title;
		this.content = content;
		this.userid = userid;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
