/*
 * Shared playback logic behind a concrete video engine: subclasses supply the player operations,
 * while this class picks the source and handles address retries, the loading dialog, progress
 * ticks and touch gestures. A play call reads a local file when one exists; otherwise it requests
 * a play address whose reply may name a preferred IP, and resolvePlayUrl either uses such an IP
 * once or fetches an IP list that tryNextIp walks one entry per call. Failures report through
 * PlayErrorListener, with or without a numeric code. The Timer thread and the download task post
 * messages to PlaybackMessageHandler on the main looper.
 */
package com.obdera.frame.player.playback;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.PauseListener;
import com.obdera.frame.player.request.IpListRequest;
import com.obdera.frame.player.request.PlayUrlRequest;
import com.obdera.lib.util.UrlUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.res.R;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放界面UI 子类需要重写
 * {@link #initPlayer()}、{@link #startPlayback()}、{@link #pausePlayback()}、{@link #stopPlayback()}
 */
public abstract class AbstractVideoPlayer {

    /** 是否直播 */
    public boolean isLivePlayback() {
        return isLivePlayback;
    }

    // state
    /** 是否是网络视频 */
    protected boolean isNetworkSource = false;
    /**
     * When true, adjustVolume changes nothing.
     */
    protected boolean isLivePlayback = false;
    protected boolean isStarted = false;
    /** 是否播放中 */
    protected boolean isPlaying = false;
    /**
     * Set on ACTION_DOWN by TouchGestureListener; while it is true, the progress task posts no
     * 4096 tick.
     */
    protected boolean isTouching = false;
    /** 是否正在调节音量, 音量调节和播放进度调节的状态管理 */
    protected boolean isVolumeAdjusting = false;
    /**
     * Set once a horizontal drag passes 20 px; it blocks volume gestures and decides whether
     * ACTION_UP ends a seek.
     */
    public boolean isSeeking = false;
    /** Surface是否准备好 */
    protected boolean isSurfaceReady = false;
    /** 是否暂停 */
    protected boolean isPaused = false;

    /** 播放模式，默认是0 */
    protected String playMode = "0";
    protected int currentState = 0;
    protected int lastPosition = 0;
    public int totalDuration = 0;
    protected int retryCount = 0;
    /** 播放器的音量 */
    protected int savedVolume = -1;
    /** 播放器的最大音量 */
    protected int maxVolume;
    /** 优先请求的ip */
    String preferredIp;
    /** 播放地址 */
    protected String cdnHost = "";
    /** 依次尝试的ip索引 */
    protected int ipIndex = 0;
    /** 本地视频路径 */
    protected String localPath;

    // view
    protected View overlayView;
    /** 播放视频的surfaceView */
    protected SurfaceView surfaceView;
    /** 播放进度的定时器 */
    protected Timer progressTimer;
    /** 播放进度的定时器任务 */
    protected TimerTask progressTask;
    /** 触发点的X */
    protected float touchStartX = 0;
    /** 触发点的Y */
    protected float touchStartY = 0;

    protected Activity activity;
    /**
     * Bound to the main looper, so messages sent from the Timer thread or the download task are
     * handled on the UI thread; releaseResources sets it to null.
     */
    protected Handler messageHandler = new PlaybackMessageHandler(this, Looper.getMainLooper());
    protected Runnable downloadCheckTask = new DownloadCheckTask(this);
    /**
     * Created lazily on its first show and then kept; hideLoadingDialog cancels it and
     * releaseResources dismisses it.
     */
    protected Dialog loadingDialog;
    /** 音量管理 */
    protected AudioManager audioManager;
    protected SurfaceHolder surfaceHolder;
    /** 播放器的配置文件 */
    protected Properties config = AppConfig.getInstance().getProperties();
    protected boolean isFullscreen = false;

    // listener
    protected PauseListener pauseListener;
    protected PlayStateListener playStateListener;
    protected OnPlayCompleteListener completeListener;
    protected PlayErrorListener errorListener;
    protected BufferingListener bufferingListener;
    /**
     * One instance per player; it expects gestureController to be set and activity to be non-null
     * before any touch arrives, since it uses both directly.
     */
    protected View.OnTouchListener touchListener = new TouchGestureListener(this);
    protected GestureController gestureController;

    public void setTouching(boolean isTouching) {
        this.isTouching = isTouching;
    }
    public boolean isTouching() {
        return this.isTouching;
    }

    public interface PlayStateListener {
        void onPlayStateChanged();
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    public boolean isNetworkSource() {
        return this.isNetworkSource;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public boolean isSurfaceReady() {
        return this.isSurfaceReady;
    }

    public boolean isStarted() {
        return this.isStarted;
    }

    public int getCurrentState() {
        return this.currentState;
    }

    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    /**
     * Runs only when the surface exists and nothing is playing, and uses cdnHost as it is, without
     * IP substitution.
     */
    public void startPlaybackIfReady() {
        if (this.isSurfaceReady && !this.isPlaying) {
            this.setDataSource(this.cdnHost);
        }
    }

    public void setPlayStateListener(PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void setCompleteListener(OnPlayCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setErrorListener(PlayErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setGestureController(GestureController gestureController) {
        this.gestureController = gestureController;
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    /**
     * 播放
     *
     * @param path 保存本地视频的路径(可能是本地播放，可能是有网的缓存视频)
     * @param localIp 本地ip
     * @param cdnHost 需要播放的地址
     * @param msg 预留字段，如果为空则传""
     */
    public void playVideo(String path, String localIp, String cdnHost, String msg) {
        // Order matters: initPlayer runs first, and if the surface is already ready the call ends
        // there without choosing a source; otherwise the progress timer starts and the player is
        // paused before loading. A non-empty path is treated as a directory holding videofile.mp4.
        // If that file exists it plays locally with localIp; if not, it requests cdnHost, and with
        // no cdnHost it reports code -6. An empty path goes straight to the network request.
        this.localPath = path;
        this.cdnHost = cdnHost;
        this.initPlayer();
        if (this.isSurfaceReady) {
            return;
        }
        this.isStarted = false;
        this.startProgressTimer();
        this.pausePlayback();
        if (StringUtil.isNotEmpty(this.localPath)) {
            File file = new File(this.localPath, "videofile.mp4");
            if (file.exists()) {
                Logger.info("BaseAVPlayUI", "从本地加载音视频");
                this.isNetworkSource = false;
                this.setDataSourceWithIp(this.localPath, localIp);
            } else {
                if (StringUtil.isNotEmpty(this.cdnHost)) {
                    this.isNetworkSource = true;
                    this.requestPlayUrl(this.cdnHost, msg);
                } else {
                    if (this.errorListener != null) {
                        this.errorListener.onPlayFailed(-6);
                    }
                }
            }
        } else {
            this.isNetworkSource = true;
            this.requestPlayUrl(this.cdnHost, msg);
        }
    }

    /**
     * @param path 本地视频地址
     * @param localIp 本地ip
     */
    public void playLocalVideo(String path, String localIp) {
        // Unlike playVideo, path here names the file itself. A missing file reports code -6; an
        // empty path ends the call with nothing loaded and no callback.
        this.localPath = path;
        this.initPlayer();
        if (this.isSurfaceReady) return;
        this.isStarted = false;
        this.startProgressTimer();
        this.pausePlayback();
        if (StringUtil.isNotEmpty(this.localPath)) {
            File file = new File(this.localPath);
            if (file.exists()) {
                Logger.info("BaseAVPlayUI", "从本地加载音视频");
                this.isNetworkSource = false;
                this.setDataSourceWithIp(this.localPath, localIp);
            } else if (this.errorListener != null) {
                this.errorListener.onPlayFailed(-6);
            }
        }
    }

    /**
     * 播放网络视频
     *
     * @param cdnHost 播放地址
     * @param msg 预留字段，如果为空则传""
     */
    public void playOnlineVideo(String cdnHost, String msg) {
        // Skips any local check and requests a play address for cdnHost, after the same initPlayer
        // call and surface guard as playVideo.
        this.cdnHost = cdnHost;
        this.initPlayer();
        if (this.isSurfaceReady) return;
        this.isStarted = false;
        this.startProgressTimer();
        this.pausePlayback();
        this.isNetworkSource = true;
        this.requestPlayUrl(this.cdnHost, msg);
    }

    public abstract void initPlayer();

    public abstract void seekTo(int position);

    public abstract void setSpeed(int speed);

    public abstract void startPlayback();

    public abstract void pausePlayback();

    public abstract void stopPlayback();

    /**
     * Stops the engine, the progress timer and the loading dialog, but unlike releaseResources it
     * keeps the listeners, the handler and the activity.
     */
    public void releaseAll() {
        this.stopPlayback();
        this.cancelProgressTimer();
        this.requestHideLoading();
    }

    public abstract void releasePlayer();

    public abstract void setBrightness(float brightness);

    public abstract int getCurrentPosition();

    public abstract void onVideoSizeChanged(int width, int height);

    /**
     * 音量变化，让播放器增加或减少音量
     */
    void adjustVolume(float fraction) {
        // fraction is the signed share of the screen height dragged since touch-down, so it is
        // added to the baseline savedVolume rather than to the current volume. Example with
        // maxVolume 15 and savedVolume 6: fraction 0.2 gives 3 + 6 = 9, and fraction -0.6 gives -9
        // + 6 = -3, clamped to 0. The cast truncates toward zero, so fraction -0.1 adds -1, not
        // -2.
        if (!this.isLivePlayback()) {
            // -1 marks the baseline as not yet read; a negative stream volume is floored to 0.
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }
            // 变化的音量值
            int vol = (int) (maxVolume * fraction) + savedVolume;
            if (vol > maxVolume) {
                vol = maxVolume;
            } else if (vol < 0) {
                vol = 0;
            }
            // 调节音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 请求播放器显示加载中动画
     */
    protected void requestShowLoading() {
        // Posts the request instead of showing the dialog directly, so the dialog is handled on
        // the main looper whatever thread calls this; PlaybackMessageHandler maps 1048577 to
        // showLoadingDialog.
        this.messageHandler.sendEmptyMessage(1048577);
    }

    /**
     * The dialog is built once, with text chosen by playMode ("1" and "2" get the fixed course
     * text, others the player_load_rtsp string), and it is not cancelable, with key events going
     * to LoadingKeyListener. It is shown only while the activity is alive and the dialog is not
     * already visible; an OutOfMemoryError while building it is logged and skipped.
     */
    protected void showLoadingDialog() {
        try {
            if (this.loadingDialog == null) {
                if ("1".equals(this.playMode) || "2".equals(this.playMode)) {
                    this.loadingDialog = MyDialog.createSpinnerDialog(this.activity,
                            "课程正在加载中，听课过程中，会自动弹出知识点测试哟~");
                } else {
                    this.loadingDialog = MyDialog.createSpinnerDialog(this.activity, this.activity.getString(R.string.player_load_rtsp));
                }
                this.loadingDialog.setCancelable(false);
                this.loadingDialog.setOnKeyListener(new LoadingKeyListener(this));
            }
            if (this.activity == null || this.activity.isFinishing()) return;
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求播放器隐藏加载中动画
     */
    protected void requestHideLoading() {
        // messageHandler is null after releaseResources, so this does nothing from then on.
        if (this.messageHandler != null) {
            this.messageHandler.sendEmptyMessage(1048578);
        }
    }

    /**
     * 停止播放器加载中动画
     */
    protected void hideLoadingDialog() {
        // Skips the work once the activity is gone or finishing; an IllegalArgumentException,
        // which Android raises when a dialog's window is no longer attached, is logged.
        try {
            if (this.activity == null || this.activity.isFinishing()) {
                return;
            }
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启播放进度滚动条
     */
    protected void startProgressTimer() {
        // A non-null task means ticks are already scheduled, so repeated calls add nothing; an
        // existing Timer is reused.
        if (progressTask == null) {
            progressTask = new ProgressTimerTask();
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            // 开启定时器，1秒后开始定时更新进度条
            progressTimer.schedule(progressTask, 1000, 1000);
        }
    }

    /**
     * 关闭播放进度滚动条
     */
    protected void cancelProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so the field
        // is nulled and startProgressTimer builds a fresh one next time.
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /***
     * 请求播放地址
     *
     * @param playPath 课件地址
     * @param message 预留字段
     */
    protected void requestPlayUrl(String playPath, String message) {
        // When offline, no request is sent: playback is released and onPlayFailed() is reported.
        if (!NetUtil.isNetworkAvailable(this.activity)) {
            this.releaseAll();
            if (this.errorListener != null) {
                this.errorListener.onPlayFailed();
            }
            return;
        }
        this.requestShowLoading();// 显示加载中动画
        // One timestamp is captured here and shared by both listeners, so the success path and the
        // fallback path build their URL with the same time value.
        final String dateStr = DateUtil.format(new Date());
        PlayUrlRequest playUrlRequest = new PlayUrlRequest(new PriorityIpResponseListener(this,
                playPath, message, dateStr), new SingleIpErrorListener(this, playPath,
                message, dateStr));
        // Tagged "BaseAVPlayUI" so that releaseResources can cancel it while it is still pending.
        BaseApplication.getInstance().addToRequestQueue(playUrlRequest, "BaseAVPlayUI");
    }

    /**
     * 获取播放地址
     */
    public void resolvePlayUrl() {
        // 判断是否包含指定的IP地址，如果包含，则认为获取播放地址的请求已经包含了IP，无需再单独请求IP
        if (StringUtil.isNotEmpty(this.preferredIp)) {
            String tempURL = StringUtil.replaceIp(cdnHost, this.preferredIp);
            Logger.info("BaseAVPlayUI", "ip地址=" + tempURL);
            this.setDataSource(tempURL);
            // Cleared after one use, so the next call falls through to requestIpList.
            this.preferredIp = "";
        } else {
            this.requestIpList();
        }
    }

    /**
     * 请求流媒体服务器IP列表
     */
    private void requestIpList() {
        // Same offline guard as requestPlayUrl.
        if (!NetUtil.isNetworkAvailable(this.activity)) {
            this.releaseAll();
            if (this.errorListener != null) {
                this.errorListener.onPlayFailed();
            }
            return;
        }
        String url = UrlUtil.getIpListUrl(this.activity);
        // The success listener passes the whole '#'-separated reply to tryNextIp; the error
        // listener releases playback and reports failure.
        IpListRequest ipListRequest = new IpListRequest(url, new IpListResponseListener(this), new IpListErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(ipListRequest, "BaseAVPlayUI");
    }

    public abstract void setDataSource(String tempURL);

    public abstract void setDataSourceWithIp(String path, String ip);
    
    /**
     * 依次尝试请求流媒体服务器地址
     */
    protected void tryNextIp(String serverIps) {
        // Walks the '#'-separated list one address per call, using ipIndex as the cursor; an
        // IllegalArgumentException from setDataSource moves on at once by recursion. Example:
        // "a#b#c" with ipIndex 0 tries a and leaves ipIndex at 1; if a throws, b is tried, then c,
        // and any later call with ipIndex 3 finds no entry, then releases and reports failure. An
        // empty reply fails at once.
        if (StringUtil.isNotEmpty(serverIps)) {
            Logger.info("BaseAVPlayUI", serverIps);
            String[] ips = serverIps.split("#");
            if (this.ipIndex < ips.length) {
                String ip = ips[this.ipIndex];
                String tempURL = StringUtil.replaceIp(this.cdnHost, ip);
                // Incremented before setDataSource, so a retry, whether recursive or later, does
                // not repeat this address.
                this.ipIndex++;
                Logger.info("BaseAVPlayUI", "第" + this.ipIndex + "次ip，地址=" + tempURL);
                try {
                    this.setDataSource(tempURL);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    this.tryNextIp(serverIps);
                }
            } else {
                this.releaseAll();
                if (this.errorListener != null) {
                    this.errorListener.onPlayFailed();
                }
            }
        } else {
            this.releaseAll();
            if (this.errorListener != null) {
                this.errorListener.onPlayFailed();
            }
        }
    }

    /**
     * Final teardown, called from BasePlayer.onDestroy. Requests are cancelled first, so Volley
     * does not deliver their responses to listeners that touch the fields cleared below.
     */
    public void releaseResources() {
        BaseApplication.getInstance().cancelPendingRequests("BaseAVPlayUI");// 请求队列取消
        // The dialog is closed here and the timer stopped before the fields they use are cleared:
        // a hide message would run only after activity is null.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.cancelProgressTimer();
        this.activity = null;
        this.messageHandler = null;
        this.playStateListener = null;
        this.errorListener = null;
        this.completeListener = null;
        this.touchListener = null;
    }

    /**
     * 播放错误返回接口
     */
    public interface PlayErrorListener {
        /**
         * The no-argument form is used for network and address failures; the int form carries code
         * -6 from the local-file checks and code -4 from DownloadCheckTask.
         */
        boolean onPlayFailed();
        boolean onPlayFailed(int reason);
    }

    /**
     * 播放完成返回
     */
    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    /**
     * 播放中定时回调
     */
    public interface BufferingListener {
        /**
         * Called on the main thread about once a second while playing, with no touch in progress.
         */
        boolean onBufferingCheck();
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 4096 and leaves the work to the
     * main-looper handler.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isSurfaceReady && isPlaying && !isTouching) {
                messageHandler.sendEmptyMessage(4096);
            }
        }
    }
}
