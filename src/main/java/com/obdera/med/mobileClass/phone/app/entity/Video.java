/*
 * Serializable value for one video of a chapter, filled by VideoChapterDao from the video table.
 * The public fields and the getters give the same values.
 */
package com.obdera.med.mobileClass.phone.app.entity;

import java.io.Serializable;

/**
 * 章节中的一个视频
 */
public class Video implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String freeFlag;
	public String videoUrl;
	public String pointVideoUrl;
	public String audioUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** "0" 表示不可试听 */
	public String getFreeFlag() {
		return freeFlag;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getPointVideoUrl() {
		return pointVideoUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}
}
