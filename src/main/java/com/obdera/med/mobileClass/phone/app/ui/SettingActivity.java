/*
 * Settings screen that loads saved values from AppPreferences and DownloadPrefs into its labels
 * and check boxes, then wires each row and switch to its own listener class. Three rows open a
 * single-choice dialog through choose, one row opens PathActivity for a result, and any other
 * routed row opens FeedbackActivity. The download path and free space are shown by one helper.
 * That helper runs at load time and again whenever PathActivity returns.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.frame.cwarepackage.download.DownloadPathHelper;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.lib.util.StorageUtil;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

/**
 * 设置界面：下载路径、下载类型、密钥位数、播放类型、推送和五个开关，并通向选择目录和问题反馈
 */
public class SettingActivity extends BaseUiActivity implements OnClickListener {

	/**
	 * Index 0 is shown for a stored value of 0 and index 1 for every other value; download type
	 * and play type share these labels.
	 */
	private static final String[] MEDIA_TYPES = { "视频", "音频" };
	/**
	 * Same mapping as MEDIA_TYPES: a stored 0 shows 16位 and anything else shows 32位.
	 */
	private static final String[] KEY_BITS = { "16位", "32位" };

	String[] storagePaths;
	TextView freeSpaceText;
	TextView downloadPathText;
	TextView downloadTypeText;
	TextView bitText;
	TextView playTypeText;
	private CheckBox pushSwitch;
	/**
	 * Index 0 to 4 match toggle_one to toggle_five; initData and bindListeners both rely on this
	 * order.
	 */
	private CheckBox[] toggles;

	@Override
	protected void initView() {
		setContentView(R.layout.setting_layout);
		freeSpaceText = (TextView) findViewById(R.id.freeSpaceText);
		downloadPathText = (TextView) findViewById(R.id.downloadPathText);
		downloadTypeText = (TextView) findViewById(R.id.downloadTypeText);
		bitText = (TextView) findViewById(R.id.bitText);
		playTypeText = (TextView) findViewById(R.id.playTypeText);
		pushSwitch = (CheckBox) findViewById(R.id.push_switch);
		toggles = new CheckBox[] { (CheckBox) findViewById(R.id.toggle_one),
				(CheckBox) findViewById(R.id.toggle_two), (CheckBox) findViewById(R.id.toggle_three),
				(CheckBox) findViewById(R.id.toggle_four), (CheckBox) findViewById(R.id.toggle_five) };
	}

	/** 在注册监听之前填入已保存的值，以免 setChecked 触发监听 */
	@Override
	protected void initData() {
		AppPreferences prefs = AppPreferences.getInstance();
		// A stored 0 picks index 0 and any other value picks 1. For example, a stored 2 still
		// shows 音频, so an unexpected value cannot run past the two-item array.
		downloadTypeText.setText(MEDIA_TYPES[prefs.getDownloadType() == 0 ? 0 : 1]);
		bitText.setText(KEY_BITS[prefs.getKeyBit() == 0 ? 0 : 1]);
		playTypeText.setText(MEDIA_TYPES[prefs.getPlayType() == 0 ? 0 : 1]);
		pushSwitch.setChecked(prefs.isPushEnabled());
		toggles[0].setChecked(prefs.isWifiOnlyPlay());
		toggles[1].setChecked(prefs.isSpeedEnabled());
		// Toggles three and four are stored as strings and count as on only for exactly "1"; null
		// or any other text leaves them off.
		toggles[2].setChecked("1".equals(prefs.getToggleThreeValue()));
		toggles[3].setChecked("1".equals(prefs.getToggleFourValue()));
		// The fifth toggle is read from DownloadPrefs rather than AppPreferences.
		toggles[4].setChecked(DownloadPrefs.getInstance().isDownloadCheck());
		showDownloadPath();
	}

	private void showDownloadPath() {
		String path = DownloadPathHelper.getDownloadPath();
		downloadPathText.setText(path);
		// Uses the same path string as the label above, so the free-space figure always belongs to
		// the path shown, with "M" appended.
		freeSpaceText.setText(StorageUtil.getAvailableSize(path) + "M");
	}

	@Override
	protected void bindListeners() {
		initHeadBar("设置");
		// The download-path row has a dedicated listener, so it is not in the id list handled by
		// onClick.
		findViewById(R.id.row_download_path).setOnClickListener(new DownloadPathClickListener(this));
		// Only these five rows route to onClick. Its final else branch treats the remaining one,
		// row_feedback, as any id not matched earlier.
		for (int id : new int[] { R.id.row_select_path, R.id.row_download_type, R.id.row_key_bit,
				R.id.row_play_type, R.id.row_feedback }) {
			findViewById(id).setOnClickListener(this);
		}
		pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
		toggles[0].setOnCheckedChangeListener(new SettingToggleOneListener(this));
		toggles[1].setOnCheckedChangeListener(new SettingToggleTwoListener(this));
		toggles[2].setOnCheckedChangeListener(new SettingToggleThreeListener(this));
		toggles[3].setOnCheckedChangeListener(new SettingToggleFourListener(this));
		toggles[4].setOnCheckedChangeListener(new SettingToggleFiveListener(this));
	}

	@Override
	public void onClick(View v) {
		AppPreferences prefs = AppPreferences.getInstance();
		int id = v.getId();
		// Each dialog preselects the current stored value through choose.
		if (id == R.id.row_download_type) {
			choose("下载类型", MEDIA_TYPES, prefs.getDownloadType(), new DownloadTypeDialogListener(this));
		} else if (id == R.id.row_key_bit) {
			choose("密钥位数", KEY_BITS, prefs.getKeyBit(), new KeyBitDialogListener(this));
		} else if (id == R.id.row_play_type) {
			choose("播放类型", MEDIA_TYPES, prefs.getPlayType(), new PlayTypeDialogListener(this));
		} else if (id == R.id.row_select_path) {
			// Request code 0; onActivityResult reads neither the code nor the result.
			startActivityForResult(new Intent(uiContext, PathActivity.class).putExtra("path", "download"), 0);
		} else {
			startActivity(new Intent(uiContext, FeedbackActivity.class));
		}
	}

	private void choose(String title, String[] items, int current, DialogInterface.OnClickListener listener) {
		// Clamping current to 0 or 1 keeps the checked index inside the two-item arrays. The
		// choice is handled by the passed listener, and only a Cancel button is added.
		new AlertDialog.Builder(uiContext).setTitle(title)
				.setSingleChoiceItems(items, current == 0 ? 0 : 1, listener)
				.setNegativeButton("取消", null).show();
	}

	/** PathActivity 以 RESULT_CANCELED 返回并带有 intent，所以不看返回码，只刷新路径和剩余空间 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showDownloadPath();
	}
}
