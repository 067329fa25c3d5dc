/*
 * Runs the courseware download queue as a started service. onCreate registers three receivers,
 * takes the shared db helper from DownloadTaskManager and starts a QueueRunnable thread, which
 * calls startDownload once per queued task and stops the service when the queue is empty.
 * startDownload finds the save folder in the database, builds a FileDownloader for the current
 * task and calls its download method. Status messages from the downloader reach MessageHandler,
 * which updates the notification bar and the database and rebroadcasts them under the
 * downloadUpdate action with a cmd extra. Pausing empties the shared task list, so the queue
 * thread ends after the current task.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.data.DownloadTask;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperPlayer;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.SessionUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课件下载服务
 * 
 * */
public class DownloadService extends Service {

	private CommandReceiver commandReceiver;
	private PauseReceiver pauseReceiver;
	// 网络状态改变
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and every FileDownloader
	 * message is handled there.
	 */
	private MessageHandler messageHandler;
	/**
	 * 下载任务的下载器
	 * */
	List<FileDownloader> downloaders;
	/**
	 * 全局的dbHelper
	 * */
	private DownloadDbHelper dbHelper;
	/**
	 * Read once when the service is created, then passed to each downloader and PaperPlayer.
	 */
	private String sessionId;
	private NotifyProgressBar notifyBar;
	/**
	 * Set for each task in startDownload and shown next to the percentage in the progress
	 * notification.
	 */
	private String cwareName;// 课件名
	/**
	 * Starts at 4 so that the first progress message already writes to the database (4 becomes 5,
	 * which is over 4, then resets to 0); after that, every fifth message writes.
	 */
	private int updateCounter = 4;
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		commandReceiver = new CommandReceiver();
		pauseReceiver = new PauseReceiver();
		messageHandler = new MessageHandler();
		downloaders = new ArrayList<FileDownloader>();
		sessionId = SessionUtil.getSessionId(mContext);
		// The helper must already be set on DownloadTaskManager; otherwise this field stays null.
		dbHelper = DownloadTaskManager.getDbHelper();
		notifyBar = NotifyProgressBar.getInstance(mContext, "下载",
				com.obdera.R.drawable.ic_launcher);
		registerReceivers();
		// startDownload runs on this background thread, while pauseAll can also run on the main
		// thread through the receivers.
		new Thread(new QueueRunnable(this)).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Flags the running downloaders as stopped and empties the queue before the receivers go
		// away.
		pauseAll();
		unregisterReceiver(commandReceiver);
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(connectivityReceiver);
		commandReceiver = null;
		connectivityReceiver = null;
		notifyBar.cancelNotification();
		super.onDestroy();
	}

	/**
	 * The service both sends and receives the downloadUpdate action; CommandReceiver ignores every
	 * cmd except 4, so the service's own broadcasts have no effect on it.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obdera.frame.downloadUpdate");
		registerReceiver(commandReceiver, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter2);
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("pauseFileDownloader");
		registerReceiver(pauseReceiver, filter3);
	}

	/**
	 * Does nothing when no task is current.
	 */
	final void startDownload() {
		DownloadTask curTask = DownloadTaskManager.getCurrentTask();
		if (curTask == null)
			return;
		DownloadTaskKey index = curTask.getKey();
		String url = curTask.getUrl();
		cwareName = curTask.getCwareName();
		// 获取保存的路径
		String path = dbHelper.getPath(curTask.getCwareId(), curTask.getVideoId());
		//如果path中包含videofile.dat则取文件夹路径
		if (path.contains("videofile.dat")) {
			// For example, "/a/b/videofile.dat" becomes "/a/b", the folder the downloader writes
			// into.
			path = path.substring(0, path.lastIndexOf("/"));
		}
		FileUtil.mkdirs(path);
		Logger.info("DownloadService", "开始下载文件时path=" + path);
		// An empty path or URL reports an error (cmd -1) and returns; the queue thread then drops
		// the task.
		if (StringUtil.isEmpty(path) || StringUtil.isEmpty(url)) {
			Logger.info("DownloadService", "下载出错并发送消息，path=" + path
					+ ";downloadUrl=" + url);
			notifyError(curTask.getCwareId(), curTask.getVideoId(), index);
			return;
		}
		boolean startSuc = DownloadPathHelper.checkDownloadAvailable(mContext, path);
		// When DownloadPathHelper rejects the folder, everything is paused, which also empties the
		// queue.
		if (!startSuc) {
			Logger.info("DownloadService", "判断网络和空间不满足条件取消和暂停所有下载");
			pauseAll();
			return;
		}
		FileDownloader fileDownloader = null;
		String fileName = "";
		// For an mp4 URL, a PaperPlayer is also started on the same folder. A zip URL without a
		// scheme gets a fixed host prefix, for example "/x.zip" becomes host + "/x.zip". Any other
		// URL keeps an empty file name.
		if (url.contains(".mp4")) {
			PaperPlayer player = new PaperPlayer(mContext, curTask.getCwareId(),
					curTask.getTag(), curTask.getVideoId(), path, sessionId);
			player.start();
			fileName = "videofile.mp4";
		} else if (url.contains(".zip")) {
			if (!url.contains("://")) {
				url = "http://down.cware.example" + url;
			}
			fileName = "videofile.zip";
		}
		// Requests four download threads.
		fileDownloader = new FileDownloader(index, curTask.getPackageCwareId(),
				curTask.getCwareId(), curTask.getVideoId(), url, path, fileName, 4,
				messageHandler, mContext, sessionId, dbHelper);
		// Listed so that the receivers and pauseAll can flag it as stopped; QueueRunnable removes
		// it after startDownload returns.
		downloaders.add(fileDownloader);
		try {
			fileDownloader.download();
		} catch (Exception e) {
			Logger.info("DownloadService", "fileDownloader.download()执行出现异常");
			e.printStackTrace();
			if (fileDownloader != null) {
				fileDownloader.cancel();
			}
			notifyError(curTask.getCwareId(), curTask.getVideoId(), index);
			return;
		}
	}

	/**
	 * Acts only when the queue is not empty. It flags the downloaders as stopped when a task is
	 * current, empties the queue and broadcasts cmd 0. An empty queue sends no broadcast.
	 */
	final void pauseAll() {
		List<DownloadTask> tasks = DownloadTaskManager.getTaskList();
		if (tasks != null && tasks.size() > 0) {
			if (DownloadTaskManager.getCurrentTask() != null && downloaders != null) {
				for (FileDownloader fileDownloader : downloaders) {
					fileDownloader.setStopped(true);
				}
			}
			DownloadTaskManager.clearTasks();
			Intent intent = new Intent();
			intent.setAction("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}
	}

	/**
	 * 错误
	 * 
	 * */
	private void notifyError(String cwareId, String videoId,
			DownloadTaskKey index) {
		// Stops every downloader that matches both ids, then broadcasts cmd -1 with cwareID and
		// index but no videoId.
		if (downloaders != null) {
			for (FileDownloader fileDownloader : downloaders) {
				if (fileDownloader.getCwareId().equals(cwareId)
						&& fileDownloader.videoId.equals(videoId)) {
					fileDownloader.setStopped(true);
				}
			}
		}
		notifyBar.cancelNotification();
		Intent intent = new Intent();
		intent.setAction("com.obdera.frame.downloadUpdate");
		intent.putExtra("cmd", -1);
		intent.putExtra("cwareID", cwareId);
		intent.putExtra("index", index);
		sendBroadcast(intent);
	}

	class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1 and is ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String cwareID = intent.getStringExtra("cwareID");
				DownloadTaskKey index = (DownloadTaskKey) intent
						.getSerializableExtra("index");
				// 停止下载cwareID相同index相同的课件
				if (downloaders != null) {
					for (FileDownloader fileDownloader : downloaders) {
						if (fileDownloader.getCwareId().equals(cwareID)
								&& fileDownloader.getIndex().equals(index)) {
							// Stops only the first matching downloader that has not finished, then
							// returns; finished downloaders are skipped.
							if (!fileDownloader.isSuccess()) {
								fileDownloader.setStopped(true);
								return;
							}
						}
					}
				}
			}
		}
	}

	class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the pause action pauses everything, whatever its extras.
			pauseAll();
		}
	}

	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> obj = (Map<String, Object>) msg.obj;
			String cwareId = (String) obj.get("cwareID");
			DownloadTaskKey index = (DownloadTaskKey) obj.get("index");
			String videoId = (String) obj.get("videoId");
			switch (msg.what) {
			case -1:
				notifyError(cwareId, videoId, index);
				break;
			case 5:
				int downloadSize = (Integer) obj.get("downloadSize");
				int size = (Integer) obj.get("size");
				int percent = (Integer) obj.get("percent");
				// A size at or above the total counts as complete only when the current task is an
				// mp4. It is then marked finished and cmd 8 is broadcast without storing progress.
				// Zip progress always takes the else branch.
				notifyBar.updateProgress(percent, cwareName);
				// 判断下载完成，有时下载的大小大于文件大小
				if (downloadSize >= size
						&& DownloadTaskManager.getCurrentTask().getUrl().contains(".mp4")) {
					Logger.info("DownloadService", "下载中发现下载文件大小>=文件大小");
					dbHelper.setFinished(cwareId, videoId);
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 8);
					intent.putExtra("cwareID", cwareId);
					intent.putExtra("index", index);
					sendBroadcast(intent);
				} else {
					// Progress is stored in memory on every message but written to the database
					// only every fifth time, through updateCounter.
					DownloadTaskManager.getCurrentTask().setProgress(downloadSize);
					updateCounter++;
					if (updateCounter > 4) {
						dbHelper.updateDownloadSize(cwareId, videoId, downloadSize);
						updateCounter = 0;
					}
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 5);
					intent.putExtra("cwareID", cwareId);
					intent.putExtra("index", index);
					intent.putExtra("downloadSize", downloadSize);
					intent.putExtra("size", size);
					intent.putExtra("percent", percent);
					sendBroadcast(intent);
				}
				break;
			case 6:
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 6);
				intent.putExtra("cwareID", cwareId);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 7:
				// Only the first match is removed, and the loop breaks right after removing it, so
				// the for-each iterator is not advanced after the list changes.
				if (downloaders != null) {
					for (FileDownloader fileDownloader : downloaders) {
						if (fileDownloader.getCwareId().equals(cwareId)
								&& fileDownloader.videoId.equals(videoId)) {
							downloaders.remove(fileDownloader);
							break;
						}
					}
				}
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 7);
				intent.putExtra("cwareID", cwareId);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 8:
				// Marks the video finished in the database and clears the progress notification
				// before rebroadcasting.
				dbHelper.setFinished(cwareId, videoId);
				notifyBar.cancelNotification();
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("cwareID", cwareId);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			}
		}
	}

}
