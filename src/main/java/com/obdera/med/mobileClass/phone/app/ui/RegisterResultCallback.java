/*
 * Handles the result of a combined register-and-login request for RegisterWebActivity. The
 * progress indicator is dismissed, then the server's code string picks the branch. Code "0" saves
 * user info through a UserInfoSaver under userName, stores the account, refreshes login state,
 * starts sync, stores sid as the session id and hands over to onRegisterSuccess. The known failure
 * codes show a toast.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginSuccessCallback;
import com.obdera.med.mobileClass.phone.app.ui.widget.UserInfoSaver;

class RegisterResultCallback implements LoginSuccessCallback<ContentValues> {

	final RegisterWebActivity activity;

	RegisterResultCallback(RegisterWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ContentValues values) {
		activity.registerView.dismissProgress();
		// Any other or missing code shows nothing, and the page stays as it is.
		String code = (String) values.get("code");
		if ("0".equals(code)) {
			MyToast.showToast(activity.context, "注册并登录成功");
			UserInfoSaver userInfoSaver = new UserInfoSaver(activity.uiContext);
			userInfoSaver.setValues(values, activity.userName);
			userInfoSaver.save();
			activity.registerController.saveAccount(activity.userName, activity.password);
			activity.registerController.updateLoginState();
			activity.registerController.startSync();
			activity.registerController.saveSessionId(activity.context,
					(String) values.get("sid"));
			activity.onRegisterSuccess();
		} else if ("-4".equals(code)) {
			MyToast.showToast(activity.context, "学员代码认证失败，请重试");
		} else if ("-1".equals(code)) {
			MyToast.showToast(activity.context, "学员代码认证失败，请重试");
		} else if ("-5".equals(code)) {
			MyToast.showToast(activity.context, "学员代码不存在，请检查输入是否正确");
		} else if ("-12".equals(code)) {
			MyToast.showToast(activity.context, "此帐号在过多设备登录");
		}
	}

	@Override
	public void onFailure() {
		activity.registerView.dismissProgress();
		MyToast.showToast(activity.context, "登录失败");
	}

}
