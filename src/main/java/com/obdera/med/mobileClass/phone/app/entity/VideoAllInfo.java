/*
 * Carries the update-time string that VideoResponseParser found for a key.
 */
package com.obdera.med.mobileClass.phone.app.entity;

/**
 * 章节缓存的更新时间
 */
public class VideoAllInfo {

	private String updateTime;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
