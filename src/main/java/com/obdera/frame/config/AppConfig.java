/*
 * Lazily created singleton wrapping one Properties object; load merges an asset file into it, and
 * lookups such as cwareapi or courseapi read from it.
 */
package com.obdera.frame.config;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置，读取 assets 中的属性文件
 */
public class AppConfig {

	private static AppConfig instance;
	private final Properties properties = new Properties();

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	public void load(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			properties.load(in);
		} catch (Exception e) {
			Logger.error("AppConfig", "读取配置失败: " + fileName + " " + e);
		}
	}
}
