/*
 * Holds the columns of one paper part as strings. partId, paperId, partName, sequence and
 * createTime can be read back; the three server attributes can only be set.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 试卷的一个部分 (大题), qz_paper_part 的一行.
 */
public class PaperPart {
	private String partId;
	private String paperId;
	private String partName;
	/**
	 * Stored as text, so numeric ordering needs parsing: as strings, "10" sorts before "9".
	 */
	private String sequence;
	private String createTime;
	/** 服务器给出的部分属性, 本地不保存 */
	private String randomNum, creator, quesViewType;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}
}
