/*
 * Holds one static default SharedPreferences shared by every instance; init fills it only once
 * from the application singleton, so BaseApplication.onCreate must already have run.
 */
package com.obdera.frame.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdera.frame.activity.BaseApplication;

/**
 * 所有偏好设置共用的存储
 */
public class PrefsBase {

	public static SharedPreferences preferences;

	public PrefsBase() {
		init();
	}

	public static void init() {
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(BaseApplication.getInstance());
		}
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
