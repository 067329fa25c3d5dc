/*
 * Keeps per-user login data in AppPreferences under keys built from the user name: name_pwd for
 * the encrypted password and name_uid for the uid, with the sid read from the uid followed by sid.
 * setValues must come before save, and getUser rebuilds a UserEntity from those keys for offline
 * login.
 */
package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.content.ContentValues;
import android.content.Context;

import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;

/**
 * 本地账号存储：每个用户的 uid 与加密后的密码
 */
public class UserInfoSaver {

	private final AppPreferences prefs = AppPreferences.getInstance();
	private ContentValues values;
	private String userName;

	/**
	 * The context is not used; all storage goes through the AppPreferences singleton.
	 */
	public UserInfoSaver(Context context) {
	}

	public void setValues(ContentValues values, String userName) {
		this.values = values;
		this.userName = userName;
	}

	/** 设为当前用户，并记下该用户的 uid（sid 由 AppPreferences.setSid 保存在 "&lt;uid&gt;sid" 下） */
	public void save() {
		// values must carry uid and sid from the login reply; a missing key gives null here.
		String uid = values.getAsString("uid");
		String sid = values.getAsString("sid");
		PageExtra.setUid(uid);
		PageExtra.setUserName(userName);
		PageExtra.setSid(sid);
		prefs.save(userName + "_uid", uid);
	}

	public String getLastUserName() {
		return prefs.getString("lastusername");
	}

	/** 没有保存过密码的用户返回 null */
	public UserEntity getUser(String name) {
		// The empty check covers both a missing name and a user who never saved a password; uid
		// and sid are not checked.
		String password = prefs.getString(name + "_pwd");
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(password)) {
			return null;
		}
		UserEntity user = new UserEntity(name);
		user.setPassword(password);
		user.setUid(prefs.getString(name + "_uid"));
		// The sid key is built from the uid just read; for example, uid 42 reads the key 42sid.
		user.setSid(prefs.getString(user.getUid() + "sid"));
		return user;
	}
}
