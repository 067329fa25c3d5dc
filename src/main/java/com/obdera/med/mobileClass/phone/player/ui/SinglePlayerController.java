/*
 * Single-screen video player activity built on BasePlayer. onCreate wires the buttons, the two
 * broadcast receivers and the note and handout views to one PlayController. It then builds a
 * PlayList from the chapters it was given, or, without them, asks a login screen whose result
 * arrives in onActivityResult. refresh updates the favorite icon, handout and notes for the
 * current video. Headset and network callbacks pause, resume or re-resolve playback, and onDestroy
 * unregisters the receivers and releases any player.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.obdera.frame.player.BasePlayer;
import com.obdera.frame.player.addon.AddonDownloadService;
import com.obdera.frame.player.core.AudioVideoPlayer;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.app.ui.LoginAutoActivity;
import com.obdera.med.mobileClass.phone.course.entity.Subject;

import java.util.ArrayList;

import io.vov.vitamio.utils.CPUUtils;

/**
 * 视频播放界面（单画面）
 */
public class SinglePlayerController extends BasePlayer {

	public AudioVideoPlayer player;
	/** 已登录并已购买 */
	boolean hasAccess;
	View topControlBar;
	View bottomControlBar;
	private PlayList playList;
	private PlayController controller;
	private DownloadUpdateReceiver downloadReceiver;
	/** 变速插件正在下载；下载完的插件要重新加载才能使用 */
	boolean downloadingAddon;
	boolean addonNeedsReload;
	int speedLevel;
	NoteContainer noteContainer;
	private AddonDownloadReceiver addonReceiver;

	@Override
	protected void init() {
		// Sets R.layout.player before super.init, so any view lookups made from there find this
		// layout's views.
		setContentView(R.layout.player);
		super.init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		topControlBar = findViewById(R.id.topControlBar);
		bottomControlBar = findViewById(R.id.bottomControlBar);
		paperUi = (PaperUI) findViewById(R.id.paperView);
		noteContainer = (NoteContainer) findViewById(R.id.noteContainer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Access needs both a login and a purchase; it is recomputed in onActivityResult after the
		// login screen returns.
		hasAccess = PageExtra.isLogin() && PageExtra.isPurchased();
		// Starting network state; onNetworkAvailable uses it to tell a reconnect from a connection
		// that never dropped.
		isNetworkConnected = NetUtil.isNetworkAvailable(this);
		titleTextView.setText(cwareName);
		speedLevel = AppPreferences.getInstance().getSpeedLevel();
		controller = new PlayController(this);
		// One listener serves back, previous and next, telling them apart by view id.
		View.OnClickListener buttons = new PlayerButtonClickListener(controller);
		backButton.setOnClickListener(buttons);
		previousButton.setOnClickListener(buttons);
		nextButton.setOnClickListener(buttons);
		findViewById(R.id.hideButton).setOnClickListener(new HideControlsClickListener(this));
		findViewById(R.id.playerLayout).setOnClickListener(new ControllerClickListener(this));
		downloadReceiver = new DownloadUpdateReceiver(controller);
		// Both receivers registered here are unregistered in onDestroy, so registration and
		// unregistration must stay paired.
		registerReceiver(downloadReceiver, new IntentFilter("com.obdera.frame.downloadUpdate"));
		speedButton.setOnClickListener(new SpeedClickListener2(this));
		((PaperUI) paperUi).setTextSizeButtons(findViewById(R.id.textLargerButton),
				findViewById(R.id.textSmallerButton));
		findViewById(R.id.noteToggleButton).setOnClickListener(v -> noteContainer.toggle());
		addonReceiver = new AddonDownloadReceiver(controller);
		registerReceiver(addonReceiver, new IntentFilter(AddonDownloadService.ACTION_DONE));
		// videoIndex is a flat count across all chapters, which PlayList splits into chapter and
		// video.
		if (videos != null) {
			controller.setPlayList(new PlayList(cwareId, new Subject(PageExtra.getSubjectId()), videos, videoIndex));
		} else {
			// 没有章节时由登录界面登录后取得
			startActivityForResult(new Intent(this, LoginAutoActivity.class).putExtra("cwID", cwId)
					.putExtra("cwareID", cwareId), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing result data or an empty chapter list closes the player, since there is nothing
		// to play; requestCode and resultCode are not checked.
		ArrayList<VideoChapter> chapters = data == null ? null
				: (ArrayList<VideoChapter>) data.getSerializableExtra("videoChapters");
		if (chapters == null || chapters.isEmpty()) {
			finish();
			return;
		}
		// Access is read again because the login screen can change the login and purchase state.
		hasAccess = PageExtra.isLogin() && PageExtra.isPurchased();
		controller.setPlayList(new PlayList(cwareId, new Subject(PageExtra.getSubjectId()), chapters, videoIndex));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(addonReceiver);
		// Progress is saved before the release, and only when a player was created.
		if (player != null) {
			controller.saveProgress();
			controller.release();
		}
		super.onDestroy();
	}

	public PlayList getPlayList() {
		return playList;
	}

	public void setPlayList(PlayList playList) {
		this.playList = playList;
	}

	/** 当前视频换了之后刷新界面上随视频变化的部分 */
	public void refresh() {
		// The favorite state is looked up by cware id, subject id, user id and course id.
		controller.favoriteImageView.setImageResource(controller.favoriteService.isFavorite(
				playList.getCwareId(), playList.getSubject().getId(), controller.uid, PageExtra.getCourseId())
				? R.drawable.player_video_btn_sc_highlight : R.drawable.player_video_btn_sc_normal);
		// 讲义属于一个视频：在线的在课件地址下按视频 id 取得，已下载的以该视频保存的密钥解密
		Video video = playList.getCurrentVideo();
		((PaperUI) paperUi).load(cwareUrl + video.getId(), controller.courseWare(video).getPath(), AppPreferences.getInstance()
				.getCwareKey(playList.getCwareId() + StringUtil.normalize(video.getId())));
		// Notes are loaded per user, cware and video id, so they follow the current video.
		noteContainer.load(controller.uid, playList.getCwareId(), playList.getCurrentVideo().getId());
	}

	/** 设备能运行变速插件 */
	boolean isSpeedSupported() {
		return CPUUtils.isVitamioSupport();
	}

	/** 显示或隐藏控制条；显示后稍后自动隐藏 */
	void toggleControlBar() {
		// Both bars take one visibility, the opposite of the top bar's current one.
		int visibility = topControlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		topControlBar.setVisibility(visibility);
		bottomControlBar.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			controller.postDelayHide();
		}
	}

	@Override
	protected void onHeadsetPlugged() {
		// Resumes only playback that onHeadsetUnplugged paused, as tracked by isPaused.
		if (isPaused) {
			isPaused = false;
			controller.resume();
		}
	}

	@Override
	protected void onHeadsetUnplugged() {
		if (player != null && player.isPlaying()) {
			controller.pause();
			isPaused = true;
		}
	}

	/** 网络恢复时，还没开始的在线视频重新取播放地址 */
	@Override
	protected void onNetworkAvailable() {
		// Re-resolves only on a change from lost to available, and only for an online video that
		// isn't prepared yet.
		if (!isNetworkConnected && player != null && !player.prepared && !player.hasLocalFile) {
			player.resolvePlayUrl();
		}
		isNetworkConnected = true;
	}

	@Override
	protected void onNetworkLost() {
		isNetworkConnected = false;
	}
}
