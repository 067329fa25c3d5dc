/*
 * Reads the user code and password and logs in through LoginManager. It logs in on the server when
 * a network is available and offline otherwise. It then sends the user to a screen chosen by the
 * extras it was started with. readIntentExtras stores the from type and a transfer marker. After
 * login, navigateAfterLogin either runs a TransferHelper transfer or opens the screen mapped from
 * the from type. The last stored user name is filled in for the user when the screen opens.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.entity.UserEntity;
import com.obdera.med.mobileClass.phone.app.helper.TransferHelper;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginFailCallback;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager.LoginSuccessCallback;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginView;
import com.obdera.med.mobileClass.phone.faq.ui.FaqAllListActivity;
import com.obdera.med.mobileClass.phone.note.ui.CourseStoreActivity;
import com.obdera.med.mobileClass.phone.note.ui.NoteListActivity;
import com.obdera.med.mobileClass.phone.practice.ui.QuestionCollectAct;
import com.obdera.med.mobileClass.phone.practice.ui.WrongCollectAct;
import com.obdera.med.mobileClass.phone.shopping.ui.ShoppingActivity;
import com.obdera.med.mobileClass.phone.trylisten.ui.TryListenActivity;

/**
 * 登录界面
 */
public class LoginActivity extends BaseUiActivity {

	LoginView loginView;
	LoginManager loginManager;
	String studentCode;
	String password;
	Context context;
	/**
	 * Registered on LoginManager only for online logins; the fail callback below is registered
	 * only for offline ones.
	 */
	private LoginSuccessCallback<ContentValues> loginSuccessCallback = new LoginCallback(this);
	private LoginFailCallback loginFailCallback = new OfflineLoginCallback(this);

	/**
	 * Defaults to 100 when the starting intent carries no FROM_KEY, and 100 leads to the course
	 * list.
	 */
	int fromType;
	/**
	 * Holds the string extra stored under the key extra_from_transfer. navigateAfterLogin treats
	 * it as a transfer only when the value equals that same text.
	 */
	String transferFrom;

	@Override
	protected void initView() {
		loginView = new LoginView(uiContext);
		setContentView(loginView);
		readIntentExtras();
	}

	private void readIntentExtras() {
		fromType = getIntent().getIntExtra(BaseUiActivity.FROM_KEY, 100);

		transferFrom = getIntent().getStringExtra("extra_from_transfer");

	}

	@Override
	protected void initData() {
		context = this;
		loginManager = new LoginManager(context);
	}

	@Override
	protected void bindListeners() {
		loginView.setOnClickListener(new LoginClickListener(this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started for result that succeeds closes login too.
		if (RESULT_OK == resultCode) {
			finish();
		}
	}

	@Override
	protected void fillViews() {
		String lastUserName = loginManager.getUserStore().getLastUserName();
		UserEntity user = loginManager.getUserStore().getUser(lastUserName);
		if (user != null) {
			// 给密码解码
			try {
				// The stored password is decoded with the device key in AppConstants.key. If
				// decoding throws, the trace is printed and the user name is still shown.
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
		// An empty user code is reported before the password is checked, and either failure stops
		// the login without sending a request.
		if (!StringUtil.isNotEmpty(studentCode)) {
			MyToast.showToast(context, "请输入学员代码");
			return;
		}
		if (!StringUtil.isNotEmpty(password)) {
			MyToast.showToast(context, "请输入密码");
			return;
		}
		// With a network, the progress text is shown and a server login starts. Without one,
		// loginOffline checks the credentials and no progress is shown.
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

	/**
	 * 处理登录完成后的动作。
	 */
	final void navigateAfterLogin() {

		if ("extra_from_transfer".equals(transferFrom)) {
			new TransferHelper(this).transfer();
			finish();
		} else {
			jumpToTarget();
		}

	}

	private void jumpToTarget() {
		// 100 and 107 both go to the course list; unknown values start nothing.
		switch (fromType) {
		case 100:
		case 107:
			startActivity(new Intent(context, CourseActivity.class));
			finish();
			break;
		case 101:
			startActivity(new Intent(context, ShoppingActivity.class));
			finish();
			break;
		case 102:
			startActivity(new Intent(context, FaqAllListActivity.class));
			finish();
			break;
		case 103:
			startActivity(new Intent(context, WrongCollectAct.class));
			finish();
			break;
		case 104:
			startActivity(new Intent(context, QuestionCollectAct.class));
			finish();
			break;
		case 105:
			startActivity(new Intent(context, CourseStoreActivity.class));
			finish();
			break;
		case 106:
			startActivity(new Intent(context, NoteListActivity.class));
			finish();
			break;
		// An unknown value also leaves this screen open, because finish runs only in the matched
		// cases.
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A login reached from try-listen (107) goes back there on back; every other source
			// just closes.
			if (fromType == 107) {
				startActivity(new Intent(context, TryListenActivity.class));
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
