/*
 * Runs the download on a new thread, since onStartCommand is called on the main thread, then
 * broadcasts the result and stops itself.
 */
package com.obdera.frame.player.addon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载变速插件：从 ADDON_URL 取得插件库，存入 extra "vitamioLibARMPath" 所给的目录，
 * 结束后发出 ACTION_DONE 广播（extra "success"）并停止自己
 */
public class AddonDownloadService extends Service {

	public static final String ACTION_DONE = "com.obdera.frame.addonDownloaded";
	private static final String TAG = "AddonDownloadService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String path = intent.getStringExtra("vitamioLibARMPath");
		new Thread(() -> {
			boolean success = download(path);
			sendBroadcast(new Intent(ACTION_DONE).putExtra("success", success));
			stopSelf();
		}).start();
		// The system does not restart the service if its process is killed, so an interrupted
		// download is not retried.
		return START_NOT_STICKY;
	}

	private boolean download(String path) {
		String url = AppConfig.getInstance().getProperties().getProperty("ADDON_URL");
		try {
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(5000);
			byte[] addon = IoUtil.readBytes(con.getInputStream());
			File dir = new File(path);
			dir.mkdirs();
			// The file name is the text after the URL's last slash, e.g. a URL ending in
			// /lib/addon.so saves addon.so.
			try (OutputStream out = new FileOutputStream(new File(dir, url.substring(url.lastIndexOf('/') + 1)))) {
				out.write(addon);
			}
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "变速插件下载失败: " + url + " " + e);
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
