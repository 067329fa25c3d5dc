/*
 * Shows an update prompt as an activity with no title bar. Its title is the app's label plus a
 * fixed suffix, and the message extra is rendered as HTML. Cancel only closes the activity.
 * Download passes the title and the URI extra to UpdateDownAppService, which performs the download
 * and install, and then closes the activity.
 */
package com.obdera.frame.jpush.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.app.AppUtils;

/**
 * 弹出框,弹出是否更新对话框
 * 
 */
public class DownLoadDailog extends Activity {

	/** 资源路径 */
	private String url;
	/** 对话框标题 */
	private String title;
	/** 安装文件名称 */
	private static String apkFileName = System.currentTimeMillis() + "_.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dailog_layout);
		initViews();
	}

	private void initViews() {
		Intent intent = this.getIntent();
		// The URL is read here but used only when download is pressed.
		url = intent.getStringExtra("NOTIFICATION_URI");
		String msg = intent.getStringExtra("NOTIFICATION_MESSAGE");
		TextView titleTv = (TextView) findViewById(R.id.activity_dailog_title);
		TextView msgTV = (TextView) findViewById(R.id.activity_dailog_msg);
		String appName = AppUtils.getPackageInfo(this)
				.applicationInfo.loadLabel(getPackageManager()).toString();
		title = appName + " 升级提醒";
		titleTv.setText(title);
		// Html.fromHtml lets the pushed message carry simple markup such as line breaks and bold
		// text.
		msgTV.setText(Html.fromHtml(msg.trim()));
		findViewById(R.id.activity_dailog_cancel).setOnClickListener(
				new ButtonClickListener());
		findViewById(R.id.activity_dailog_download).setOnClickListener(
				new ButtonClickListener());
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// 取消按钮
			if (id == R.id.activity_dailog_cancel) {
				finish();
				// 下载按钮
			} else if (id == R.id.activity_dailog_download) {
				startDownloadService();
				finish();
			}
		}
	}

	/** 开始下载服务 */
	private void startDownloadService() {
		// The service reads these values under the keys "title" and "url" in onStart.
		Intent downLoadService = new Intent(getApplicationContext(),
				UpdateDownAppService.class);
		downLoadService.putExtra("title", title);
		downLoadService.putExtra("url", url);
		startService(downLoadService);
	}

}
