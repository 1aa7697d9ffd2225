package com.obdera.med.phone.faq.entity;

/**
 * 提问时所选的章节、页码和题号(由提问界面填写, 其赋值方法随该界面加入)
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
}
