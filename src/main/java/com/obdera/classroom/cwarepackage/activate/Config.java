/*
 * Mutable holder filled while reading config.xml; two separate identifiers, cwId and cwareId, are
 * kept side by side. Only the ids have getters here; name, addresses and type are only set.
 */
package com.obdera.classroom.cwarepackage.activate;

/**
 * 课件包中config.xml的内容: CwareID(cwId), cwid(cwareId), 课件名, 课件地址, 视频ID, 视频名, 播放类型, 视频地址.
 */
public class Config {
	private String cwId;
	private String cwareId;
	private String cwareName;
	private String cwareUrl;
	private String videoId;
	private String videoName;
	/**
	 * Play type as read from the file; no range is enforced.
	 */
	private int type;
	private String videoUrl;

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
