/*
 * Reads and writes the download table through a DownloadDbHelper shared by DownloadTaskManager,
 * creating it once with the application context if none exists yet. The state queries count rows
 * whose state is 1. download records a row with its target folder, builds a DownloadTask, queues
 * it in DownloadTaskManager and starts DownloadService.
 */
package com.obdera.med.mobileClass.phone.course.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obdera.frame.cwarepackage.download.DownloadPathHelper;
import com.obdera.frame.cwarepackage.download.DownloadService;
import com.obdera.frame.cwarepackage.download.DownloadTaskManager;
import com.obdera.frame.cwarepackage.download.data.DownloadTask;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.lib.util.StringUtil;

/**
 * 课件的下载状态（读下载表）与加入下载
 */
public class DownloadStateService {

	private final DownloadDbHelper dbHelper;

	public DownloadStateService(Context context) {
		// The helper is held statically, so the application context is used instead of the
		// caller's context.
		if (DownloadTaskManager.getDbHelper() == null) {
			DownloadTaskManager.setDbHelper(new DownloadDbHelper(context.getApplicationContext()));
		}
		dbHelper = DownloadTaskManager.getDbHelper();
	}

	/** 课件有已下载完的视频时为 1，否则 -1 */
	public int getDownloadState(String uid, int subjectId, String cwareId) {
		// uid and subjectId are not part of the query; only cwareId is matched.
		return count("cwareid=? AND state=1", cwareId) > 0 ? 1 : -1;
	}

	/** 视频已下载完时为 1 */
	public int getDownloadState(String cwareId, String videoId) {
		// Returns the raw count, so it is 0 rather than -1 when nothing is finished and can exceed
		// 1 if several rows match.
		return count("cwareid=? AND videoid=? AND state=1", cwareId, videoId);
	}

	/** 下载目录，没有记录时为 "" */
	public String getPath(String cwareId, String videoId) {
		return dbHelper.getPath(cwareId, videoId);
	}

	private int count(String where, String... args) {
		// Values are bound through args and only the fixed where text is concatenated.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM download WHERE " + where, args);
		try {
			// An empty cursor gives 0, and finally closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 把视频加入下载队列并启动下载服务；没有可用的下载目录时返回 null（已提示）
	 *
	 * @param url 视频文件的下载地址
	 * @param paperUrl 讲义目录的地址
	 */
	public DownloadTask download(Context context, String cwareId, String videoId, String name,
			String url, String paperUrl, DownloadTaskKey key) {
		String root = DownloadPathHelper.getAvailableDownloadPath(context);
		// With no download root, no row is written, no task is queued and the service is not
		// started.
		if (root == null) {
			return null;
		}
		// The folder is root, then cwareId, then the normalised video id; for example, root R and
		// course-ware 12 give R/12/ followed by StringUtil.normalize of the video id.
		dbHelper.insert(cwareId, videoId, root + "/" + cwareId + "/" + StringUtil.normalize(videoId));
		DownloadTask task = new DownloadTask();
		task.setKey(key);
		task.setCwareId(cwareId);
		task.setVideoId(videoId);
		task.setUrl(url);
		task.setCwareName(name);
		task.setPackageCwareId(cwareId);
		// The handout url is stored in the task's tag, and cwareId is also used as the package
		// course-ware id.
		task.setTag(paperUrl);
		DownloadTaskManager.addTask(task);
		// The service is started only after the task is queued, so the task is already in
		// DownloadTaskManager when the service starts.
		context.startService(new Intent(context, DownloadService.class));
		return task;
	}
}
