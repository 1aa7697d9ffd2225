/*
 * Immutable key of a download task made of a courseware id and a video id; equals and hashCode
 * both cover both ids and accept nulls, so it works as a list or map key.
 */
package com.obdera.download.down;

import java.io.Serializable;

/**
 * 下载任务索引：课件ID(cwareID) + 视频ID(videoID)
 */
public class DownloadIndex implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cwareID;// 课件ID
	private String videoID;// 视频ID

	public DownloadIndex(String cwareID, String videoID) {
		this.cwareID = cwareID;
		this.videoID = videoID;
	}

	public String getCwareID() {
		return cwareID;
	}

	public String getVideoID() {
		return videoID;
	}

	// 队列查找(contains/remove)靠两个ID相等
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadIndex)) {
			return false;
		}
		DownloadIndex other = (DownloadIndex) o;
		return same(cwareID, other.cwareID) && same(videoID, other.videoID);
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination, consistent with equals: equal id pairs give equal
		// hashes, and two null ids hash to 0.
		int h = cwareID == null ? 0 : cwareID.hashCode();
		return 31 * h + (videoID == null ? 0 : videoID.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
