/*
 * Serializable holder for one chapter offered when asking a question: an int list id, a string
 * chapter id and the chapter name shown to the user. The fixed serialVersionUID of 1 keeps stored
 * copies readable while the fields stay unchanged.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;

/**
 * 提问时可选的章节
 */
public class ChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int chapterListID;
	private String chapterID;
	private String chapterName;

	public int getChapterListID() {
		return chapterListID;
	}

	public void setChapterListID(int chapterListID) {
		this.chapterListID = chapterListID;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
}
