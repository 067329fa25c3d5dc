/*
 * Base activity for the player screens. onCreate switches the window to fullscreen, reads the
 * course and video extras from the launching intent, and registers broadcast receivers for headset
 * plugging and connectivity changes. Those receivers, and the call-state listener that init()
 * attaches through TelephonyManager, share one set of callback objects that hand events back to
 * this activity's abstract headset and network hooks. A screen-bright wake lock is held only
 * between onResume and onPause. onDestroy undoes each registration and releases the video player
 * and paper objects, so both receivers registered in onCreate must still be registered when the
 * activity is destroyed.
 */
package com.obdera.frame.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.CallStateListener;
import com.obdera.frame.player.listener.ConnectNetReceiver;
import com.obdera.frame.player.listener.HeadPhonePlugReceiver;
import com.obdera.frame.player.listener.HeadsetPlugListener;
import com.obdera.frame.player.listener.HeadsetUnplugListener;
import com.obdera.frame.player.listener.NetworkListener;
import com.obdera.frame.player.paper.PaperManager;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.playback.AbstractVideoPlayer;
import com.obdera.res.R;

import java.util.ArrayList;

/**
 * 播放器基础类
 */
public abstract class BasePlayer extends BaseActivity {
    protected View backButton;
    protected TextView titleTextView;
    public TextView progressTextView;
    protected SeekBar trackSeekBar;
    protected ViewGroup controlsLayout;
    protected View previousButton;
    public View playButton;
    protected View nextButton;
    protected View showToolButton;

    /**
     * Filled in readIntentExtras from the extras "cwID", "cwareID" and "cwareName".
     */
    protected String cwId, cwareId, cwareName;
    protected ArrayList videos;
    protected TelephonyManager telephonyManager;
    protected KeyguardManager.KeyguardLock keyguardLock;
    /**
     * 电源管理：
     * PowerManager.ACQUIRE_CAUSES_WAKEUP:让屏幕从一开始就亮起来
     * PowerManager.SCREEN_BRIGHT_WAKE_LOCK：亮度最大
     * PowerManager.SCREEN_DIM_WAKE_LOCK：亮度是最小亮度
     * PowerManager.ON_AFTER_RELEASE：释放掉WakeLock之后，还会保持屏幕亮一段时间
     */
    protected PowerManager.WakeLock wakeLock;
    protected HeadPhonePlugReceiver headPhonePlugReceiver;
    protected ConnectNetReceiver connectNetReceiver;
    protected boolean hasLaunched = true;
    public boolean isFirstLaunch = true;
    protected boolean isHeadsetPlugged = false;
    protected boolean isNetworkConnected = false;
    protected boolean isScreenLocked = false;
    protected boolean isPaused = false;
    protected boolean playOnResume = true;
    public boolean isLandscape = true;
    /**
     * Read by init(): when false, no PaperManager is fetched and paperManager stays null, so a
     * subclass must change it before init runs.
     */
    protected boolean paperEnabled = true;
    public PaperUI paperUi;
    public PaperManager paperManager;
    protected boolean isActive = true;
    protected int lastSeekPosition = -1;
    protected int lastPosition = -1;
    protected float lastBrightness = -1;
    public int defaultSpeed = 1;
    public String cwareUrl;
    public AbstractVideoPlayer videoPlayer;
    public View speedButton;
    /**
     * 当前章节索引
     */
    protected int videoIndex = 1;
    /**
     * 当前播放的url
     */
    protected String url = "";

    /**
     * Created and registered in init(); onDestroy unregisters it only when it is non-null, so a
     * destroy that comes before init is tolerated.
     */
    private CallStateListener phoneStateListener;
    /**
     * Built once per activity with a reference back to it, and shared by the headset receiver and
     * the call-state listener; both have it detached again in onDestroy.
     */
    private HeadsetPlugListener playListener = new PlayerHeadsetCallback(this);
    private HeadsetUnplugListener pauseListener = new PlayerHeadsetUnplugCallback(this);
    /**
     * Handed to the connectivity receiver in registerNetReceiver; PlayerNetworkCallback forwards
     * availability changes to onNetworkAvailable and onNetworkLost.
     */
    private NetworkListener networkListener = new PlayerNetworkCallback(this);

    public boolean getPlayOnResume() {
        return playOnResume;
    }

    public void setPlayOnResume(boolean playOnResume) {
        this.playOnResume = playOnResume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示

        // Extras are read before the receivers are registered and before a subclass continues its
        // own onCreate after super, so cwareId, videos and url are already set by then.
        this.readIntentExtras();
        this.registerHeadsetReceiver();
        this.registerNetReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, newConfig.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 申请设备电源锁
        this.acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume acquires the lock again
        this.releaseWakeLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 注册耳机插拔监听器
     */
    protected void registerHeadsetReceiver() {
        // The receiver is registered before its listeners are set, and unregisterHeadsetReceiver
        // reverses both. That must happen once per registration, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        headPhonePlugReceiver = new HeadPhonePlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headPhonePlugReceiver, filter);
        headPhonePlugReceiver.setPlayListener(playListener);
        headPhonePlugReceiver.setPauseListener(pauseListener);
    }

    /**
     * 注册网络监听器
     */
    protected void registerNetReceiver() {
        connectNetReceiver = new ConnectNetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connectNetReceiver, filter);
        connectNetReceiver.setNetworkListener(networkListener);
    }

