/*
 * Keeps the download queue as static state shared by the service, its queue thread and the
 * receivers: a task list created on first use, the task being downloaded now, and a database
 * helper set from outside. Tasks are matched by cwareId together with their key.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.data.DownloadTask;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理器，提供下载项的管理
 * */
public class DownloadTaskManager {

	// 当前下载项
	private static DownloadTask currentTask;
	// 下载项列表
	private static ArrayList<DownloadTask> taskList;
	/**
	 * 全局的dbHelper
	 * */
	private static DownloadDbHelper dbHelper;

	/**
	 * 获取当前下载项
	 */
	public static DownloadTask getCurrentTask() {
		return currentTask;
	}

	/**
	 * 获取下载项列表
	 */
	public static ArrayList<DownloadTask> getTaskList() {
		// Created on first use, so callers never get null.
		if (taskList == null) {
			taskList = new ArrayList<DownloadTask>();
		}
		return taskList;
	}

	/**
	 * 将下载项设为当前下载项
	 * 
	 * @param task
	 */
	public static void setCurrentTask(DownloadTask task) {
		currentTask = task;
	}

	/**
	 * 把下载项加入到下载列表中
	 * 
	 * @param task
	 */
	public static void addTask(DownloadTask task) {
		// getTaskList creates the list first, so the null check below always passes.
		getTaskList();
		if (taskList != null)
			taskList.add(task);
	}

	/**
	 * 把下载项移出下载列表
	 * 
	 * @param task
	 */
	public static void removeTask(DownloadTask task) {
		// Does nothing if the list was never created.
		if (taskList != null)
			taskList.remove(task);

	}

	/**
	 * 获取指定课件的所有任务项目索引
	 * 
	 * @param indexList
	 * @param cwareID
	 */
	public static void collectIndexes(List<DownloadTaskKey> indexList,
			String cwareID) {
		// Appends the keys of all matching tasks without clearing indexList first.
		if (getTaskList() != null) {
			for (DownloadTask task : getTaskList()) {
				if (task.getCwareId().equals(cwareID)) {
					indexList.add(task.getKey());
				}
			}
		}
	}

	/**
	 * 根据索引移除已加入的下载任务
	 * 
	 * @param cwareID
	 * @param index
	 */
	public static void removeTaskByIndex(String cwareID, DownloadTaskKey index) {
		// Removes only the first match and breaks right after removing it, so the for-each loop
		// never continues over the changed list.
		for (DownloadTask task : getTaskList()) {
			if (task.getCwareId().equals(cwareID)) {
				if (task.getKey().equals(index)) {
					getTaskList().remove(task);
					break;
				}
			}
		}
	}

	/**
	 * 清空所有已加入的下载任务
	 */
	public static void clearTasks() {
		// Empties the same list object, so anyone holding a reference from getTaskList, such as
		// QueueRunnable, sees it empty.
		getTaskList().clear();
	}

	/**
	 * 获取dbHelper
	 * */
	public static DownloadDbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 设置dbHelper
	 * */
	public static void setDbHelper(DownloadDbHelper dbHelper) {
		DownloadTaskManager.dbHelper = dbHelper;
	}

}
