/*
 * Plain holder for one handout node's id and its start and end second; the setters add no checks,
 * so an end of 0 passes through unchanged.
 */
package com.obdera.classroom.cdelplayer.paper;

/**
 * 讲义的一个节点(div id)在视频中的起止时间(秒); 结束为0表示到视频结束.
 */
public class TimePoint {
	private String id;
	private int start;
	private int end;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
