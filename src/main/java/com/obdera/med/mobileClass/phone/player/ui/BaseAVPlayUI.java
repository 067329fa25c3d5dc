/*
 * Abstract base for a course audio/video player screen. Subclasses supply the playback primitives
 * such as playUrl, playUrlWithKey, seekTo and pause, and this class decides what to feed them.
 * loadVideo plays a downloaded file with a fixed key, or shows the loading dialog and requests
 * signed play info, whose listeners call playUrl. Local failures go through requestPlayKey and
 * recoverLocalVideo, which try the next key in keyList. Online failures go through requestIpList
 * and playNextUrl, which swap the host's IP one entry at a time and call fallbackListener when
 * none is left.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.request.IpListRequest;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.util.UrlUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.ui.ModelApplication;
import com.obdera.med.mobileClass.phone.course.entity.CourseWare;
import com.obdera.med.mobileClass.phone.player.request.KeyListRequest;
import com.obdera.med.mobileClass.phone.player.request.PlayInfoRequest;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * UI基类
 */
public abstract class BaseAVPlayUI {
    /**
     * Created lazily by startProgressTimer and discarded with progressTask by stopProgressTimer. A
     * cancelled java.util.Timer cannot schedule again, so it is set back to null rather than
     * reused.
     */
    protected Timer timer;

    protected boolean ready = false;

    /** 课件信息 */
    protected CourseWare course;
    /**
     * Loading spinner. showLoadingDialog always replaces it with a new instance, while
     * dismissLoadingDialog only cancels it and keeps the reference.
     */
    protected ProgressDialog progressDialog;
    protected TimerTask progressTask;
    protected Activity activity;
    /**
     * started, paused and finished are read on the Timer thread by PlayProgressTask to decide
     * whether to post a progress tick. finished stops ticks even while playing.
     */
    protected boolean started = false;
    /**
     * Candidate keys for the downloaded file. recoverLocalVideo reads its size, so it has to be
     * set before that method runs; KeyListSuccessListener replaces it with each non-null response.
     */
    protected List<String> keyList;
    /**
     * Receives message 3 once a second from PlayProgressTask, which is how ticks from the Timer
     * thread reach this handler's thread.
     */
    protected Handler handler;

    public RelativeLayout rootLayout;
    protected boolean paused = false;
    protected int playCount = 0;
    protected int errorCount = 0;

    protected boolean finished = false;
    protected int downloadRetries = 0;
    /**
     * keyIndex and urlIndex only ever grow here. Because keyIndex starts at 0, the first recovery
     * uses the second key.
     */
    protected int keyIndex = 0;
    /**
     * Index of the next address to try in the '#'-separated IP list passed to playNextUrl.
     */
    protected int urlIndex = 0;
    public SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected AlertDialog alertDialog;
    protected int seekPosition = 0;
    /**
     * Built with this instance as owner. Its click calls requestPlayKey when the network is up.
     */
    private DialogInterface.OnClickListener positiveListener = new RetryDialogClickListener(this);
    /**
     * URL whose IP part playNextUrl replaces with each address from the IP list.
     */
    protected String host;
    protected String cwareId;
    protected int duration = 0;
    protected ModelApplication application;
    public StartListener startListener;