    private void unregisterNetReceiver() {
        this.unregisterReceiver(connectNetReceiver);
    }

    private void unregisterHeadsetReceiver() {
        // 注销监听器
        this.unregisterReceiver(headPhonePlugReceiver);
        headPhonePlugReceiver.setPlayListener(null);
        headPhonePlugReceiver.setPauseListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterHeadsetReceiver();
        this.unregisterNetReceiver();
        // Normally a no-op here, because onPause has already released and cleared the lock.
        this.releaseWakeLock();

        // Cleared before the call listener is unregistered below, which is why that step looks
        // TelephonyManager up again instead of using this field.
        telephonyManager = null;
        keyguardLock = null;
        headPhonePlugReceiver = null;
        // Unregisters the call listener and drops its references to this activity's callbacks.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            phoneStateListener.setPlayListener(null);
            phoneStateListener.setPauseListener(null);
            phoneStateListener = null;
        }
        // Each of these objects is released only when it has been set.
        if (videoPlayer != null) {
            videoPlayer.releaseResources();
        }
        if (paperUi != null) {
            paperUi.release();
        }
        // init() sets paperManager only when paperEnabled is true.
        if (paperManager != null) {
            paperManager.release();
        }

        // Drops queued network requests tagged with this activity's TAG; the video player cancels
        // its own requests under the tag "BaseAVPlayUI" in releaseResources.
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        Logger.info(TAG, "onDestroy");
    }

    /**
     * 申请电源锁
     */
    private void acquireWakeLock() {
        Logger.info("", "屏幕唤醒打开");
        // A new lock is made on every call. Pairing this with onPause, which releases the lock and
        // nulls it, keeps a single lock held between onResume and onPause.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getLocalClassName());
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        Logger.info("", "屏幕唤醒关闭");
        // Nulling after release lets later calls skip release(); a reference-counted WakeLock
        // throws if it is released more times than it was acquired.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void init() {
        // 键盘锁管理器对象
        keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock(getLocalClassName());
        // 获取电话服务
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 加载监听器
        phoneStateListener = new CallStateListener();
        // The same play and pause callbacks used for headset events are attached here too, so a
        // call-state change reaches the same subclass hooks.
        phoneStateListener.setPlayListener(playListener);
        phoneStateListener.setPauseListener(pauseListener);
        // LISTEN_CALL_STATE makes TelephonyManager deliver call-state changes to this listener
        // until onDestroy registers it again with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (paperEnabled) {
            paperManager = PaperManager.getInstance(context);
        }
    }

    @Override
    protected void findViews() {
        // findViewById returns null for an id that is not in the current layout, so a layout
        // without, for example, speedButton leaves that field null; the casts assume TextView and
        // SeekBar views.
        backButton = findViewById(R.id.backButton);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        trackSeekBar = (SeekBar) findViewById(R.id.trackSeekbar);
        progressTextView = (TextView) findViewById(R.id.progressTextView);

        previousButton = findViewById(R.id.previousButton);
        playButton = findViewById(R.id.playButton);
        nextButton = findViewById(R.id.nextButton);
        showToolButton = findViewById(R.id.showToolButton);
        speedButton = findViewById(R.id.speedButton);
    }

    /**
     * 获取Intent传递过来的数据
     */
    protected void readIntentExtras() {
        // getString yields null and getInt yields 0 for a missing key, so a launch without "index"
        // sets videoIndex to 0, replacing its default of 1; videos is cast unchecked from the
        // serialized extra.
        Bundle extras = getIntent().getExtras();
        cwId = extras.getString("cwID");
        cwareId = extras.getString("cwareID");
        cwareUrl = extras.getString("cwareUrl");
        cwareName = extras.getString("cwareName");
        videoIndex = extras.getInt("index");
        videos = (ArrayList) extras.getSerializable("videos");
        url = extras.getString("url");
        Logger.info(TAG, "cwID=" + cwId + " cwareID=" + cwareId + " cwareUrl=" + cwareUrl + " videoIndex=" + videoIndex
                + " url=" + url);
    }

    /**
     * Reached through PlayerHeadsetCallback, which both the headset receiver and the call-state
     * listener hold as their play listener.
     */
    protected abstract void onHeadsetPlugged();

    protected abstract void onHeadsetUnplugged();

    /**
     * Reached through PlayerNetworkCallback from the connectivity receiver; onNetworkLost is its
     * counterpart.
     */
    protected abstract void onNetworkAvailable();

    protected abstract void onNetworkLost();
}
