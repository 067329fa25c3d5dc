/*
 * Typed accessors over the inherited preferences store for download settings: the chosen
 * directory, the Wi-Fi-only check and media options, each with a default when unset.
 */
package com.obdera.frame.cwarepackage.download.data;

import android.content.SharedPreferences;

import com.obdera.frame.base.PrefsBase;

/**
 * 下载相关的偏好设置
 */
public class DownloadPrefs extends PrefsBase {

    protected static DownloadPrefs instance;

    public static DownloadPrefs getInstance() {
        if (instance == null) {
            instance = new DownloadPrefs();
        }
        return instance;
    }

    /**
     * Same key name as the AppConfig property, but the stored value replaces the whole path
     * DownloadPathHelper builds.
     */
    public String getDownloadPath(String defaultDir) {
        return preferences.getString("downloadpath", defaultDir);
    }

    public void setDownloadPath(String defaultDir) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("downloadpath", defaultDir);
        editor.commit();
    }

    /**
     * Defaults to true, so downloads need Wi-Fi until the user turns this off.
     */
    public boolean isDownloadCheck() {
        return preferences.getBoolean("downloadcheck", true);
    }

    public String getDownloadVideoType(String defaultType) {
        return preferences.getString("download_video_type", defaultType);
    }

    public int getDownloadMediaCheck() {
        return preferences.getInt("downloadmediacheck", 0);
    }

}
