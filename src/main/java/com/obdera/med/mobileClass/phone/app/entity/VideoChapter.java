/*
 * Serializable chapter with an id, a name and a video list that starts empty and is filled through
 * getVideos.
 */
package com.obdera.med.mobileClass.phone.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件的一章及其视频
 */
public class VideoChapter implements Serializable {

	private static final long serialVersionUID = 1L;

	public String chapterId;
	public String chapterName;
	private List<Video> videos = new ArrayList<Video>();

	/**
	 * Returns the list itself, so adding to it changes the chapter; VideoChapterDao fills chapters
	 * this way.
	 */
	public List<Video> getVideos() {
		return videos;
	}
}
