/*
 * Overrides BaseDownloader's onConnected and onProgress hooks to fetch one courseware file and
 * report its status through a Handler. Each report is a Message whose what code carries a map that
 * sendMessage tags with cwareID, index and videoId. onProgress throttles progress messages and
 * detects stalls. When the byte count reaches the file size, it either activates a zip or encrypts
 * an mp4 into videofile.dat, then reports 8 on success or 7 on failure. writeFromStream is a
 * separate path that encrypts the response stream straight into videofile.dat.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.frame.cwarepackage.activate.ZipActivateUtil;
import com.obdera.frame.download.BaseDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.FileCrypto;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器
 */
public class FileDownloader extends BaseDownloader {
	/**
	 * 实例状态参数
	 */
	private Map<String, Object> statusParams = null;
	/**
	 * 下载任务的key
	 * */
	private DownloadTaskKey key;
	/**
	 * 课件包中的课件 id
	 * */
	private String packageCwareId;
	/**
	 * 课件id
	 * */
	private String cwareId;
	/**
	 * 视频id
	 * */
	public String videoId;
    /**
     * Receives every status message; hasMessages(5) checks it for a progress message still waiting
     * in its queue.
     */
    private Handler handler;
	/**
	 * 课件的数据库帮助类
	 * */
	private DownloadDbHelper dbHelper;
	/**
	 * 是否下完
	 * */
	private boolean success = false;
	/**
	 * 停止的次数
	 * */
	private int stallCount = 0;
	private int pendingCount = 0;
	/**
	 * The highest downloadSize seen so far, used to detect stalls.
	 */
	private int lastSize = 0;

	public FileDownloader(DownloadTaskKey key, String packageCwareId, String cwareId,
			String videoId, String url, String path, String vfName,
			int downThreads, Handler handler, Context context, String sessionId,
			DownloadDbHelper dbHelper) {
		this.context = context;
		this.key = key;
		this.packageCwareId = packageCwareId;
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.handler = handler;
		this.url = url;
		saveDir = path;
		fileName = vfName;
		threadCount = downThreads;
		this.sessionId = sessionId;
		this.dbHelper = dbHelper;
	}

	/**
	 * Sets only the URL, folder and session; handler, dbHelper and the ids stay null.
	 */
	public FileDownloader(String url, String path, String sessionId) {
		this.url = url;
		saveDir = path;
		this.sessionId = sessionId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public DownloadTaskKey getIndex() {
		return key;
	}

	@Override
	public void onConnected() {
		// Stores the file size on each connect, then sends one progress message unless one is
		// already waiting.
		dbHelper.updateFileSize(cwareId, videoId, fileLength);
		if (handler.hasMessages(5))
			return;
		statusParams = new HashMap<String, Object>();
		statusParams.put("downloadSize", downloadSize);
		statusParams.put("size", getFileSize());
		statusParams.put("percent", percent);
		sendMessage(statusParams, 5);
	}

	@Override
	public void onProgress() throws Exception {
		// The stall count resets whenever new bytes arrive.
		if (downloadSize > lastSize) {
			stallCount = 0;
			lastSize = downloadSize;
		}
		if (!stopped) {
			// A progress message is sent only when the previous one has been handled, so a busy
			// handler drops updates instead of collecting them. Once the file reaches 100 percent,
			// stall counting stops.
			if (!handler.hasMessages(5) && percent < 100) {
				stallCount++;
				statusParams = new HashMap<String, Object>();
				// For example, if downloadSize stays at 1000, the counter passes 50 after that
				// many counted callbacks with no new bytes, and the downloader reports -1 and
				// stops.
				if (lastSize == downloadSize && stallCount > 50) {
					sendMessage(statusParams, -1);
					running = false;
					setStopped(true);
				} else {
					statusParams.put("downloadSize", downloadSize);
					statusParams.put("size", getFileSize());
					statusParams.put("percent", percent);
					sendMessage(statusParams, 5);
				}
			}
		} else {
			running = false;
		}
		// The completion check runs even after the downloader was stopped; cmd 6 is sent before
		// any post-processing.
		if (downloadSize >= getFileSize()) {
			statusParams = new HashMap<String, Object>();
			statusParams.put("downloadSize", downloadSize);
			statusParams.put("size", getFileSize());
			sendMessage(statusParams, 6);
			// 判断是否是zip,如果是zip解压
			if (url.contains(".zip")) {
				Logger.info("CwareFileDownloader", "下载完成，下载的是zip需要解压");
				success = ZipActivateUtil.activate(saveFile.getAbsolutePath(),
						packageCwareId, sessionId);
			} else {
				Logger.info("CwareFileDownloader", "下载完成，下载的是MP4");
				// 加密MP4文件
				File destFile = new File(saveFile.getParent(), "videofile.dat");
				try (InputStream stream = new FileInputStream(saveFile)) {
					// 加密
					if (FileCrypto.encrypt(stream, destFile, sessionId)) {
						// 保存密钥
						DownloadPrefs.getInstance().save(
								cwareId + StringUtil.normalize(videoId), sessionId);
						// 删除mp4文件
						FileUtil.delete(saveFile.getAbsolutePath());
						success = true;
					}
				} catch (Exception e) {
					Logger.info("CwareFileDownloader", "加密解密失败");
					e.printStackTrace();
				}
			}
			// Both outcomes stop the downloader. On 8 the service marks the video finished; on 7
			// the service drops this downloader.
			if (success) {
				Logger.info("CwareFileDownloader", "课件下载成功," + cwareId + ":" + videoId);
				statusParams = new HashMap<String, Object>();
				sendMessage(statusParams, 8);
				running = false;
				setStopped(true);
			} else {
				Logger.info("CwareFileDownloader", "课件下载失败," + cwareId + ":" + videoId);
				statusParams = new HashMap<String, Object>();
				sendMessage(statusParams, 7);
				running = false;
				setStopped(true);
			}
		}

	}

	private void sendMessage(Map<String, Object> objs, int what) {
		// A null map sends nothing; each call builds a new Message.
		if (objs != null) {
			Message msg = new Message();
			msg.what = what;
			objs.put("cwareID", cwareId);
			objs.put("index", key);
			objs.put("videoId", videoId);
			msg.obj = objs;
			handler.sendMessage(msg);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean writeFromStream() throws Exception {
		// Keeps its own result and leaves the success field unchanged. It returns false when
		// connect fails or there is no stream.
		boolean success = false;
		if (connect(url)) {
			File target = new File(saveDir, "videofile.dat");
			try (InputStream is = connection.getInputStream()) {
				if (is != null) {
					success = FileCrypto.encrypt(is, target, sessionId);
				}
			}
		}
		return success;
	}

}
