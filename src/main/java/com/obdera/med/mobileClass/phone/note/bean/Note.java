/*
 * Plain data holder for one video's note. The user, courseware and video ids identify the note and
 * content carries its text; NoteRequest reads the ids when sending and sets only content when
 * parsing a reply.
 */
package com.obdera.med.mobileClass.phone.note.bean;

/**
 * 一个视频的笔记
 */
public class Note {

	private String uid;
	private String cwareId;
	private String videoId;
	private String content;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
