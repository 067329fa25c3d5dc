/*
 * Drives the playback screen. It owns the current player, the play list and the chapter data,
 * wires the click, seek and touch listeners in its constructor, and reacts to player callbacks.
 * playVideo is the central path: it checks the purchase, network and Wi-Fi rules, saves the old
 * position and destroys the old player, then builds a CourseWare and a new VideoPlayer and loads
 * from a local file, the server or the IP list. StudyRecorder stores the position per video on
 * each switch, and it is read back when the player reports it is ready. The gesture methods share
 * seekBase and volumeBase, which postDelayHide resets.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.player.core.AudioVideoPlayer;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.SessionUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.utils.TimeUtils;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.course.entity.CourseWare;
import com.obdera.med.mobileClass.phone.course.service.DownloadStateService;
import com.obdera.med.mobileClass.phone.course.service.FavoriteService;
import com.obdera.med.mobileClass.phone.course.service.StudyRecorder;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放界面的控制：按播放列表创建播放器，处理控制条、手势、章节面板、收藏和播放失败
 */
public class PlayController extends BaseAVPlayUI implements AbstractVideoPlayer.PlayErrorListener,
		AbstractVideoPlayer.PlayStateListener, BaseAVPlayUI.FallbackListener {

	private static boolean playFinished;

	/**
	 * The same object as the superclass's activity field, kept here with its concrete type for
	 * access to its views and flags.
	 */
	final SinglePlayerController activity;
	/**
	 * Replaced by each call to playVideo; null until the first one.
	 */
	AudioVideoPlayer player;
	PlayList playList;
	List<VideoChapter> chapters;
	ViewGroup chapterPanel;
	/** 已购买课程 */
	boolean isBuy;
	String uid;
	final FavoriteService favoriteService = new FavoriteService();
	ImageView favoriteImageView;
	final DownloadStateService downloadService;
	final StudyRecorder studyRecorder = new StudyRecorder();
	boolean isPlayComplete;
	boolean isBuffering;
	boolean isHorizontalSeeking;
	boolean isVerticalSliding;
	TextView timeTextView;
	float downX;
	float downY;
	/** SpeedClickListener 的状态（速度按钮由 SpeedClickListener2 处理） */
	boolean isSpeedSupported;
	/**
	 * Cleared by AddonDownloadReceiver when an add-on download ends.
	 */
	final AtomicBoolean isDownloadingAddon = new AtomicBoolean();
	int speedSetting;
	final TextView speedTextView;
	private final SeekBar seekBar;
	private final View pauseView;
	private final AudioManager audioManager;
	/** 本次手势开始时的播放位置和音量，-1 表示还没有 */
	private int seekBase = -1;
	private int volumeBase = -1;

	PlayController(SinglePlayerController activity) {
		super.activity = activity;
		this.activity = activity;
		// The handler and fallbackListener are set before anything else, so the superclass's
		// fallback calls onFallback here.
		handler = new PlayerHandler(this);
		fallbackListener = this;
		uid = PageExtra.getUid();
		isBuy = PageExtra.isPurchased();
		downloadService = new DownloadStateService(activity);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		timeTextView = activity.progressTextView;
		seekBar = (SeekBar) activity.findViewById(R.id.trackSeekbar);
		chapterPanel = (ViewGroup) activity.findViewById(R.id.chapterPanel);
		favoriteImageView = (ImageView) activity.findViewById(R.id.favoriteImageView);
		pauseView = activity.findViewById(R.id.pauseView);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		activity.playButton.setOnClickListener(new PlayToggleClickListener(this));
		activity.findViewById(R.id.showToolButton).setOnClickListener(new ChapterPanelClickListener(this));
		favoriteImageView.setOnClickListener(new FavoriteClickListener(this));
		activity.findViewById(R.id.replayButton).setOnClickListener(new ReplayClickListener(this));
		pauseView.setOnClickListener(new PauseClickListener(this));
		isSpeedSupported = activity.isSpeedSupported();
		speedSetting = activity.speedLevel;
		speedTextView = (TextView) activity.speedButton;
		((PaperUI) activity.paperUi).setOnPageSelectListener(new PaperPageSelectListener(this));
		activity.noteContainer.setOnNoteStateListener(new NoteContainerListener(this));
	}

	void onAddonDownloadStart() {
		activity.downloadingAddon = true;
	}

	static void setPlayFinished(boolean finished) {
		playFinished = finished;
	}

	/** 换一个播放列表，从它的当前视频开始播放 */
	void setPlayList(PlayList playList) {
		this.playList = playList;
		chapters = playList.getChapters();
		activity.setPlayList(playList);
		playVideo(playList.getCurrentVideo(), 0);
	}

	/**
	 * 播放一个视频。第一个视频在 surface 建好时由播放器自己加载；之后 mode 0 加载新的视频
	 * （已下载的解密本地文件），mode 1 为重试，按 IP 列表依次换服务器。
	 */
	boolean playVideo(Video video, int mode) {
		// A video whose free flag is "0" is refused unless the course was bought. Returning false
		// lets callers such as ChapterItemClickListener undo their selection.
		if (!isBuy && "0".equals(video.getFreeFlag())) {
			// 未购买且该课件不提供试听
			showMessageDialog("抱歉，该课件不提供试听，请购买后使用");
			return false;
		}
		CourseWare courseWare = courseWare(video);
		// The network check is skipped for the first video (player is null), for retries (mode 1)
		// and for downloaded items (state 1).
		if (mode == 0 && player != null && courseWare.getDownloadState() != 1
				&& !NetUtil.isNetworkAvailable(activity)) {
			MyToast.showToast(activity, "请连接网络");
			return false;
		}
		// Unlike the check above, the Wi-Fi-only rule also applies to the first video and to
		// retries; only downloaded items are exempt.
		if (courseWare.getDownloadState() != 1 && AppPreferences.getInstance().isWifiOnlyPlay()
				&& !NetUtil.isWifi(activity)) {
			MyToast.showToast(activity, "请修改只在wifi下播放设置");
			return false;
		}
		boolean first = player == null;
		if (!first) {
			// The position is saved while the old player can still report it. studyRecorder still
			// points at the old video here, because setVideo comes later.
			saveProgress();
			if (mode == 1) {
				// For a retry, the old player's URL is kept in host before that player is
				// destroyed.
				host = player.url;
			}
			// The old player is unhooked from the surface before destroy, so surface callbacks no
			// longer reach it.
			player.getSurfaceView().getHolder().removeCallback((SurfaceHolder.Callback) player);
			player.destroy();
			removeAllMessages();
		}
		// A new video starts from the first URL and key. A retry keeps the indexes from the
		// previous attempt.
		if (mode == 0) {
			urlIndex = 0;
			keyIndex = 0;
		}
		course = courseWare;
		cwareId = courseWare.getCwareId();
		studyRecorder.setVideo(uid, cwareId, courseWare.getVideoId());
		player = new VideoPlayer(activity, courseWare, cwareId);
		activity.player = player;
		activity.videoPlayer = player;
		// An item counts as local only if it is marked downloaded and videofile.dat exists in its
		// directory.
		player.hasLocalFile = courseWare.getDownloadState() == 1
				&& new File(courseWare.getPath(), "videofile.dat").exists();
		player.setSource(courseWare.getPath(), courseWare.getPlayPath());
		player.progressHandler = handler;
		player.setErrorListener(this);
		player.setPlayStateListener(this);
		player.setCompleteListener(new NextVideoListener(this));
		player.bufferListener = new PlayerStateListener(this);
		player.getSurfaceView().setOnTouchListener(new PlayerTouchListener(this));
		// These flags are reset for the new player; onPlayStateChanged sets ready again.
		ready = false;
		started = false;
		isPlayComplete = false;
		setTitle(video.getTitle());
		activity.refresh();
		resetViews();
		// The first player is only built here; the load calls below run only for later players.
		if (!first) {
			player.initPlayer();
			if (mode == 1) {
				requestIpList();
			} else if (player.hasLocalFile) {
				// A local file is played with the session id as its key.
				playUrlWithKey(courseWare.getPath(), SessionUtil.getSessionId(activity));
			} else {
				loadVideo();
			}
		}
		return true;
	}

	/**
	 * Builds a CourseWare from the play list's courseware id, the video and the current chapter.
	 * mediaType 0 picks the video URL and any other value picks the audio URL.
	 */
	CourseWare courseWare(Video video) {
		CourseWare courseWare = new CourseWare();
		courseWare.cwareId = playList.getCwareId();
		courseWare.videoId = video.getId();
		courseWare.id = StringUtil.normalize(video.getId());
		courseWare.chapterId = chapters.get(playList.getChapterIndex()).chapterId;
		courseWare.video = video;
		courseWare.mediaType = AppPreferences.getInstance().getPlayType();
		courseWare.playPath = courseWare.mediaType == 0 ? video.getVideoUrl() : video.getAudioUrl();
		courseWare.downloadState = downloadService.getDownloadState(courseWare.cwareId, courseWare.videoId);
		// Only downloaded items (state 1) get a local path and playType 0.
		if (courseWare.downloadState == 1) {
			courseWare.path = downloadService.getPath(courseWare.cwareId, courseWare.videoId);
			courseWare.playType = 0;
		}
		return courseWare;
	}

	/** 列出各章及其视频，每个视频一行：点标题播放，点按钮下载 */
	void loadChapterPanel() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int c = 0; c < chapters.size(); c++) {
			// Each chapter gets a header row from the same layout, with its download button
			// hidden.
			View header = inflater.inflate(R.layout.player_chapter_item, chapterPanel, false);
			((TextView) header.findViewById(R.id.chapterItemTitle)).setText(chapters.get(c).chapterName);
			header.findViewById(R.id.chapterItemDownload).setVisibility(View.GONE);
			chapterPanel.addView(header);
			List<Video> videos = chapters.get(c).getVideos();
			for (int v = 0; v < videos.size(); v++) {
				View row = inflater.inflate(R.layout.player_chapter_item, chapterPanel, false);
				((TextView) row.findViewById(R.id.chapterItemTitle)).setText("  " + videos.get(v).getTitle());
				row.setOnClickListener(new ChapterItemClickListener(this, c, v));
				Button download = (Button) row.findViewById(R.id.chapterItemDownload);
				// showDownloadState finds the button through this tag with findViewWithTag, so it
				// must match the key carried in the progress broadcast.
				download.setTag(new DownloadTaskKey(c, v));
				// A row that is already downloaded gets a disabled button and no click listener.
				if (downloadService.getDownloadState(playList.getCwareId(), videos.get(v).getId()) == 1) {
					download.setText(R.string.player_downloaded);
					download.setEnabled(false);
				} else {
					download.setOnClickListener(new DownloadClickListener(this, videos.get(v)));
				}
				chapterPanel.addView(row);
			}
		}
	}

	/** 下载服务的进度广播显示在对应的行上：5 下载中，6 下载完正在保存，8 完成，其他为失败或暂停 */
	void showDownloadState(DownloadTaskKey key, int cmd, int percent) {
		// A null result, for example after the panel's views were removed, means the update is
		// dropped.
		Button download = chapterPanel.findViewWithTag(key);
		if (download == null) {
			return;
		}
		if (cmd == 5 || cmd == 6) {
			// While saving (cmd 6) the text is fixed at 100%; for example, cmd 5 with percent 42
			// shows 42%.
			download.setText((cmd == 6 ? 100 : percent) + "%");
		} else if (cmd == 8) {
			download.setText(R.string.player_downloaded);
		} else {
			download.setText(R.string.player_download);
			// Failure or pause re-enables the button, whose DownloadClickListener is still
			// attached.
			download.setEnabled(true);
		}
	}

	void showMessageDialog(String message) {
		dismissLoadingDialog();
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
	}

	void removeAllMessages() {
		// Passing null removes every pending message and runnable on the handler, including the
		// delayed hide.
		handler.removeCallbacksAndMessages(null);
		stopProgressTimer();
	}

	void toggleOrientation() {
		activity.isLandscape = !activity.isLandscape;
		activity.setRequestedOrientation(activity.isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** 记下当前视频的播放位置，下次从这里继续 */
	void saveProgress() {
		// Skipped until the player is prepared, because no position can be read before then.
		if (player != null && player.prepared) {
			studyRecorder.savePosition(player.getCurrentPosition());
		}
	}

	/** 按播放位置刷新进度条和时间 */
	void resetViews() {
		// Positions are in milliseconds and are shown as seconds; for example, 83500 ms is passed
		// to formatSeconds as 83.
		int position = player != null && player.prepared ? player.getCurrentPosition() : 0;
		seekBar.setProgress(position);
		timeTextView.setText(TimeUtils.formatSeconds(position / 1000) + "/"
				+ TimeUtils.formatSeconds(player == null ? 0 : player.totalDuration / 1000));
	}

	void updatePlayState(boolean paused) {
		activity.playButton.setBackgroundResource(paused ? R.drawable.play_button : R.drawable.pause_button);
		pauseView.setVisibility(paused ? View.VISIBLE : View.GONE);
	}

	void togglePause() {
		if (player.isPlaying()) {
			pause();
		} else {
			resume();
		}
	}

	/** 横向拖动：fraction 为拖动距离占屏幕宽度的比例 */
	void seekByGesture(float fraction) {
		// The base is taken once per gesture and reset in postDelayHide, so fraction is measured
		// from the gesture's start rather than added up.
		if (seekBase < 0) {
			seekBase = player.getCurrentPosition();
		}
		// For example, duration 600000 ms, base 100000 and fraction 0.25 give 250000; the result
		// is clamped to the range 0 to duration.
		seekPosition = Math.max(0, Math.min(player.totalDuration, seekBase + (int) (fraction * player.totalDuration)));
		// Only the label changes here; seekPosition is not sent to the player in this method.
		timeTextView.setText(TimeUtils.formatSeconds(seekPosition / 1000) + "/"
				+ TimeUtils.formatSeconds(player.totalDuration / 1000));
	}

	/** 纵向拖动：fraction 为拖动距离占屏幕高度的比例 */
	void changeVolume(float fraction) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volumeBase < 0) {
			volumeBase = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		// For example, max 15, base 5 and fraction 0.4 give 5 + 6 = 11, clamped to 0..max.
		// FLAG_SHOW_UI shows the system volume bar.
		int volume = Math.max(0, Math.min(max, volumeBase + (int) (max * fraction)));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	}

	void afterSeek() {
		isPlayComplete = false;
		resetViews();
	}

	/** 一次手势结束：稍后隐藏控制条 */
	void postDelayHide() {
		seekBase = -1;
		volumeBase = -1;
		// Any earlier pending hide is removed first, so the 5-second delay restarts from the last
		// gesture.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	void replay() {
		// Goes through the full playVideo path with mode 0. saveProgress stores the current
		// position first, so when the player is ready it starts from there.
		playVideo(playList.getCurrentVideo(), 0);
	}

	@Override
	public void hideControls() {
		activity.topControlBar.setVisibility(View.GONE);
		activity.bottomControlBar.setVisibility(View.GONE);
	}

	@Override
	public void stop() {
		player.stop();
	}

	@Override
	public void seekTo(int position) {
		player.seekTo(position);
	}

	@Override
	public void playUrl(String url) {
		// host records the URL last played; playVideo overwrites it with the player's url on a
		// retry.
		host = url;
		player.playUrl(url);
	}

	@Override
	public void playUrlWithKey(String dir, String key) {
		player.preparePlayer();
		player.playFile(dir, key);
	}

	@Override
	public int getPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void setSpeed(int speed) {
		player.setSpeed(speed);
	}

	@Override
	public void play() {
		player.start();
		started = true;
		paused = false;
		// The progress timer starts with playback; pause does not stop it.
		startProgressTimer();
		updatePlayState(false);
	}

	@Override
	public void pause() {
		player.pause();
		paused = true;
		updatePlayState(true);
	}

	@Override
	public void resume() {
		// Does nothing until the player is prepared; onPlayStateChanged starts playback at that
		// point.
		if (player.prepared) {
			play();
		}
	}

	@Override
	public void setVolume(float volume) {
		// volume is a fraction of the maximum; for example, 0.5 with a maximum of 15 gives 7 after
		// truncation. No system volume UI is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
	}

	@Override
	public void release() {
		removeAllMessages();
		player.destroy();
	}

	/** 准备好：从上次的位置开始播放 */
	@Override
	public void onPlayStateChanged() {
		dismissLoadingDialog();
		ready = true;
		// The seek bar's range is the duration in milliseconds, matching the getCurrentPosition
		// values used for its progress.
		seekBar.setMax(player.totalDuration);
		// The position comes from studyRecorder, which playVideo pointed at this video.
		player.startFrom(studyRecorder.getPosition());
		play();
	}

	/** 本地课件失败时取密钥列表恢复（无网时提示），在线失败时换服务器重试（消息 50） */
	@Override
	public boolean onPlayFailed() {
		if (course.getDownloadState() == 1) {
			if (NetUtil.isNetworkAvailable(activity)) {
				requestPlayKey();
			} else {
				showNetworkErrorDialog();
			}
		} else {
			handler.sendEmptyMessage(50);
		}
		// Returns true in every branch, reporting the failure as handled.
		return true;
	}

	@Override
	public boolean onPlayFailed(int reason) {
		// The reason is ignored, so both overloads behave the same.
		return onPlayFailed();
	}

	@Override
	public boolean onFallback() {
		showMessageDialog("视频无法播放，请稍后再试");
		return true;
	}
}
