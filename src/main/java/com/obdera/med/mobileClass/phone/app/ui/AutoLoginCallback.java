/*
 * Receives the online login outcome for LoginAutoActivity, dismissing the progress indicator
 * before branching on the server's code string. Code "0" saves user info, the login result and the
 * account, refreshes login state, starts sync and then loads subject info. The known failure codes
 * only show a toast and leave the form open for another try.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginSuccessCallback;

class AutoLoginCallback implements LoginSuccessCallback<ContentValues> {

    final LoginAutoActivity activity;

    AutoLoginCallback(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onSuccess(ContentValues values) {
	activity.loginView.dismissProgress();
	// A code outside 0, -1, -4, -5 and -12, or a missing one, matches no branch, so the user sees
	// nothing beyond the dismissed progress.
	String code = (String) values.get("code");
	if ("0".equals(code)) {
	    MyToast.showToast(activity.context, "登录成功");
	    activity.loginManager.saveUserInfo(values, activity.studentCode, null);
	    activity.loginManager.saveLoginResult(values, activity.studentCode);
	    activity.loginManager.saveAccount(activity.studentCode, activity.password);
	    activity.loginManager.updateLoginState();
	    activity.loginManager.startSync();
	    activity.loadSubjectInfo();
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
