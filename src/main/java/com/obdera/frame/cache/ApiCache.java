/*
 * Keeps, for each API address, the time it was last refreshed, in a private SharedPreferences
 * store keyed by an MD5-based name of the address. init must run first; until then updateTime does
 * nothing and isCacheValid returns false unless freshness is 0.
 */
package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.StringUtil;

import java.util.Date;

/**
 * 接口缓存数据
 */
public class ApiCache {
	protected static SharedPreferences preferences;

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		preferences = context.getSharedPreferences("ApiCache",
				Context.MODE_PRIVATE);
	}

	public static void clear() {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear().commit();
		}
	}

	/**
	 * 更新缓存时间戳
	 * 
	 * @param api
	 *            接口地址
	 */
	public static void updateTime(String api) {
		if (preferences == null || !StringUtil.isNotEmpty(api))
			return;
		SharedPreferences.Editor editor = preferences.edit();
		String datetime = DateUtil.format(new Date());
		editor.putString(encodeKey(api), datetime);
		editor.commit();
		Logger.info("ApiCache", "更新接口缓存至当前时间,api=%s", api);
	}

	/**
	 * 生成接口地址对应的缓存键
	 */
	private static String encodeKey(String api) {
		return new Md5FileNameGenerator().generate(api);
	}

	/**
	 * 判断接口是否缓存中，且缓存时间和新鲜度。新鲜度为0时视为有效。
	 * 
	 * @param freshness
	 *            新鲜度
	 * @param api
	 *            接口地址
	 */
	public static boolean isCacheValid(int freshness, String api) {
		if (freshness == 0)
			return true;
		if (preferences == null || !StringUtil.isNotEmpty(api))
			return false;
		// Reads the stored formatted time, which is empty if updateTime never ran for this
		// address, and asks DateUtil for the minutes since it.
		int value = DateUtil.minutesSince(preferences.getString(
				encodeKey(api), ""));
		if (value == -1)
			return true;
		if (value == 0)
			return false;
		// True once at least freshness minutes have passed: with freshness 10, a stamp 12 minutes
		// old gives true and one 5 minutes old gives false.
		if (value >= freshness)
			return true;
		return false;
	}
}
