/*
 * Serializable data holder for one exam news article, so the whole object can travel as an Intent
 * extra and every field is carried with it.
 */
package com.obdera.med.phone.user.entity;

import java.io.Serializable;

/**
 * 考试资讯, 表News的一行; 作为extra "NEWS"传给详情页.
 */
public class News implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies be read back while the field layout stays
	 * compatible. Changing the value makes existing serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String url;
	private String createTime;
	private String updateTime;
	private String content;
	private String subjectName;
	/**
	 * An int flag that defaults to 0 on a new object until setHasRead is called.
	 */
	private int hasRead;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}
}