    public void setActionListener(PlayActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public PlayActionListener actionListener;

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public abstract void hideControls();
    public abstract void stop();
    public abstract void seekTo(int position);
    public abstract void playUrl(String url);
    public abstract void playUrlWithKey(String url, String streamKey);
    public abstract int getPosition();
    public abstract void setSpeed(int speed);

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void setVolume(float volume);

    public abstract void release();

    /**
     * 已下载的课件播放本地视频，否则请求在线播放地址
     */
    protected void loadVideo() {
        Logger.info("BaseAVPlayUI", "loadActionUrl");
        // A download counts as playable only when its state is 1 and videofile.mp4 exists in the
        // course directory. playUrlWithKey is given the directory, not the file.
        File file = new File(course.getPath() + File.separator + "videofile.mp4");
        if (course.getDownloadState() == 1 && file.exists()) {
            playUrlWithKey(course.getPath(), AppConstants.LOCAL_VIDEO_KEY);
        } else if (StringUtil.isNotEmpty(course.getVideo().getVideoUrl())
                || StringUtil.isNotEmpty(course.getVideo().getAudioUrl())) {
            // Reached only when the video or audio URL is non-empty. With both empty, loadVideo
            // shows nothing and sends no request.
            showLoadingDialog();
            requestOnlinePlayUrl();
        }
    }


    protected void showLoadingDialog() {
        // Any existing dialog is dismissed and dropped, so the null check below always passes and
        // every call builds a new dialog.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = MyDialog.createSpinnerDialog(activity, activity.getString(R.string.player_load_rtsp));
            // Not cancelable, so back does not close it. BackKeyListener finishes the activity
            // instead.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new BackKeyListener(this));
        }
        // The dialog is still created and stored when the activity is finishing; only show is
        // skipped.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏等待dialog
     */
    protected void dismissLoadingDialog() {
        if (progressDialog != null) {
            // cancel keeps the instance in progressDialog, and a later showLoadingDialog discards
            // it.
            progressDialog.cancel();
        }
    }

    /**
     * Runs on the Timer thread once a second after startProgressTimer schedules it. It only posts
     * message 3 and leaves the work to handler.
     */
    private class PlayProgressTask extends TimerTask {
        @Override
        public void run() {
            if (finished)
                return;
            if (started && !paused) {
                // 播放中每秒通知handler一次
                handler.sendEmptyMessage(3);
            }

        }

    }


    /**
     * 播放过程中回调方法
     */
    public void onPositionChanged(int position, int total, int bufferPosition, boolean isBuffering){
    }

    /**
     * 缓冲过程中回调方法
     */
    public void onBufferChanged(int position, int total, boolean isBuffering){
    }

    /**
     * 本地课件播放失败，恢复播放
     */
    protected void recoverLocalVideo(String localPath) {
        // A null or empty path returns without any message.
        if (StringUtil.isEmpty(localPath)) {
            return;
        }
        File videoFile = new File(localPath + File.separator + "videofile.mp4");
        File keyFile = new File(localPath + File.separator + "videofile.dat");
        // Both videofile.mp4 and videofile.dat must exist. If either is missing, no key is tried
        // and the user is asked to download again.
        if (videoFile.exists() && keyFile.exists()) {
            // Example: with 3 keys and keyIndex 0, successive calls play with keyList[1], then
            // keyList[2]. The third call fails 2 < 2 and shows the toast. The bound of 10 caps the
            // keys tried at ten, even for longer lists.
            if (keyIndex < keyList.size() - 1 && keyIndex < 10) {
                keyIndex++;
                playUrlWithKey(localPath, keyList.get(keyIndex));
            } else {
                MyToast.showCenteredToast(activity.getApplicationContext(), "恢复失败，请重新下载!");
            }
        } else {
            MyToast.showToast(activity.getApplicationContext(), "文件丢失，请重新下载!");
        }
    }

    /**
     * 网络错误时弹出提示
     */
    protected void showNetworkErrorDialog() {
        // Built on the first call and reused afterwards, so its title, message and button listener
        // never change.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("视频无法播放，请开启网络恢复");
            builder.setPositiveButton("确定", positiveListener);
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    /**
     * 请求本地视频的播放密钥列表
     */
    protected void requestPlayKey() {
        // Returns silently when offline or on a restricted network, so no key list arrives and
        // recoverLocalVideo is not reached.
        if (!NetUtil.isNetworkAvailable(activity)) {
            return;
        }
        if (NetUtil.isRestrictedNetwork(activity)) {
            return;
        }
        Map<String, String> valueMap = new HashMap<String, String>();
        Properties properties = AppConfig.getInstance().getProperties();
        String ptime = DateUtil.format(new Date());
        // pkey is the digest of PERSONAL_KEY1 followed by ptime. The same ptime string is sent
        // alongside it.
        String pkey = DigestUtil.digest(properties.getProperty("PERSONAL_KEY1") + ptime);
        valueMap.put("ptime", ptime);
        valueMap.put("pkey", pkey);
        valueMap.put("uid", PageExtra.getUid());
        valueMap.put("deviceid", DeviceUtil.getDeviceId(activity));
        String keyListUrl = properties.getProperty("cwareapi") + properties.getProperty("COURSE_GET_KEY_INTERFACE");
        keyListUrl = StringUtil.buildUrl(keyListUrl, valueMap);
        // On success the list replaces keyList and recoverLocalVideo retries the course path. On
        // failure a toast reports that recovery failed.
        KeyListRequest listRequest = new KeyListRequest(keyListUrl, new KeyListSuccessListener(this), new KeyListErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(listRequest);
    }

    /**
     * 请求Ip列表
     */
    protected void requestIpList() {
        // When offline, the fallback runs at once and no request is queued.
        if (!NetUtil.isNetworkAvailable(activity)) {
            if (fallbackListener != null) {
                fallbackListener.onFallback();
            }
            return;
        }
        String url = UrlUtil.getIpListUrl(activity);
        IpListRequest ipRequest = new IpListRequest(url,
                new PlayUrlSuccessListener(this), new PlayUrlErrorListener(this));
        // The request is added under the tag "BaseAVPlayUI". Its response string goes to
        // playNextUrl.
        BaseApplication.getInstance().addToRequestQueue(ipRequest, "BaseAVPlayUI");
    }

    /**
     * 依此播放ip列表url列表
     */
    protected void playNextUrl(String serverResult) {
        String playUrl = "";
        if (StringUtil.isNotEmpty(serverResult)) {
            Logger.info("BaseAVPlayUI", serverResult);
            // Example: for "a#b#c" with urlIndex 0, address a replaces the host's IP, urlIndex
            // becomes 1 and the log reads 第1次. Once urlIndex reaches 3, the fallback runs instead.
            String[] ips = serverResult.split("#");
            if (urlIndex < ips.length) {
                String ip = ips[urlIndex];
                playUrl = StringUtil.replaceIp(host, ip);
                // urlIndex advances before playUrl is called, so a later call with the same list
                // moves on to the next address.
                urlIndex++;
                Logger.info("BaseAVPlayUI", "第" + urlIndex + "次ip,url=" + playUrl);
                playUrl(playUrl);
            } else if (fallbackListener != null) {
                fallbackListener.onFallback();
            }
        } else if (fallbackListener != null) {
            fallbackListener.onFallback();
        }
    }

    protected void startProgressTimer() {
        // Does nothing while a task is already scheduled, so repeated calls add no extra ticks.
        if (this.progressTask == null) {
            this.progressTask = new PlayProgressTask();
            if (this.timer == null) {
                this.timer = new Timer();
            }
            // The first tick comes after one second, then one each second.
            this.timer.schedule(this.progressTask, 1000, 1000);
        }
    }

    protected void stopProgressTimer() {
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
        // Both references are cleared so that the next startProgressTimer builds a new Timer and
        // task.
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * 请求播放链接
     */
    protected void requestOnlinePlayUrl() {
        Properties properties = AppConfig.getInstance().getProperties();
        String url = properties.getProperty("courseapi") + properties.getProperty("PLAY_ONLINE_MSG");
        Map<String, String> params = new HashMap<String, String>();
        String chapterId = course.getChapterId();
        // requestTime is stored on the instance before signing because PlayInfoSuccessListener
        // builds the play URL with this same string.
        requestTime = DateUtil.format(new Date());
        // pkey digests cwareId, chapterId, sid, requestTime and PERSONAL_KEY3, concatenated in
        // that order. All of them except the key are also sent as plain parameters.
        String pkey = DigestUtil.digest(cwareId + chapterId + PageExtra.getSid() + requestTime
                + properties.getProperty("PERSONAL_KEY3"));
        params.put("cwareID", cwareId);
        params.put("chapterID", chapterId);
        params.put("sid", PageExtra.getSid());
        params.put("pkey", pkey);
        params.put("time", requestTime);
        String onlineUrl = StringUtil.buildUrl(url, params);
        // On success, playUrl gets a URL built from the course play path with the response and
        // requestTime. On error, the URL is built with both left empty.
        PlayInfoRequest playRequest = new PlayInfoRequest(onlineUrl, new PlayInfoSuccessListener(this),
                new PlayInfoErrorListener(this));
        BaseApplication.getInstance().addToRequestQueue(playRequest);
    }

    /**
     * Written by requestOnlinePlayUrl and read by PlayInfoSuccessListener.
     */
    String requestTime;

    /**
     * Called when online playback has nowhere left to go: no network in requestIpList, a failed IP
     * list request, an empty list, or every entry already tried. These callers ignore its boolean
     * result.
     */
    public FallbackListener fallbackListener;

    public static interface FallbackListener {
        boolean onFallback();
    }

    public static interface StartListener {
        void onStart();
    }
    public static interface PlayActionListener {
        void onAction();
    }

    /**
     * Sets the same title on the title bar text and the player's own title text. Both views must
     * exist in the activity's layout.
     */
    protected void setTitle(String title){
        TextView titleText = (TextView) activity.findViewById(R.id.titlebarTextView_new);
        TextView playerTitle = (TextView) activity.findViewById(R.id.player_titleTextView);
        titleText.setText(title);
        playerTitle.setText(title);
    }
}
