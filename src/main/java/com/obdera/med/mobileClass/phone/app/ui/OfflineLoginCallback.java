/*
 * Reports the outcome of the local login for LoginActivity by toast. On success the found
 * UserEntity is saved as user info with null server values, and the activity navigates on as it
 * does after an online login. Failure and no-network only show a message.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginFailCallback;

class OfflineLoginCallback implements LoginFailCallback {

	final LoginActivity activity;

	OfflineLoginCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(UserEntity userEntity) {
		MyToast.showToast(activity.context, "本地登录成功");
		activity.loginManager.saveUserInfo(null, activity.studentCode, userEntity);
		activity.navigateAfterLogin();
	}

	@Override
	public void onFailure() {
		MyToast.showToast(activity.context, "本地登录失败，请检查学员代码或密码是否正确");
	}

	@Override
	public void onNoNetwork() {
		MyToast.showToast(activity.context, R.string.please_check_network);
	}

}
