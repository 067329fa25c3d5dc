/*
 * Singleton over PrefsBase.preferences for app settings. Getters give a per-key default when a key
 * is unset, and the setters commit at once, either through commit or through the inherited save.
 * AppPreferences shares its keys with other readers of the same store, such as SessionUtil and
 * DownloadPrefs.
 */
package com.obdera.med.mobileClass.phone.app.data;

import com.obdera.frame.base.PrefsBase;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;

/**
 * 应用的偏好设置，与其他偏好类共用 PrefsBase 的存储
 */
public class AppPreferences extends PrefsBase {

	protected static AppPreferences instance;

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	public String getString(String key) {
		// A missing key reads as "".
		return preferences.getString(key, "");
	}

	public int getInt(String key) {
		// A missing key reads as 0, which is the default for downloadtype, keybit and playtype.
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		// commit writes synchronously and returns only after the value is stored.
		preferences.edit().putInt(key, value).commit();
	}

	private void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** 会话 id 保存在 "&lt;uid&gt;sid" 下，启动时按此键恢复 */
	public void setSid(String sid) {
		// The key is PageExtra's current uid followed by "sid", so uid "42" stores under "42sid".
		// The uid has to be set before this call.
		save(PageExtra.getUid() + "sid", sid);
	}

	/** 课件解密 key，由下载与激活以 PrefsBase.save 写入 */
	public String getCwareKey(String key) {
		return getString(key);
	}

	public boolean isWifiOnlyPlay() {
		// Wi-Fi-only play defaults to off; speed and push below default to on.
		return preferences.getBoolean("wifionlyplay", false);
	}

	public void setWifiOnlyPlay(boolean enabled) {
		setBoolean("wifionlyplay", enabled);
	}

	public boolean isSpeedEnabled() {
		return preferences.getBoolean("speedenabled", true);
	}

	public void setSpeedEnabled(boolean enabled) {
		setBoolean("speedenabled", enabled);
	}

	/** 与 DownloadPrefs.isDownloadCheck 同一键 */
	public void setDownloadCheck(boolean enabled) {
		setBoolean("downloadcheck", enabled);
	}

	public String getToggleThreeValue() {
		// These toggles are stored as strings and read as "0" when unset.
		return preferences.getString("togglethree", "0");
	}

	public void setToggleThreeValue(String value) {
		save("togglethree", value);
	}

	public String getToggleFourValue() {
		return preferences.getString("togglefour", "0");
	}

	public void setToggleFourValue(String value) {
		save("togglefour", value);
	}

	public int getSpeedLevel() {
		// Speed level and font size read as 1 when unset.
		return preferences.getInt("speedlevel", 1);
	}

	public void setSpeedLevel(int level) {
		setInt("speedlevel", level);
	}

	public int getFontSize() {
		return preferences.getInt("fontsize", 1);
	}

	public void setFontSize(int size) {
		setInt("fontsize", size);
	}

	public int getDownloadType() {
		return getInt("downloadtype");
	}

	public void setDownloadType(int type) {
		setInt("downloadtype", type);
	}

	public int getKeyBit() {
		return getInt("keybit");
	}

	public void setKeyBit(int bit) {
		setInt("keybit", bit);
	}

	public int getPlayType() {
		return getInt("playtype");
	}

	public void setPlayType(int type) {
		setInt("playtype", type);
	}

	public boolean isPushEnabled() {
		return preferences.getBoolean("pushenabled", true);
	}

	public void setPushEnabled(boolean enabled) {
		setBoolean("pushenabled", enabled);
	}
}
