/*
 * Serializable record of one download: courseware and video identifiers, the source url, a
 * DownloadTaskKey for identity, and the current progress and status. Progress starts at 0; status
 * and progress can only be set here, with no getters.
 */
package com.obdera.frame.cwarepackage.download.data;

import java.io.Serializable;

/**
 * 下载任务
 */
public class DownloadTask implements Serializable {
	// 课件名
	private String cwareName;
	// 任务的标识
	private DownloadTaskKey key;

	// 下载地址
	private String url;

	// 课件包中的课件 id
	private String packageCwareId;

	private String videoId;

	private String tag;

	private String cwareId;

	private int progress = 0;

	/**
	 * No initializer, so status is 0 until setStatus is called.
	 */
	private int status;

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	/**
	 * The task's identity comes from this key, whose equals compares category, position, name and
	 * path.
	 */
	public DownloadTaskKey getKey() {
		return key;
	}

	public void setKey(DownloadTaskKey key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageCwareId() {
		return packageCwareId;
	}

	public void setPackageCwareId(String packageCwareId) {
		this.packageCwareId = packageCwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
