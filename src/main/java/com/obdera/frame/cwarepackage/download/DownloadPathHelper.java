/*
 * Decides whether and where downloads may be saved by combining connectivity, the Wi-Fi-only
 * preference in DownloadPrefs and storage checks. getAvailableDownloadPath runs the whole chain:
 * network, Wi-Fi rule, SD card, then getAvailableDownloadPathOnSdcard, which starts from
 * getDownloadPath and falls back to other directories. checkDownloadAvailable and
 * checkNetworkDownloadAvailable repeat only parts of that chain.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StorageUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Properties;

/**
 * 判断是否有可用的下载路径
 */
public class DownloadPathHelper {
	private static final String LOG_TAG = DownloadPathHelper.class.getName();

	/**
	 * Returns a download directory or null, and each rejection shows one toast. Example: on mobile
	 * data with the downloadcheck preference at its default of true, the Wi-Fi branch fails and
	 * the please-use-Wi-Fi toast appears.
	 */
	public static String getAvailableDownloadPath(Context context) {
		String availableDownloadPath = null;

		boolean isNetAvailable = NetUtil.isNetworkAvailable(context);
		if (!isNetAvailable) {
			MyToast.showToast(context, R.string.no_internet);
			Logger.info(LOG_TAG, "checkAvalilableDownloadPath中网络不可用");
			return availableDownloadPath;
		}
		boolean isWifi = NetUtil.isWifi(context);
		boolean isWifiNeedCheck = DownloadPrefs.getInstance()
				.isDownloadCheck();
		if (isWifi || !isWifiNeedCheck) {
			boolean isExternalStorageMounted = StorageUtil.hasSdCard();

			if (isExternalStorageMounted) {
				String appAvalilableDownloadPath = getAvailableDownloadPathOnSdcard(context);

				// Null or empty means no candidate directory qualified, which is reported as lack
				// of space.
				if (!StringUtil.isEmpty(appAvalilableDownloadPath)) {
					availableDownloadPath = appAvalilableDownloadPath;
				} else {
					MyToast.showToast(context, R.string.download_no_space);
					Logger.info(LOG_TAG,
							"checkAvalilableDownloadPath中空间不足downloadPath="
									+ appAvalilableDownloadPath);
				}
			} else {
				MyToast.showToast(context, R.string.global_please_insert_sdcard);
				Logger.info(LOG_TAG, "checkAvalilableDownloadPath中sd卡未挂载");
			}
		} else {
			MyToast.showToast(context, R.string.global_please_use_wifi);
			Logger.info(LOG_TAG, "checkAvalilableDownloadPath中网络设置不对");
		}
		return availableDownloadPath;
	}

	/**
	 * 得到设置的下载路径
	 */
	public static String getDownloadPath() {
		String video = "";
		Properties p = AppConfig.getInstance().getProperties();
		boolean isExternalStorageMounted = StorageUtil.hasSdCard();
		// Without an SD card the built default stays empty, so only a stored preference can supply
		// a path.
		if (isExternalStorageMounted) {
			String downloadDir = p.getProperty("downloadpath");
			String pathAndroid = Environment.getExternalStorageDirectory()
					.getPath();
			video = pathAndroid + File.separator + downloadDir;
		}
		// A stored downloadpath preference wins over the path built from external storage and the
		// downloadpath property.
		video = DownloadPrefs.getInstance().getDownloadPath(video);
		FileUtil.mkdirs(video);
		return video;
	}

