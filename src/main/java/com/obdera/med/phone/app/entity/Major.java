/*
 * Mutable holder for a major: its id, name, sort value and the list of topics under it. Every
 * field starts null or zero until a setter fills it.
 */
package com.obdera.med.phone.app.entity;

import java.util.List;

/**
 * 专业(考试类别), 下挂若干科目
 */
public class Major {
	private String id;
	private String name;
	private int seqence;// 排序
	private List<Topic> topics;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSeqence() {
		return seqence;
	}

	public void setSeqence(int seqence) {
		this.seqence = seqence;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
}
