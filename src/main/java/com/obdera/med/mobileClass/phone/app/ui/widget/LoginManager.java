/*
 * Drives login for the login screen. login builds a signed GET url and queues a Volley
 * StringRequest, whose reply is flattened into ContentValues and passed to the success callback.
 * loginOffline checks a password against the locally stored copy and reports through the fail
 * callback. Each callback must be set before its path runs, since both paths call it directly. The
 * other methods persist the outcome: saved password, session id, per-user uid, current-user state
 * in PageExtra, the last-login keys, and a background course sync.
 */
package com.obdera.med.mobileClass.phone.app.ui.widget;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.crypto.Encryptor;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;
import com.obdera.med.mobileClass.phone.app.service.RequestFactory;
import com.obdera.med.mobileClass.phone.app.util.RequestTypes.CourseType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 在线登录（后台）与离线登录（本地保存的账号），以及登录结果的保存
 */
public class LoginManager {

	/** 在线登录的应答：onSuccess 收到应答各字段，onFailure 表示请求失败 */
	public interface LoginSuccessCallback<T> {
		/**
		 * Receives every top-level field of the reply as a string, regardless of any status field
		 * inside it.
		 */
		void onSuccess(T values);

		void onFailure();
	}

	/** 离线登录的结果：onNoNetwork 表示本地没有该账号，需要联网登录 */
	public interface LoginFailCallback {
		/**
		 * Gets the locally stored user, including the saved uid and sid, when the password
		 * matches.
		 */
		void onSuccess(UserEntity user);

		/**
		 * The account is stored locally but the password did not match.
		 */
		void onFailure();

		void onNoNetwork();
	}

	private final Context context;
	/**
	 * Used by login and its reply handler; the network error, the parse error and the success path
	 * all report through it.
	 */
	private LoginSuccessCallback<ContentValues> successCallback;
	/**
	 * Used only by loginOffline.
	 */
	private LoginFailCallback failCallback;

	public LoginManager(Context context) {
		this.context = context;
	}

	public void setOnLoginSuccess(LoginSuccessCallback<ContentValues> callback) {
		successCallback = callback;
	}

	public void setOnLoginFail(LoginFailCallback callback) {
		failCallback = callback;
	}

	public void login(String user, String pwd) {
		Properties properties = AppConfig.getInstance().getProperties();
		// ptime is both sent as its own parameter and appended to PERSONAL_KEY1 before digesting
		// into pkey, so both must come from this single Date.
		String ptime = DateUtil.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", user);
		params.put("passwd", pwd);
		params.put("ptime", ptime);
		params.put("pkey", DigestUtil.digest(properties.getProperty("PERSONAL_KEY1") + ptime));
		params.put("deviceid", DeviceUtil.getDeviceId(context));
		params.put("platformSource", AppConstants.SOURCE);
		// The base url is courseapi followed by USER_LOGIN, and StringUtil.buildUrl adds the
		// parameters to it.
		String url = StringUtil.buildUrl(properties.getProperty("courseapi")
				+ properties.getProperty("USER_LOGIN"), params);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onLoginResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP error and an unparseable reply both end in onFailure,
						// so the caller cannot tell them apart.
						successCallback.onFailure();
					}
				}));
	}

	/** 应答的每个字段都以字符串放入 ContentValues */
	private void onLoginResponse(String response) {
		ContentValues values = new ContentValues();
		try {
			JSONObject json = new JSONObject(response);
			// getString turns numbers and booleans into text, so every value lands in
			// ContentValues as a String.
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			// A body that is not a JSON object fails the whole reply, and no partial values are
			// delivered.
			successCallback.onFailure();
			return;
		}
		successCallback.onSuccess(values);
	}

	public void loginOffline(String user, String pwd) {
		// getUser returns null when the name or its saved password is empty, and that case is
		// treated as no local account.
		UserEntity entity = getUserStore().getUser(user);
		if (entity == null) {
			failCallback.onNoNetwork();
		} else if (Decoder.decode(entity.getPassword(), AppConstants.key).equals(pwd)) {
			failCallback.onSuccess(entity);
		} else {
			failCallback.onFailure();
		}
	}

	public UserInfoSaver getUserStore() {
		return new UserInfoSaver(context);
	}

	/**
	 * When reply values are present, the uid, user name and sid go through UserInfoSaver. When
	 * values is null, the offline UserEntity fills PageExtra and also sets the logged-in flag,
	 * which the online branch leaves to updateLoginState.
	 */
	public void saveUserInfo(ContentValues values, String user, UserEntity entity) {
		if (values != null) {
			UserInfoSaver saver = new UserInfoSaver(context);
			saver.setValues(values, user);
			saver.save();
		} else {
			PageExtra.setUid(entity.getUid());
			PageExtra.setUserName(entity.getUserName());
			PageExtra.setSid(entity.getSid());
			PageExtra.setLoggedIn(true);
		}
	}

	/**
	 * Only the reply's sid is stored; the user argument is not read.
	 */
	public void saveLoginResult(ContentValues values, String user) {
		saveSessionId(context, values.getAsString("sid"));
	}

	/** 密码以设备 key 加密保存 */
	public void saveAccount(String user, String pwd) {
		// The key is the user name plus _pwd, which UserInfoSaver.getUser reads back and
		// loginOffline decodes with AppConstants.key.
		AppPreferences.getInstance().save(user + "_pwd", Encryptor.encrypt(AppConstants.key, pwd));
	}

	/** 写入启动时恢复登录所读的各键 */
	public void updateLoginState() {
		// Reads the uid and user name from PageExtra, so it must run after saveUserInfo has set
		// them.
		PageExtra.setLoggedIn(true);
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.setInt("lastlogin", 1);
		prefs.save("lastlogintime", DateUtil.format(new Date()));
		prefs.save("lastuserid", PageExtra.getUid());
		prefs.save("lastusername", PageExtra.getUserName());
	}

	/** 后台取一次用户的课程，保存到本地 */
	public void startSync() {
		// No listener or error listener is given, so nothing here sees the result or a failure.
		BaseApplication.getInstance().addToRequestQueue(RequestFactory.getInstance()
				.create(context, CourseType.Subject, null, null, null));
	}

	/**
	 * The sid is set in PageExtra and written through AppPreferences.setSid; the context parameter
	 * is not read.
	 */
	public void saveSessionId(Context context, String sid) {
		PageExtra.setSid(sid);
		AppPreferences.getInstance().setSid(sid);
	}
}
