/*
 * Handles a click on the speed button of the single-view player. It first rules out each reason a
 * speed change can't happen, showing a toast for each one, and only then moves the playback rate
 * one step along a cycle. The checks run in a fixed order: an unsupported CPU, an addon download
 * in progress, a missing player library (which starts a download), the plain VideoPlayer, or a
 * pending addon reload each end the click before any rate changes. The current level is held in
 * the controller's speedLevel field and is also saved to AppPreferences, so each step writes both.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.obdera.frame.app.ServiceUtil;
import com.obdera.frame.player.addon.AddonDownloadService;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

/**
 * 倍速(单画面)
 */
class SpeedClickListener2 implements View.OnClickListener {

	final SinglePlayerController controller;

	SpeedClickListener2(SinglePlayerController controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		// While the player reports it isn't playable, the click is ignored entirely and no toast
		// is shown.
		if (controller.player.isPlayable()) {
			// 是否支持变速
			if (!CPUUtils.isVitamioSupport()) {
				MyToast.showToast(controller.getApplicationContext(),
						R.string.player_device_not_support_speed);
				// 正在下载变速插件
			} else if (controller.downloadingAddon) {
				MyToast.showToast(controller.getApplicationContext(), "正在下载……");
				// AddonDownloadService正在下载变速插件
			} else if (ServiceUtil.isRunning(
					"AddonDownloadService",
					controller.context)) {
				MyToast.showToast(controller.getApplicationContext(), "正在下载……");
				// 下载variation插件
			} else if (controller.isSpeedSupported() && !Vitamio.hasLibPlayer(controller.context)) {
				if (NetUtil.isNetworkAvailable(controller.context)) {
					// Set before the service starts so that a second click hits the
					// downloadingAddon branch instead of launching another download; nothing in
					// this class clears it again.
					controller.downloadingAddon = true;
					Intent intent = new Intent(controller.context,
							AddonDownloadService.class);
					intent.putExtra("vitamioLibARMPath",
							Vitamio.getLibARMPath(controller.context));
					controller.startService(intent);
					MyToast.showToast(controller.getApplicationContext(),
							R.string.player_download_speed_addon);
				} else {
					MyToast.showToast(controller.getApplicationContext(),
							R.string.global_no_internet);
				}
				// 系统播放器且变速开关关闭时不能变速
			} else if (controller.player.getClass().equals(VideoPlayer.class)
					&& !AppPreferences.getInstance().isSpeedEnabled()) {
				MyToast.showToast(controller.getApplicationContext(),
						R.string.player_download_speed_off);
				// 系统播放器不支持变速
			} else if (controller.player.getClass().equals(VideoPlayer.class)) {
				MyToast.showToast(controller.getApplicationContext(),
						R.string.player_not_support_speed);
			} else if (controller.addonNeedsReload) {
				MyToast.showToast(controller.getApplicationContext(), "变速插件需要重新加载才能使用");
			} else if (controller.isSpeedSupported()) {
				Button button = (Button) controller.speedButton;
				// Levels map as 1 to 1.0X, 2 to 1.2X, 3 to 1.5X and 4 to 1.8X. For example, at
				// level 2 a click saves 3, calls setSpeed(1.5f) and labels the button 1.5X. A
				// level outside 1 to 4 changes nothing.
				if (controller.speedLevel == 1) {
					AppPreferences.getInstance().setSpeedLevel(2);
					controller.speedLevel = 2;
					controller.player.setSpeed(1.2f);
					button.setText("1.2X");
				} else if (controller.speedLevel == 2) {
					AppPreferences.getInstance().setSpeedLevel(3);
					controller.speedLevel = 3;
					controller.player.setSpeed(1.5f);
					button.setText("1.5X");
				} else if (controller.speedLevel == 3) {
					// 判断使用的变速方式
					if (!CPUUtils.checkFeature()) {
						AppPreferences.getInstance().setSpeedLevel(1);
						controller.speedLevel = 1;
						controller.player.setSpeed(1.0f);
						button.setText("1.0X");
					} else {
						AppPreferences.getInstance().setSpeedLevel(4);
						controller.speedLevel = 4;
						controller.player.setSpeed(1.8f);
						button.setText("1.8X");
					}
				} else if (controller.speedLevel == 4) {
					AppPreferences.getInstance().setSpeedLevel(1);
					controller.speedLevel = 1;
					controller.player.setSpeed(1.0f);
					button.setText("1.0X");
				}
			} else {
				// 设备本身不支持变速
				MyToast.showToast(controller.getApplicationContext(),
						R.string.player_device_not_support_speed);
			}
		}

	}

}
