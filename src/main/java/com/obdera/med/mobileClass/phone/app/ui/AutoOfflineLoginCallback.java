/*
 * Reports the outcome of the local login for LoginAutoActivity by toast. On success the found
 * UserEntity is saved as user info and subject loading continues. Failure and no-network only show
 * a message.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginFailCallback;

class AutoOfflineLoginCallback implements LoginFailCallback {

    final LoginAutoActivity activity;

    AutoOfflineLoginCallback(LoginAutoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onSuccess(UserEntity userEntity) {
	MyToast.showToast(activity.context, "本地登录成功");
	// Passes null for the server values and the local UserEntity instead, the reverse of
	// AutoLoginCallback's call.
	activity.loginManager.saveUserInfo(null, activity.studentCode, userEntity);
	activity.loadSubjectInfo();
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
