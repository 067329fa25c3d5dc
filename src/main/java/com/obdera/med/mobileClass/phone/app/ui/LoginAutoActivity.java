/*
 * Logs the user in the same way as LoginActivity. It can also fetch a course's video chapters and
 * hand them back to the caller in a result intent. The course id and courseware id come from the
 * extras cwID and cwareID. loadSubjectInfo saves the current sid and queues a subject request.
 * loadVideoChapters first tries a cached response keyed by course, purchase state and user. Only
 * on a miss does it call requestVideoChapters, which builds a signed URL and queues the network
 * request. No network or a missing id ends the screen at once.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.dao.VideoChapterDao;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.data.VideoResponseParser;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;
import com.obdera.med.mobileClass.phone.app.entity.VideoAllInfo;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.app.service.RequestFactory;
import com.obdera.med.mobileClass.phone.app.service.VideoChaptersRequest;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginFailCallback;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginSuccessCallback;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginView;
import com.obdera.med.mobileClass.phone.app.util.RequestTypes.CourseType;
import com.obdera.med.mobileClass.phone.app.util.ResultChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginAutoActivity extends BaseUiActivity {

    LoginView loginView;
    LoginManager loginManager;
    String studentCode;
    String password;
    Context context;
    ArrayList<VideoChapter> videoChapters;
    String cwareId;
    String cacheKey;
    VideoChapterDao videoCache;
    /**
     * 1 asks for the free chapter list and 2 for the purchased one. loadVideoChapters and
     * requestVideoChapters both reset it from isPurchased.
     */
    private String getType = "1";
    /**
     * Set in loadVideoChapters before it calls requestVideoChapters, which reads it to decide
     * whether to send the user name.
     */
    private boolean isPurchased;
    private String courseId;
    /**
     * Registered only for online logins; the fail callback is registered only for offline ones.
     */
    private LoginSuccessCallback<ContentValues> loginSuccessCallback = new AutoLoginCallback(this);
    private LoginFailCallback loginFailCallback = new AutoOfflineLoginCallback(this);

    @Override
    protected void initView() {
        loginView = new LoginView(uiContext);
        setContentView(loginView);
    }

    @Override
    protected void initData() {
        context = this;
        videoCache = new VideoChapterDao(context);
        loginManager = new LoginManager(uiContext);
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("cwID");
        cwareId = intent.getStringExtra("cwareID");
    }

    @Override
    protected void bindListeners() {
        loginView.setOnClickListener(new AutoLoginClickListener(this));

    }

    @Override
    protected void fillViews() {
        String lastUserName = loginManager.getUserStore().getLastUserName();
        UserEntity user = loginManager.getUserStore().getUser(lastUserName);
        if (user != null) {
            // 给密码解码
            try {
                user.setPassword(Decoder.decode(user.getPassword(), AppConstants.key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginView.setuserName(user.getUserName());
        }
    }

    /**
     * 登录
     */
    final void doLogin() {
        studentCode = loginView.getEditTextuserName();
        password = loginView.getEditTextuserPsw();
        if (!StringUtil.isNotEmpty(studentCode)) {
            MyToast.showToast(context, "请输入学员代码");
            return;
        }
        if (!StringUtil.isNotEmpty(password)) {
            MyToast.showToast(context, "请输入密码");
            return;
        }
        if (NetUtil.isNetworkAvailable(context)) {
            loginView.showProgress("正在登录，请稍候...");
            //向服务器发送登陆请求，并进行页面的跳转
            loginManager.setOnLoginSuccess(loginSuccessCallback);
            loginManager.login(studentCode, password);
        } else {
            loginManager.setOnLoginFail(loginFailCallback);
            loginManager.loginOffline(studentCode, password);
        }
    }

    final void loadSubjectInfo() {
        String sid = PageExtra.getSid();
        // Copies the sid held in PageExtra into preferences before the subject request is queued.
        AppPreferences.getInstance().setSid(sid);
        BaseApplication.getInstance().addToRequestQueue
                (RequestFactory.getInstance().create(this, CourseType.Subject,
                        new AutoLoginListListener(this), new AutoLoginErrorListener(this), null));
    }


    final void loadVideoChapters() {
        // With no network or a missing courseware or course id there is nothing to load. The
        // progress is dismissed and the screen closes without setting a result.
        if (!(NetUtil.isNetworkAvailable(context)) || cwareId == null || courseId == null) {
            loginView.dismissProgress();
            finish();
            return;
        }
        int subjectId = PageExtra.getSubjectId();
        String uid = PageExtra.getUid();
        isPurchased = VideoChapterDao.hasPurchased(subjectId, uid);
        if (isPurchased) {
            getType = "2";
        } else {
            getType = "1";
        }
        String cwareApi = AppConfig.getInstance().getProperties().getProperty("cwareapi");
        String courseInterface = AppConfig.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE");
        // The cache key hashes the API base, interface path, course id, get type and user name. A
        // purchase (type 1 to 2) or a different user therefore gives a different key and misses
        // the old entry.
        cacheKey = DigestUtil.digest(cwareApi + courseInterface + courseId + getType + PageExtra.getUserName());
        VideoResponseParser videoParser = new VideoResponseParser(context);
        VideoAllInfo videoAllInfo = videoParser.parse(cacheKey);
        // A missing or invalid cached response falls through to the network. Otherwise the
        // chapters are read from the local database for this courseware and user.
        if (!(ResultChecker.isValid(videoAllInfo))) {
            requestVideoChapters();
        } else {
            videoChapters = (ArrayList<VideoChapter>) videoCache.getChapters(cwareId, PageExtra.getUid());
            Intent intent = new Intent();
            intent.putExtra("videoChapters", videoChapters);
            // The result code is RESULT_CANCELED even on success; callers must read the extra rather
            // than rely on the code.
            setResult(RESULT_CANCELED, intent);
            loginView.dismissProgress();
            finish();

        }

    }

    private void requestVideoChapters() {
        Map<String, String> paramsJiaMi = new HashMap<>();
        String ptime = DateUtil.format(new Date());
        // pkey is a digest of the configured personal key joined with ptime, and the same ptime is
        // sent beside it, so both values must come from one timestamp.
        paramsJiaMi.put("pkey", DigestUtil.digest(AppConfig.getInstance().getProperties().getProperty("PERSONAL_KEY1") + ptime));
        paramsJiaMi.put("ptime", ptime);
        paramsJiaMi.put("classid", courseId); // 课程Id
        paramsJiaMi.put("sid", PageExtra.getSid());
        paramsJiaMi.put("platformSource", AppConstants.SOURCE);
        // UserName is sent only when asking for the purchased list.
        if (isPurchased) {
            getType = "2";
            paramsJiaMi.put("GetType", "2");
            paramsJiaMi.put("UserName", PageExtra.getUserName());
        } else {
            getType = "1";
            paramsJiaMi.put("GetType", "1");
        }
        String cwareApi = AppConfig.getInstance().getProperties().getProperty("cwareapi");
        String couserMyVideoInterface = AppConfig.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE");
        String url = StringUtil.buildUrl(cwareApi + couserMyVideoInterface, paramsJiaMi);
        VideoChaptersRequest videoChaptersRequest = new VideoChaptersRequest(context, url, new AutoChaptersListener(this), new AutoChaptersErrorListener(this));

        // Besides the URL, the request is given the courseware id, user id and get type.
        videoChaptersRequest.setParams(cwareId, PageExtra.getUid(), getType);
        BaseApplication.getInstance().addToRequestQueue(videoChaptersRequest);

    }

}
