/*
 * Mutable holder for one course-ware video being played. It carries the ids, the local download
 * folder or online url, the media type, the play flags and the download state, with plain getters
 * over public fields. path starts empty, and playMode and playType start at 1.
 */
package com.obdera.med.mobileClass.phone.course.entity;

import com.obdera.med.mobileClass.phone.app.entity.Video;

/**
 * 播放中的一个课件视频
 */
public class CourseWare {

	/** 本地密钥的键（课件 id 之后的部分） */
	public String id;
	public String cwareId;
	public String videoId;
	public String chapterId;
	/** 下载目录；在线播放时为 "" */
	public String path = "";
	/** 在线播放地址 */
	public String playPath;
	/** 0 视频，其他为音频 */
	public int mediaType;
	/** 1 有下载时播放本地文件 */
	public int playMode = 1;
	/** 1 在线播放，播放后删除解密的临时文件 */
	public int playType = 1;
	/** 1 已下载 */
	public int downloadState;
	public Video video;

	public String getId() {
		return id;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getPath() {
		return path;
	}

	public String getPlayPath() {
		return playPath;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getPlayMode() {
		return playMode;
	}

	public int getPlayType() {
		return playType;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public Video getVideo() {
		return video;
	}
}
