/*
 * Plays a course ware's audio or video through Android's MediaPlayer, filling in the
 * AudioVideoPlayer contract. The constructor registers this object as the SurfaceView's holder
 * callback, so surfaceCreated is what starts loading: it resets state and picks downloaded, online
 * or offline playback. Local files are decrypted first and prepared synchronously; URLs are
 * prepared asynchronously, and onPrepared then sets prepared and notifies playStateListener. The
 * prepared, isPlaying and isSeeking flags gate start, pause and seekTo, while the MediaPlayer
 * callbacks update those flags or release the player on completion or error. setSpeed is empty, so
 * the playback rate never changes here.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.core.AudioVideoPlayer;
import com.obdera.frame.player.core.VideoDecryptor;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.course.entity.CourseWare;

import java.io.File;
import java.io.IOException;

import javax.crypto.BadPaddingException;

/**
 * 基于系统MediaPlayer的播放器
 */
public class VideoPlayer extends AudioVideoPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

	private MediaPlayer mediaPlayer;
	private CourseWare courseWare;
	protected String keyPrefix;
	/**
	 * When true, startFrom starts playback after its seek; when false, startFrom skips starting
	 * once and sets the flag back to true.
	 */
	protected boolean resumeOnSeek = true;
	private ProgressBar progressBar;
	
	/**
	 * The activity layout must hold views with the ids surfaceView, progressBar and playButton.
	 * The MediaPlayer is not created here; preparePlayer creates it later.
	 */
	public VideoPlayer(Activity activity, CourseWare courseWare, String keyPrefix) {
		super();
		this.activity = activity;
		this.courseWare = courseWare;
		this.keyPrefix = keyPrefix;
		this.audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView.setOnTouchListener(touchListener);
		this.surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		playButton = activity.findViewById(R.id.playButton);
	}
	
	/**
	 * Does nothing, so speed requests on this player are ignored; SpeedClickListener2 shows a
	 * toast for this class instead.
	 */
	@Override
	public void setSpeed(float speed) {
	}

	/**
	 * 视频离线播放.数据源类型：本地路径（文件夹路径）
	 */
	@Override
	public void playFile(String dir, String key) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (StringUtil.isEmpty(dir) || StringUtil.isEmpty(key)) {
			MyToast.showToast(activity.getApplicationContext(),
					"读取下载课件失败！");
			return;
		}
		try {
			// 解密,成功后播放
			if (VideoDecryptor.decrypt(activity, dir, key)) {
				mediaPlayer.setDataSource(dir + File.separator
						+ "videofile.mp4");
				mediaPlayer.setWakeMode(activity.getApplicationContext(),
						PowerManager.PARTIAL_WAKE_LOCK);
				activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// Only media type 0 attaches the surface; other types play sound without a
				// display.
				if (courseWare.getMediaType() == 0) {
					mediaPlayer.setDisplay(surfaceHolder);
				}
				// Blocks until preparation finishes. If preparePlayer hasn't created mediaPlayer
				// yet, the resulting exception lands in the last catch and is reported as a play
				// failure.
				mediaPlayer.prepare();
			}
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Logger.error("AVPlayUI",
					"读取下载课件失败！" + e.toString());
			String codeKey = AppPreferences
					.getInstance()
					.getCwareKey(keyPrefix + courseWare.getId());
			if (StringUtil.isNotEmpty(codeKey) && !codeKey.equals(key)) {
				playFile(dir, codeKey);
			} else {
				if (NetUtil.isNetworkAvailable(activity)) {
					url = DownloadUtil.getKeyUrl(
							courseWare.getCwareId(), courseWare.getMediaType(), "");
					Logger.info("AVPlayUI", url);
					new Thread(keyDownloadTask).start();
				}
			}
		} catch (IOException e) {
			// A missing or unreadable file falls back to online playback with an empty path.
			Logger.error("AVPlayUI", e.toString());
			MyToast.showToast(activity, R.string.player_error_not_found_file);
			// 课件文件缺失
			playOnline("", AppConstants.SOURCE, courseWare.getVideoId(),
					PageExtra.getUid());
		} catch (Exception e) {
			e.printStackTrace();
			if (errorListener != null) {
				errorListener.onPlayFailed();
			}
		}
	}

	/**
	 * 网络URL播放.数据源类型：在线播放地址
	 */
	@Override
	public void playUrl(String url) {
		// The url is stored before the activity check, so it is kept even when the method returns
		// early.
		this.url = url;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (StringUtil.isEmpty(url)) {
			Logger.error("AVPlayUI", "播放地址是空的" + url);
			errorListener.onPlayFailed(-1);
			stopProgressUpdate();
		} else {
			try {
				mediaPlayer.setDataSource(url);
			} catch (Exception e) {
				Logger.error("AVPlayUI", e.toString());
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onPlayFailed();
				}
				return;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (courseWare.getMediaType() == 0) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			// Asynchronous prepare: playback begins from onPrepared via playStateListener, not
			// here.
			mediaPlayer.prepareAsync();
		}
	}

	@Override
	public void start() {
		// An already prepared player simply resumes. Otherwise a full load begins: pick the
		// source, call preparePlayer, then start progress updates. Downloaded playback needs
		// playMode 1 and a local file.
		if (prepared && mediaPlayer != null) {
			isPlaying = true;
			mediaPlayer.start();
			playButton.setBackgroundResource(R.drawable.pause_button);
		} else {
			// 本地有课件文件就播放
			if (courseWare.getPlayMode() == 1 && hasLocalFile) {
				playDownloaded(courseWare.getVideoId(),
						PageExtra.getUid());
			} else {
				playOnline(courseWare.getPath(),
						AppConstants.SOURCE, courseWare.getVideoId(),
						PageExtra.getUid());
			}
			// 加载中
			preparePlayer();
			// 开始消息循环,更新播放进度
			startProgressUpdate();
		}
	}

	/**
	 * 暂停播放
	 */
	@Override
	public void pause() {
		// 停止播放同时停止更新播放进度
		stopProgressUpdate();
		// Ignored before preparation or when already paused; progress updates stop in every case.
		if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
			isPlaying = false;
			mediaPlayer.pause();
			playButton.setBackgroundResource(R.drawable.play_button);
		}
	}

	/**
	 * 停止播放
	 */
	@Override
	public void stop() {
		stopProgressUpdate();
		// Leaves prepared set, so a later start calls MediaPlayer.start on a stopped player.
		if (mediaPlayer != null) {
			isPlaying = false;
			mediaPlayer.stop();
		}
	}

	@Override
	public void destroy() {
		// The MediaPlayer is released and set to null, so only preparePlayer can create a new one.
		// For play type 1 the decrypted videofile.mp4 is deleted, and all three listeners are
		// cleared.
		stopAllUpdates();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (courseWare.getPlayType() == 1) {
			// 在线-删除课件
			FileUtil.delete(courseWare.getPath() + File.separator
					+ "videofile.mp4");
		}
		completeListener = null;
		errorListener = null;
		playStateListener = null;
	}

	/**
	 * 拖到指定位置播放 seekTime: 位置
	 */
	@Override
	public void seekTo(int seekTime) {
		// Negative times, or calls before preparation, are ignored. isSeeking stays true until
		// onSeekComplete clears it.
		if (prepared && mediaPlayer != null && seekTime >= 0) {
			isSeeking = true;
			mediaPlayer.seekTo(seekTime);
		}
	}

	/**
	 * 重置播放器
	 */
	@Override
	public void reset() {
		// Clears the flags and for play type 1 deletes the decrypted file, but leaves the
		// MediaPlayer itself untouched.
		isPlaying = false;
		prepared = false;
		isSeeking = false;
		if (courseWare.getPlayType() == 1) {
			FileUtil.delete(courseWare.getPath() + File.separator
					+ "videofile.mp4");
		}
		stopProgressUpdate();
	}

	/**
	 * 获取当前播放进度
	 */
	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			// The position is also cached in currentPosition. Without a player the method returns
			// 0 and leaves the cache as it was.
			currentPosition = mediaPlayer.getCurrentPosition();
			return currentPosition;
		}
		return 0;
	}

	/**
	 * 创建播放器对象，重置播放器
	 */
	@Override
	public void preparePlayer() {
		// The first call creates the player and routes all its callbacks to this object; later
		// calls reuse it after stop and reset.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
		} else {
			// A playing player is stopped first; the reset lets a paused or stopped player take a
			// new data source.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.info("AVPlayUI", "surfaceChanged..........");
	}

	/**
	 * Runs each time the surface is created and reloads from the start. With no network, offline
	 * playback is used even when playMode is 1.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		int playMode = courseWare.getPlayMode();
		Logger.info("AVPlayUI", "surfaceCreated............");
		reset();
		if (NetUtil.isNetworkAvailable(activity)) {
			if (playMode == 1 && hasLocalFile) {
				playDownloaded(courseWare.getVideoId(),
						PageExtra.getUid());
			} else {
				playOnline(courseWare.getPath(),
						AppConstants.SOURCE, courseWare.getVideoId(),
						PageExtra.getUid());
			}
		} else {
			playOffline(courseWare.getPath(),
					AppConstants.SOURCE);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("AVPlayUI", "surfaceDestroyed..........");
		if (courseWare.getMediaType() == 0) {
			stop();// SurfaceHolder被销毁时mediaPlayer画面也停止了，但声音还没停
		}
	}

	@Override
	public void resizeSurface(int videoWidth, int videoHeight) {
		float screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		float screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		float ratioWidth = screenWidth / videoWidth;
		float ratioHeight = screenHeight / videoHeight;
		int width = 0;
		int height = 0;
		float multiple = screenWidth / screenHeight;
		// For a 1920x1080 screen (ratio 1.78) and a 640x480 video (ratio 1.33), 1.78 is greater,
		// so both sides scale by 1080/480 = 2.25, giving 1440x1080 that fills the height. A
		// 1920x800 video (ratio 2.4) takes the else branch with a width ratio of 1, giving
		// 1920x800.
		if (multiple > (float) videoWidth / (float) videoHeight) {
			width = (int) (videoWidth * ratioHeight);
			height = (int) (videoHeight * ratioHeight);
		} else {
			width = (int) (videoWidth * ratioWidth);
			height = (int) (videoHeight * ratioWidth);
		}
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = width;
		params.height = height;
		surfaceView.setLayoutParams(params);
		Logger.info("AVPlayUI", width
				+ "onVideoSizeChanged.........." + height);
	}

	/** MediaPlayer Listener ***/

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.info("AVPlayUI", "onBufferingUpdate"
				+ percent);
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.info("AVPlayUI", "onCompletion..........");
		// The player is stopped and its flags reset before completeListener is told, so the
		// listener sees a player that is no longer prepared.
		completed = true;
		stop();
		reset();
		if (completeListener != null)
			completeListener.onPlayComplete();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("AVPlayUI", "onError.........." + what);
		// Online playback or an already prepared player is torn down and reported; otherwise
		// retry is called.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			stop();
			// With play type 1 or a prepared player, the error is reported and the player
			// released; otherwise retry is called, and the player is kept.
			if (courseWare.getPlayType() == 1 || prepared) {
				stopProgressUpdate();
				if (errorListener != null) {
					errorListener.onPlayFailed();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			} else {
				retry();
			}
		} else {
			stopAllUpdates();
			if (mediaPlayer != null) {
				if (errorListener != null) {
					errorListener.onPlayFailed();
				}
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		Log.i("AVPlayUI", "onInfo" + what);
		switch (what) {
		// MEDIA_INFO_UNKNOWN is shown as a network-check hint.
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			MyToast.showToast(activity,
					activity.getString(R.string.player_load_net_check));
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The progress bar stays visible from buffering start until buffering end.
			progressBar.setVisibility(View.VISIBLE);
			if (bufferListener != null) bufferListener.onBufferStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			progressBar.setVisibility(View.GONE);
			if (bufferListener != null) bufferListener.onBufferEnd();
			break;
		}
		return false;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Logger.info("AVPlayUI", "onPrepared..........");
		prepared = true;
		// Reads the mediaPlayer field rather than the parameter; both refer to the same player.
		totalDuration = mediaPlayer.getDuration();
		playStateListener.onPlayStateChanged();
	}

	@Override
	public void startFrom(int position) {
		if (mediaPlayer != null) {
			// 跳到上次播放位置
			if (position > 1 && position < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(position);
				MyToast.showToast(activity.getApplicationContext(),
						R.string.player_tip_lastposition);
			}
			if (resumeOnSeek) {
				start();
				// start does not begin progress updates for a prepared player, and any pending
				// update is cleared here. The delayed message 1 then restarts updates after 10
				// seconds.
				stopProgressUpdate();
			} else {
				resumeOnSeek = true;
			}
			// 开始消息循环,更新播放进度
			progressHandler.sendEmptyMessageDelayed(1, 10000);
		}
	}

	public void onSeekComplete(MediaPlayer mp) {
		isSeeking = false;
		// Playback resumes after any seek, so seeking while paused also starts playing.
		if (!isPlaying) {
			start();
		}
		stopProgressUpdate();
		// 开始消息循环,更新播放进度
		progressHandler.sendEmptyMessageDelayed(1, 10000);
	}

	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width,
			int height) {
		// A width of 0, reported when the size is unknown, is skipped so that resizeSurface never
		// divides by it.
		if (width > 0) {
			resizeSurface(width, height);
		}
	}

}
