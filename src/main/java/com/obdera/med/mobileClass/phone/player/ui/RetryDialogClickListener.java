/*
 * Confirm button of the network error dialog. When online, it requests the key list again, which
 * leads to local recovery; when offline, it asks the user to connect.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.DialogInterface;

import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.MyToast;

/**
 * 监听者 网络提示对话框的确定按钮，有网时重新请求播放密钥
 * 
 */
class RetryDialogClickListener implements DialogInterface.OnClickListener {
	final BaseAVPlayUI owner;

	RetryDialogClickListener(BaseAVPlayUI baseAVPlayUI) {
		owner = baseAVPlayUI;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (NetUtil.isNetworkAvailable(owner.activity)) {
			owner.requestPlayKey();
		} else {
			MyToast.showToast(owner.activity.getApplicationContext(), "请连接网络");
		}
	}
}
