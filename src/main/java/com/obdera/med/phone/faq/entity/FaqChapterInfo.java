/*
 * Serializable holder that pairs a code string with a list of FaqInfo entries and a list of
 * ChapterInfo entries; the setters store the given list references and the getters hand back those
 * same references, so callers share one list.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 二级科目动态值实体类
 * 
 */
public class FaqChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private List<FaqInfo> faqInfoList;

	public List<FaqInfo> getFaqInfoList() {
		return faqInfoList;
	}

	public void setFaqInfoList(List<FaqInfo> faqInfoList) {
		this.faqInfoList = faqInfoList;
	}

	private List<ChapterInfo> chapterInfolist;

	public List<ChapterInfo> getChapterInfolist() {
		return chapterInfolist;
	}

	public void setChapterInfolist(List<ChapterInfo> chapterInfolist) {
		this.chapterInfolist = chapterInfolist;
	}

}
