/*
 * Handles the playback-speed button. On a device that supports speed change but lacks the Vitamio
 * player library, a click starts the add-on download service instead, guarded by wifi and network
 * checks and an atomic flag. When the player's class is exactly VideoPlayer, a click only shows
 * why speed change is unavailable. Otherwise each click moves one step through 1.0X, 1.2X, 1.5X
 * and 1.8X back to 1.0X, saving the level in preferences.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.frame.player.addon.AddonDownloadService;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

class SpeedClickListener implements View.OnClickListener {
	final PlayController controller;

	SpeedClickListener(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (controller.isSpeedSupported && !Vitamio.hasLibPlayer(controller.activity)) {
			// The wifi check applies only while DownloadPrefs isDownloadCheck is on; with it off,
			// any available network allows the download.
			if (!NetUtil.isWifi(controller.activity)
					&& DownloadPrefs.getInstance()
							.isDownloadCheck()) {
				MyToast.showToast(controller.activity,
						R.string.global_please_use_wifi);
			} else if (NetUtil.isNetworkAvailable(controller.activity)) {
				// compareAndSet lets a single click start the download; while the flag stays true,
				// later clicks only get a toast.
				if (controller.isDownloadingAddon.compareAndSet(false, true)) {
					controller.onAddonDownloadStart();
					Intent intent = new Intent(
							controller.activity,
							AddonDownloadService.class);
					// 回传Vitamio库路径
					String vitamioLibARMPath = Vitamio
							.getLibARMPath(controller.activity);
					// The Vitamio library path is passed to the service as the vitamioLibARMPath
					// extra.
					intent.putExtra("vitamioLibARMPath",
							vitamioLibARMPath);
					controller.activity
							.startService(intent);
					Toast.makeText(controller.activity,
							R.string.player_download_speed_addon,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(controller.activity,
							"正在下载", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(controller.activity,
						R.string.global_no_internet, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (controller.player.getClass().equals(VideoPlayer.class)
				&& !AppPreferences.getInstance()
						.isSpeedEnabled()) {
			MyToast.showToast(controller.activity,
					R.string.player_download_speed_off);
		} else if (controller.player.getClass().equals(VideoPlayer.class)) {
			Toast.makeText(
					controller.activity,
					R.string.setting_system_player_not_support_speed_plugin,
					Toast.LENGTH_SHORT).show();
		} else if (controller.isSpeedSupported && (controller.speedSetting == 1)) {
			// The preference level and speedSetting always move together, so level n in
			// AppPreferences matches speedSetting n.
			AppPreferences.getInstance().setSpeedLevel(2);
			controller.speedSetting = 2;

			controller.player.setSpeed(1.2f);

			controller.speedTextView.setText("1.2X");

		} else if (controller.isSpeedSupported && (controller.speedSetting == 2)) {
			AppPreferences.getInstance().setSpeedLevel(3);
			controller.speedSetting = 3;

			controller.player.setSpeed(1.5f);

			controller.speedTextView.setText("1.5X");

		} else if (controller.isSpeedSupported && (controller.speedSetting == 3)) {
			// From level 3, the cycle skips 1.8X and wraps straight to 1.0X when
			// CPUUtils.checkFeature returns false.
			if (!CPUUtils
					.checkFeature()) {
				// CPU不支持时恢复1X播放
				AppPreferences.getInstance().setSpeedLevel(1);
				controller.speedSetting = 1;
				controller.player.setSpeed(1.0f);
				controller.speedTextView.setText("1.0X");
			} else {
				AppPreferences.getInstance().setSpeedLevel(4);
				controller.speedSetting = 4;
				controller.player.setSpeed(1.8f);

				controller.speedTextView.setText("1.8X");
			}
		} else if (controller.isSpeedSupported && (controller.speedSetting == 4)) {
			AppPreferences.getInstance().setSpeedLevel(1);
			controller.speedSetting = 1;
			controller.player.setSpeed(1.0f);
			controller.speedTextView.setText("1.0X");
		} else if (!controller.isSpeedSupported) {
			MyToast.showToast(
					controller.activity.getApplicationContext(),
					"您的设备性能较低无法变速！");
		}
	}
}
