package com.obdera.frame.player.addon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
		final String path = intent == null ? null : intent.getStringExtra("vitamioLibARMPath");
		new Thread(() -> {
			boolean success = path != null && download(path);
			sendBroadcast(new Intent(ACTION_DONE).putExtra("success", success));
			stopSelf();
		}).start();
		return START_NOT_STICKY;
	}

	/** The library lands in a temporary file first, so the folder holds it only when complete. */
	private boolean download(String path) {
		String url = AppConfig.getInstance().getProperties().getProperty("ADDON_URL");
		File temp = null;
		try {
			temp = File.createTempFile("addon", null, getCacheDir());
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(5000);
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			File dir = new File(path);
			dir.mkdirs();
			return temp.renameTo(new File(dir, url.substring(url.lastIndexOf('/') + 1)));
		} catch (Exception e) {
			Logger.error(TAG, "变速插件下载失败: " + url + " " + e);
			if (temp != null) {
				temp.delete();
			}
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
