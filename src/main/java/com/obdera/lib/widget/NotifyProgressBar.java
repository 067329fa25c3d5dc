/*
 * Shows progress in a status-bar notification built from a RemoteViews layout. The constructor
 * builds the notification at 0% and fetches the NotificationManager. updateProgress rebuilds the
 * content view and posts it under notifyId, and cancelNotification removes it. getInstance keeps
 * one shared instance, but the public constructor lets callers make others that post under the
 * same id.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdera.R;

/**
 * 通知栏进度条显示<br>
 * 
 */
public class NotifyProgressBar {

	/**
	 * The first getInstance call fixes the context, ticker and icon; the arguments of later calls
	 * are ignored.
	 */
	private static NotifyProgressBar instance = null;
	private Context context;
	private int iconResId = R.drawable.ic_launcher;
	/**
	 * Shared by updateProgress and cancelNotification, so both act on the same notification.
	 */
	private int notifyId = 200;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private String tickerText;

	/**
	 * 构造函数
	 */
	public NotifyProgressBar(Context context, String tickerText, int iconResId) {
		this.context = context;
		this.tickerText = tickerText;
		this.iconResId = iconResId;
		initNotification();
	}

	/**
	 * 单例获取实例
	 */
	public static NotifyProgressBar getInstance(Context context,
			String tickerText, int iconResId) {
		if (instance == null) {
			instance = new NotifyProgressBar(context, tickerText, iconResId);
		}
		return instance;
	}

	/**
	 * 初始化通知
	 */
	private void initNotification() {

		// 创建一个通知对象
		notification = new Notification(iconResId, tickerText,
				System.currentTimeMillis());
		// Starts with the icon, an empty bar out of 100 and the label "0%".
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notifi_layout);
		notification.contentView.setImageViewResource(R.id.notify_imageView,
				iconResId);
		notification.contentView.setProgressBar(R.id.notify_progressBar,
				100, 0, false);
		notification.contentView.setTextViewText(R.id.notify_textView, "0%");

		// 设置通知点击后启动的Activity及传入的数据
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pIntent;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * 刷新通知进度条
	 * 
	 * @param progress 进度百分比
	 * @param msg 显示的消息
	 */
	public void updateProgress(int progress,String msg) {
		try {
			// Rebuilt from the layout on every call, so the icon, bar and both text views are all
			// set again each time.
			notification.contentView = new RemoteViews(context.getPackageName(),
					R.layout.notifi_layout);
			notification.contentView.setImageViewResource(
					R.id.notify_imageView, iconResId);
			// Progress is drawn against a maximum of 100, and the label is progress plus "%", so
			// 45 gives "45%". Values are passed through without clamping.
			notification.contentView.setProgressBar(
					R.id.notify_progressBar, 100, progress, false);
			notification.contentView.setTextViewText(R.id.notify_textView,
					progress + "%");
			notification.contentView.setTextViewText(R.id.msg_textView,
					msg);
			// Posting again under the same id replaces the notification already shown instead of
			// adding another.
			notificationManager.notify(notifyId, notification);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消通知
	 */
	public void cancelNotification() {
		// Removes whatever notification is posted under notifyId.
		notificationManager.cancel(notifyId);
	}

}
