package com.obdera.frame.cwarepackage.download.data;

import java.io.Serializable;

/**
 * 下载任务
 */
public class DownloadTask implements Serializable {
	private String url;
	// 任务的标识
	private DownloadTaskKey key;

	// 存在本地的路径
	private String savePath;

	// 文件名称
	private String fileName;

	private String md5;

	private String tag;

	private String name;

	private int progress = 0;

	private int status;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DownloadTaskKey getKey() {
		return key;
	}

	public void setKey(DownloadTaskKey key) {
		this.key = key;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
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

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