	/**
	 * Tries three directories in order: the configured path if it has space, then the downloadpath
	 * property under StorageUtil's SD card root, then the app's Android/data/<package>/files
	 * folder; returns null when none qualifies.
	 */
	public static String getAvailableDownloadPathOnSdcard(Context context) {
		String appAvalilableDownloadPath = null;

		String downloadPath = getDownloadPath();
		boolean canUsePreviousPath = StorageUtil.hasAvailableSpace(downloadPath);

		if (!canUsePreviousPath) {
			Logger.info(LOG_TAG, "getAvalilableDownloadPath中设置的路径下没有可用空间");

			String sdcard0 = StorageUtil.getSdCardPath();

			if (StringUtil.isNotEmpty(sdcard0)) {
				Properties p = AppConfig.getInstance().getProperties();
				String downloadDir = p.getProperty("downloadpath");

				String sdcard0Usable = sdcard0 + File.separator + downloadDir;
				FileUtil.mkdirs(sdcard0Usable);

				// Fallback directories are accepted as soon as they exist after mkdirs; free space
				// is checked only for the first choice.
				boolean isSdcard0UsableExistNotCreate = new File(sdcard0Usable)
						.exists();

				if (isSdcard0UsableExistNotCreate) {
					appAvalilableDownloadPath = sdcard0Usable;
				}

				// 回退到应用私有的 files 目录
				if (appAvalilableDownloadPath == null) {
					// Reached only when the property path could not be created; a context is
					// needed for the package name.
					if (DeviceUtil.supportsAppFilesDir()) {
						if (context != null) {
							String sdcard0Expand = sdcard0 + File.separator
									+ "Android/data/"
									+ context.getPackageName() + "/files";
							FileUtil.mkdirs(sdcard0Expand);
							boolean isSdcard0ExpandExistNotCreate = new File(
									sdcard0Expand).exists();

							if (isSdcard0ExpandExistNotCreate) {
								appAvalilableDownloadPath = sdcard0Expand;
							}

						}
					}
				}
			}
		} else {
			appAvalilableDownloadPath = downloadPath;
		}
		return appAvalilableDownloadPath;
	}

	/**
	 * 判断单独的下载路径是否可用
	 */
	public static boolean checkDownloadAvailable(Context context,
			String downloadPath) {
		// Silent variant for a given path: same network and Wi-Fi rules, then a free-space check,
		// with logging but no toasts.
		boolean isDownloadAvailable = false;
		boolean isNetAvalilable = NetUtil.isNetworkAvailable(context);
		if (!isNetAvalilable) {
			Logger.info(LOG_TAG, "checkAvalilableDownload中网络不可用");
			return isDownloadAvailable;
		}
		boolean isNetSettingCorrect = NetUtil.isWifi(context);

		boolean alwaysAllowDownloadViaCellular = !DownloadPrefs.getInstance()
				.isDownloadCheck();
		if (isNetSettingCorrect || alwaysAllowDownloadViaCellular) {
			isDownloadAvailable = StorageUtil.hasAvailableSpace(downloadPath);
		} else {
			Logger.info(LOG_TAG, "checkAvalilableDownload中网络设置不对");
		}
		return isDownloadAvailable;
	}

	/**
	 * 判断是否允许以当前网络保存
	 */
	public static boolean checkNetworkDownloadAvailable(Context context) {
		// Result flag; isNetAvailable below holds the connectivity state. Toasts match
		// getAvailableDownloadPath, with no storage checks.
		boolean isNetAvalilable = false;

		boolean isNetAvailable = NetUtil.isNetworkAvailable(context);
		if (!isNetAvailable) {
			MyToast.showToast(context, R.string.no_internet);
			Logger.info(LOG_TAG, "checkAvalilableDownloadByNetwork中网络不可用");
			return isNetAvalilable;
		}
		boolean isWifi = NetUtil.isWifi(context);
		boolean isWifiNeedCheck = DownloadPrefs.getInstance()
				.isDownloadCheck();
		if (isWifi || !isWifiNeedCheck) {
			isNetAvalilable = true;
		} else {
			MyToast.showToast(context, R.string.global_please_use_wifi);
			Logger.info(LOG_TAG, "checkAvalilableDownloadByNetwork中网络设置不对");
		}

		return isNetAvalilable;
	}

}
