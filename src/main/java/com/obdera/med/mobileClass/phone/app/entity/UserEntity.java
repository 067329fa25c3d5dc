/*
 * One saved account. Only the name is set at construction; password, uid and sid stay null until
 * set.
 */
package com.obdera.med.mobileClass.phone.app.entity;

/**
 * 本地保存的账号
 */
public class UserEntity {

	private String userName;
	private String password;
	private String uid;
	private String sid;

	public UserEntity(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
