/*
 * Holds one courseware video's identifiers, its plain and zipped audio, video and HD video
 * addresses, its size and its media type, on top of the download fields inherited from BaseFile.
 * DownloadService reads the media type to choose the download address and writes fileSize from
 * each progress message. It is Serializable, so it can travel in intents or be stored.
 */
package com.obdera.classroom.cwarepackage;

import com.obdera.download.down.BaseFile;

import java.io.Serializable;

/**
 * 课件视频：播放和下载地址及下载状态
 */
public class BaseVideo extends BaseFile implements Serializable {
	/**
	 * Kept fixed so stored instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String videoID;
	private String videoName;
	private String cwareID;
	/**
	 * Three plain addresses here and three zipped ones below, each split into audio, video and HD
	 * video.
	 */
	private String audioUrl;
	private String videoUrl;
	private String videoHDUrl;
	private String zipAudioUrl;
	private String zipVideoUrl;
	private String zipVideoHDUrl;
	/**
	 * Total size in the units the downloader reports; overwritten on every progress message by
	 * DownloadService.
	 */
	private int fileSize;
	/**
	 * 0 视频, 1 音频
	 */
	private int mediaType;
	/**
	 * Read through isHD and written through setHD.
	 */
	private boolean isHD;
	// 正在下载项的进度，0 时调用方按大小计算
	private int percent;

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoHDUrl() {
		return videoHDUrl;
	}

	public void setVideoHDUrl(String videoHDUrl) {
		this.videoHDUrl = videoHDUrl;
	}

	public String getZipAudioUrl() {
		return zipAudioUrl;
	}

	public void setZipAudioUrl(String zipAudioUrl) {
		this.zipAudioUrl = zipAudioUrl;
	}

	public String getZipVideoUrl() {
		return zipVideoUrl;
	}

	public void setZipVideoUrl(String zipVideoUrl) {
		this.zipVideoUrl = zipVideoUrl;
	}

	public String getZipVideoHDUrl() {
		return zipVideoHDUrl;
	}

	public void setZipVideoHDUrl(String zipVideoHDUrl) {
		this.zipVideoHDUrl = zipVideoHDUrl;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isHD() {
		return isHD;
	}

	public void setHD(boolean isHD) {
		this.isHD = isHD;
	}

	public int getPercent() {
		return percent;
	}
}
