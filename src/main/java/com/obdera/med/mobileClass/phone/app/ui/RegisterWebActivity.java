/*
 * Shows a registration web page in a WebView and, when the page's script reports completion, logs
 * the new user in natively. initData builds a signed registration URL, exposes the
 * JavaScriptInterface bridge and loads the page. registerFinished parses the page's JSON, stores
 * the credentials and, on the UI thread, has submitRegister start a LoginManager login with
 * resultCallback attached. onRegisterSuccess routes a finished registration either to
 * TransferHelper or to CourseActivity. The back key steps back through web history before it
 * closes the screen.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.crypto.RequestDecryptor;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.PhoneUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.helper.TransferHelper;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager;
import com.obdera.med.mobileClass.phone.app.ui.widget.RegisterView;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebActivity extends BaseUiActivity {

	RegisterView registerView;
	String userName;
	String password;
	@SuppressWarnings("unused")
	private String mobile;
	@SuppressWarnings("unused")
	private String ssoUid;
	private boolean registering = false;
	/**
	 * Compared in onRegisterSuccess against the literal "extra_from_transfer" to choose the
	 * transfer branch.
	 */
	private String transferSource;
	LoginManager registerController;
	Context context;
	private Properties properties;
	/**
	 * Created once with the field, so every submit registers the same callback instance.
	 */
	private LoginManager.LoginSuccessCallback<ContentValues> resultCallback = new RegisterResultCallback(
			this);

	@Override
	protected void initView() {
		registerView = new RegisterView(uiContext);
		setContentView(registerView);
	}

	@Override
	protected void initData() {
		context = this;
		properties = AppConfig.getInstance().getProperties();
		registerController = new LoginManager(uiContext);
		transferSource = getIntent().getStringExtra("extra_from_transfer");
		// 注册并绑定JavaScriptInterface对象，可以用来截取js中的方法调用
		JavaScriptInterface jsi = new JavaScriptInterface();
		// The page's script reaches registerFinished through a global object of this exact name,
		// so renaming it on either side breaks the hand-off.
		registerView.getWebView().addJavascriptInterface(jsi, "JavaScriptInterface");
		registerView.getWebView().setWebViewClient(new RegisterWebViewClient(this));
		// The bridge and client are attached before loadUrl, so the first page already has them.
		registerView.getWebView().loadUrl(buildRegisterUrl());

	}

	@Override
	protected void bindListeners() {
		registerView.getHead_left().setOnClickListener(new HeadLeftClickListener(this));

	}

	/**
	 * 拦截页面点击后退按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		boolean handled;
		// Goes back through web history first; the screen closes only when there is no page to go
		// back to.
		if (registerView.getWebView().canGoBack()) {
			registerView.getWebView().goBack();
			handled = true;
		} else {
			finish();
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private String buildRegisterUrl() {
		String level = PhoneUtil.getLevel(uiContext);
		String appKey = PhoneUtil.getAppKey(uiContext);
		String deviceId = DeviceUtil.getDeviceId(uiContext);
		String pkey3 = properties.getProperty("PERSONAL_KEY3");
		String source = AppConstants.SOURCE;
		// The digest input repeats the sent values platformSource, flag, memberlevel, mid,
		// memberkey, level and appKey in this fixed order, plus PERSONAL_KEY3, which is never
		// sent. Changing the order or any value alters pkey.
		String key = source + "1" + "android" + deviceId + "YOUR_MEMBER_KEY"
				+ level + appKey + pkey3;

		String pkey = DigestUtil.digest(key);

		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("memberlevel", "android");
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("level", level);
		params.put("appKey", appKey);
		params.put("platformSource", source);
		params.put("flag", "1");
		params.put("mid", deviceId);
		params.put("mobileFlag", "2");
		// The base URL comes from the "courseapi" and "USER_REGISTER" config entries;
		// StringUtil.buildUrl then adds the query parameters.
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("USER_REGISTER");
		url = StringUtil.buildUrl(url, params);
		return url;
	}

	public class JavaScriptInterface {

		// js会调用该方法
		@JavascriptInterface
		public void registerFinished(String jsonData) {
			RequestDecryptor.decryptRequestData(jsonData);
			// The result of the first decrypt call is discarded, so the raw jsonData is what gets
			// parsed. An empty string shows a toast.
			if (!"".equals(jsonData) && jsonData != null) {
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					String resultCode = json.optString("code");

					// Only code "0" continues; any other code, or unparsable JSON, ends the call
					// silently.
					if (resultCode.equals("0")) {
						userName = json.optString("userName");
						// pwd and mobile arrive encrypted and are decrypted one by one; userName
						// and ssouid are used as they are.
						password = RequestDecryptor
								.decryptRequestData(json.optString("pwd"));
						mobile = RequestDecryptor
								.decryptRequestData(json.optString("mobile"));
						ssoUid = json.optString("ssouid");

						// The bridge runs on the WebView's own thread; the login's progress and
						// toasts need the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								submitRegister();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			} else {
				// The toast must also be posted to the UI thread, because this method runs on the
				// bridge thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyToast.showToast(RegisterWebActivity.this.uiContext, "自动登录失败，没有返回值类型！");
					}
				});
				return;
			}
		}
	}

	private void submitRegister() {
		// Without a network, only a toast is shown and the registration page stays open.
		if (NetUtil.isNetworkAvailable(context)) {
			registerView.showMessage("正在登录，请稍候...");
			// The callback is set before login starts so that the login result reaches it.
			registerController.setOnLoginSuccess(resultCallback);
			// 注册成功后直接登录
			registerController.login(userName, password);
		} else {
			MyToast.showToast(context, R.string.please_check_network);
		}
	}

	final void onRegisterSuccess() {
		// The transfer branch sets RESULT_OK but does not call finish here; the other branch opens
		// CourseActivity and then finishes.
		if ("extra_from_transfer".equals(transferSource)) {
			new TransferHelper(this).transfer();
			setResult(RESULT_OK);
		} else {
			Intent intent = new Intent(context, CourseActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		}
	}

}
