/*
 * Drains the shared download queue on a background thread. It makes the head task current, runs
 * startDownload, removes the task and its downloader, then waits one second. When the queue is
 * empty, it stops the service.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.data.DownloadTask;

import java.util.List;

/**
 * 当前任务
 * */
class QueueRunnable implements Runnable {
	
	final DownloadService service;
	QueueRunnable(DownloadService service){
		this.service=service;
	}
	@Override
	public void run() {
		// 当下载队列有数据时
		List<DownloadTask> taskList = DownloadTaskManager.getTaskList();
		// Checks the size on each pass, so tasks added in the meantime are picked up and a
		// pauseAll clear ends the loop.
		while (taskList.size() > 0) {
			DownloadTask task = taskList.get(0);
			// 开始下载任务
			DownloadTaskManager.setCurrentTask(task);
			service.startDownload();
			// 从队列中移除该任务
			DownloadTaskManager.removeTask(task);
			// 从下载器列表中移除该任务的下载器
			if(service.downloaders!=null){
				try {
					for(FileDownloader fileDownloader:service.downloaders){
						if (fileDownloader.getCwareId().equals(task.getCwareId()) && fileDownloader.videoId.equals(task.getVideoId())) {
							service.downloaders.remove(fileDownloader);
							break;
						}
					}
					//等待一秒再下载下一个视频
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//重复获取下载队列
			taskList = DownloadTaskManager.getTaskList();
		}
		// 当下载队列没有数据时
		service.stopSelf();
	}

}
