/*
 * Holds the values ConfigParser reads from one config.xml. Only cwareId, cwid and videoId have
 * getters; the other fields are only set here. Fields whose tag is absent stay null, and playType
 * stays 0.
 */
package com.obdera.frame.cwarepackage.activate;

public class CwareInfo {
	private String cwareId;
	private String cwid;
	private String videoId;
	private String pathUrl;
	private String cwareName;
	private String videoName;
	private String videoUrl;
	private int playType;

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwid() {
		return cwid;
	}

	public void setCwid(String cwid) {
		this.cwid = cwid;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
