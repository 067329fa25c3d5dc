/*
 * Receives the online login outcome for LoginActivity, dismissing the progress indicator before
 * branching on the server's code string. Code "0" stores user info, the login result and the
 * account, refreshes login state, starts sync and then navigates on. The known failure codes only
 * show a toast, leaving the form open for another try.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginSuccessCallback;

class LoginCallback implements LoginSuccessCallback<ContentValues> {

	final LoginActivity activity;

	LoginCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ContentValues values) {
		activity.loginView.dismissProgress();
		// An unlisted or absent code matches no branch and shows no message.
		String code = (String) values.get("code");
		if ("0".equals(code)) {
			MyToast.showToast(activity.context, "登录成功");
			activity.loginManager.saveUserInfo(values, activity.studentCode, null);
			activity.loginManager.saveLoginResult(values, activity.studentCode);
			activity.loginManager.saveAccount(activity.studentCode, activity.password);
			activity.loginManager.updateLoginState();
			activity.loginManager.startSync();
			activity.navigateAfterLogin();
		} else if ("-4".equals(code)) {
			MyToast.showToast(activity.context, "密码错误，请重试");
		} else if ("-1".equals(code)) {
			MyToast.showToast(activity.context, "密码错误，请重试");
		} else if ("-5".equals(code)) {
			MyToast.showToast(activity.context, "学员代码不存在，请检查输入是否正确");
		} else if ("-12".equals(code)) {
			MyToast.showToast(activity.context, "此帐号在过多设备登录");
		}
	}

	@Override
	public void onFailure() {
		activity.loginView.dismissProgress();
		MyToast.showToast(activity.context, "登录失败");
	}

}
