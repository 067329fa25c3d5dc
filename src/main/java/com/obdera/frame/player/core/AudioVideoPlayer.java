/*
 * Maps AbstractVideoPlayer's callbacks onto abstract low-level operations a concrete player
 * implements, and picks online, downloaded or offline sources. With a local path set, a remote URL
 * becomes cdnHost for downloadCheckTask on a new thread; otherwise it plays directly. Local files
 * play with a key, the session id or one fetched once by keyDownloadTask.
 */
package com.obdera.frame.player.core;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.BufferListener;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.lib.util.IoUtil;
import com.obdera.lib.util.IpUtil;
import com.obdera.lib.util.SessionUtil;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * 音视频播放器：把 AbstractVideoPlayer 的播放流程接到具体播放器（如 VideoPlayer）的方法上
 */
public abstract class AudioVideoPlayer extends AbstractVideoPlayer {

	/** 是否准备好 */
	public boolean prepared = false;
	/** 本地有已下载的课件 */
	public boolean hasLocalFile = false;
	protected boolean completed = false;
	protected int currentPosition = 0;
	protected View playButton;
	/** 播放界面的 handler：消息 1 隐藏控制条，50 重新播放 */
	public Handler progressHandler;
	public BufferListener bufferListener;
	/** 最后播放的地址，或要取的密钥地址 */
	public String url;
	/** 取得 url 的密钥，用它再播放本地文件；每个播放器只取一次 */
	protected Runnable keyDownloadTask = new Runnable() {
		@Override
		public void run() {
			// The flag is set before fetching, so even a failed fetch is not retried by this
			// player.
			if (keyFetched) {
				return;
			}
			keyFetched = true;
			try {
				URLConnection con = new URL(url).openConnection();
				con.setConnectTimeout(5000);
				String xml = IoUtil.readString(con.getInputStream());
				// The key is the whole trimmed text content of the XML reply's root element.
				final String key = IoUtil.parseXml(xml).getDocumentElement().getTextContent().trim();
				// Posted so playFile runs on progressHandler's thread, not this background thread.
				progressHandler.post(new Runnable() {
					@Override
					public void run() {
						playFile(localPath, key);
					}
				});
			} catch (Exception e) {
				Logger.error("AVPlayUI", "取密钥失败 " + e);
			}
		}
	};
	private boolean keyFetched = false;

	public abstract void setSpeed(float speed);

	public abstract void playFile(String dir, String key);

	public abstract void playUrl(String url);

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void destroy();

	public abstract void reset();

	public abstract void preparePlayer();

	public abstract void resizeSurface(int width, int height);

	public abstract void startFrom(int position);

	public boolean isPlayable() {
		return prepared;
	}

	public void setSource(String localPath, String cdnHost) {
		this.localPath = localPath;
		this.cdnHost = cdnHost;
	}

	@Override
	public void initPlayer() {
		preparePlayer();
	}

	@Override
	public void startPlayback() {
		start();
	}

	@Override
	public void pausePlayback() {
		pause();
	}

	@Override
	public void stopPlayback() {
		stop();
	}

	@Override
	public void releasePlayer() {
		destroy();
	}

	@Override
	public void setSpeed(int speed) {
		// Integer speeds from the base class go to the float overload, so 2 becomes 2.0f.
		setSpeed((float) speed);
	}

	@Override
	public void setBrightness(float brightness) {
		// Affects only this activity's window; WindowManager reads screenBrightness as 0 to 1,
		// with a negative value following the system setting.
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = brightness;
		activity.getWindow().setAttributes(params);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		resizeSurface(width, height);
	}

	/** 取到播放地址：有缓存目录时先下载到本地再播放，否则直接播放 */
	@Override
	public void setDataSource(String url) {
		requestHideLoading();
		if (StringUtil.isNotEmpty(localPath)) {
			cdnHost = url;
			new Thread(downloadCheckTask).start();
		} else {
			playUrl(url);
		}
	}

	@Override
	public void setDataSourceWithIp(String path, String ip) {
		// The ip argument is handed to playFile in its key position.
		playFile(path, ip);
	}

	protected void startProgressUpdate() {
		startProgressTimer();
	}

	protected void stopProgressUpdate() {
		cancelProgressTimer();
	}

	protected void stopAllUpdates() {
		cancelProgressTimer();
		if (progressHandler != null) {
			// Drops queued message 1 so no delayed control-bar hide fires after stopping.
			progressHandler.removeMessages(1);
		}
	}

	/** 重新播放当前节 */
	protected void retry() {
		// Message 50 is handled by whoever owns progressHandler, which must be set before retry is
		// called.
		progressHandler.sendEmptyMessage(50);
	}

	protected void playOnline(String path, String source, String videoId, String uid) {
		// Plays through playVideo with this device's local IP and the current cdnHost.
		playVideo(path, IpUtil.getLocalIp(activity), cdnHost, source);
	}

	protected void playDownloaded(String videoId, String uid) {
		initPlayer();
		// The session id serves as the key for downloaded files.
		playFile(localPath, SessionUtil.getSessionId(activity));
	}

	protected void playOffline(String path, String source) {
		localPath = path;
		// localPath is replaced first; without videofile.dat the error listener gets -6 and
		// nothing starts.
		if (new File(path, "videofile.dat").exists()) {
			initPlayer();
			playFile(path, SessionUtil.getSessionId(activity));
		} else {
			errorListener.onPlayFailed(-6);
		}
	}
}
