/*
 * Plain holder that pairs a year string with the courseware items grouped under it; both fields
 * stay null until their setters run.
 */
package com.obdera.med.phone.app.entity;

import com.obdera.med.phone.course.entity.Cware;

import java.util.List;

/**
 * 同一年份的课件分组
 */
public class CwareList {
	private String year;
	private List<Cware> cwares;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<Cware> getCwares() {
		return cwares;
	}

	public void setCwares(List<Cware> cwares) {
		this.cwares = cwares;
	}
}
