/*
 * Collects a feedback message and a phone number, checks them, and passes them to FeedbackSender.
 * The inherited hooks set the layout and find the views, keep the activity reference, wire the
 * back and submit buttons, and set the title. Both fields are read only when submit is clicked, so
 * the checks see the current text. The back button hides the soft keyboard before it closes the
 * screen.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.feedback.FeedbackSender;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.PhoneUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseUiActivity {

	private Button submitButton;
	private EditText feedbackMessageEdit;
	private EditText feedbackPhoneEdit;
	private String feedbackContent;
	private String feedbackPhone;
	/**
	 * Set to this in initData and used as the context for toasts, the network check and the
	 * sender, so it is null until initData has run.
	 */
	private FeedbackActivity activity;
	private Button leftButton;
	private TextView titleView;

	@Override
	protected void initView() {
		this.setContentView(R.layout.setting_feedback_activity);
		findViews();

	}

	private void findViews() {
		submitButton = (Button) this.findViewById(R.id.submit_btn);
		feedbackMessageEdit = (EditText) this
				.findViewById(R.id.feedbackMessageEditText);
		feedbackPhoneEdit = (EditText) this
				.findViewById(R.id.feedbackPhoneEditText);
		leftButton = (Button) findViewById(R.id.head_left);
		titleView = (TextView) findViewById(R.id.head_title);
	}

	@Override
	protected void initData() {
		activity = this;
	}

	@Override
	protected void bindListeners() {

		initLeftButton(leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 隐藏输入法
				hideKeyboard(feedbackPhoneEdit.getWindowToken());
				finish();
			}
		});

		// 设置提交按钮的监听
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
			}

		});

	}

	/**
	 * 提交反馈信息到服务器
	 */
	final void submitFeedback() {

		// The network is checked first, so with no connection the user sees only the network hint
		// and no field is checked.
		if (NetUtil.isNetworkAvailable(activity)) {

			// 获得反馈内容
			feedbackContent = feedbackMessageEdit.getText().toString();
			// 获得输入电话号码
			feedbackPhone = feedbackPhoneEdit.getText().toString();
			// 获得反馈内容的个数
			int length = feedbackContent.length();

			// The checks run in a fixed order and stop at the first failure: empty content, too
			// long, too short, empty phone, then a badly formed phone. A 5-character message fails
			// the minimum, 6 to 300 characters pass, and 301 fails.
			if (!StringUtil.isNotEmpty(feedbackContent)) {

				MyToast.showToast(activity, "请填写反馈信息，谢谢您的支持");
			} else if (300 < length) {
				MyToast.showToast(activity, "内容字数不能大于300个");

			} else if (6 > length) {
				MyToast.showToast(activity, "内容字数不能小于6个");

			} else if (!StringUtil.isNotEmpty(feedbackPhone)) {

				MyToast.showToast(activity, "请输入您的电话");

			} else if (!PhoneUtil.isPhoneNumber(feedbackPhone)) {
				MyToast.showToast(activity, "输入的号码有误");

			} else {

				// A new sender is made for each submission, and nothing here clears the fields or
				// closes the screen afterwards.
				FeedbackSender feedbackSender = new FeedbackSender(
						activity);
				// 提交反馈信息到服务器
				feedbackSender.send(feedbackPhone, feedbackContent);
			}
		} else {
			MyToast.showToast(activity, R.string.please_check_network);
		}

	}

	@Override
	protected void fillViews() {
		titleView.setText("问题反馈");
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param token
	 */
	private void hideKeyboard(IBinder token) {

		// getWindowToken returns null when the view is not attached to a window, and then there is
		// nothing to hide. HIDE_NOT_ALWAYS leaves a keyboard open if it was forced open.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
