/*
 * Carries the chapter, page and question numbers typed in for a question, all as strings; any
 * field never set stays null, so readers must allow for missing parts.
 */
package com.obdera.med.phone.faq.entity;

/**
 * 提问时所选的章节、页码和题号(由提问界面填写)
 */
public class ChapterInput {
	private String chapterNum;
	private String pageNum;
	private String questionNum;

	public String getChapterNum() {
		return chapterNum;
	}

	public String getPageNum() {
		return pageNum;
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public void setChapterNum(String chapterNum) {
		this.chapterNum = chapterNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}
}
