/*
 * Order payment screen. initData requests the order for the subject ids passed in the intent, and
 * onOrderLoaded stores the response map in orderInfo and renders it through showOrderInfo.
 * showOrderInfo also sets payType from payMoney and shows or hides the UnionPay and study-card
 * controls to match. Each payment helper reports back through the listener interfaces this class
 * implements; those callbacks open a cached success or retry dialog and set the purchased flag in
 * PageExtra. The success dialog's buttons post delayed messages to OrderResultHandler, which
 * either finishes the screen or opens CourseActivity.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.data.DataLoader;
import com.obdera.med.mobileClass.phone.shopping.adapter.OrderSubjectAdapter;
import com.obdera.med.mobileClass.phone.shopping.bean.OrderResult;
import com.obdera.med.mobileClass.phone.shopping.config.AccountPayConfig;
import com.obdera.med.mobileClass.phone.shopping.config.AlipayConfig;
import com.obdera.med.mobileClass.phone.shopping.config.StudyCardConfig;
import com.obdera.med.mobileClass.phone.shopping.config.UnionPayConfig;
import com.obdera.med.mobileClass.phone.shopping.request.OrderRequest;
import com.obdera.med.mobileClass.phone.shopping.request.RequestResult;
import com.obdera.med.mobileClass.phone.shopping.util.ListViewUtil;
import com.obdera.pay.AccountPayment;
import com.obdera.pay.AlipayPayment;
import com.obdera.pay.StudyCardPayment;
import com.obdera.pay.UnionPayment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单支付界面
 */
public class ShoppingOrderActivity extends ShoppingBaseActivity implements
		AccountPayment.OnAccountPayListener, AlipayPayment.OnAlipayListener,
		StudyCardPayment.OnStudyCardListener, UnionPayment.OnUnionPayListener,
		OrderRequest.OnOrderListener {

	ImageButton backButton;

	ListView subjectList;
	TextView totalPriceView, cardInfoView, cardPriceView, cashView,
			studyCardCashView, actualPayView;
	/**
	 * Package-visible so that PayEnableTask can make it clickable again.
	 */
	Button payButton;
	private Button studyCardButton;
	private Button unionPayButton;
	/**
	 * Each listener is built once per activity and shared by the two cached dialogs.
	 */
	private DialogInterface.OnClickListener returnListener = new ReturnCourseClickListener(this);
	private DialogInterface.OnClickListener myCourseListener = new MyCourseClickListener(this);
	private DialogInterface.OnClickListener retryListener = new RetryPayClickListener(this);
	private DialogInterface.OnClickListener cancelListener = new CancelClickListener(this);
	/** 订单信息 */
	protected Map<String, Object> orderInfo;
	/** 实付款 */
	private String payMoney;
	/** 余额 */
	private String account;
	/** 支付方式，可能值：account直接支付，alipay支付宝支付 */
	private String payType;
	/** 网络请求 */
	private DataLoader dataLoader;
	/** 延时关闭界面或跳转课程 */
	private Handler handler = new OrderResultHandler(this);
	/**
	 * A new instance is created on each study-card click and replaces the previous one.
	 */
	private StudyCardPayment studyCardPay;
	/**
	 * Created on first use and reused afterwards, so the title passed on the first call stays on
	 * later shows.
	 */
	private AlertDialog returnDialog;
	private AlertDialog retryDialog;
	/**
	 * Kept so that onActivityResult can call verify on the same instance that started the payment.
	 * It stays null until payByUnionPay runs.
	 */
	private UnionPayment unionPay;
	private View unionPayLayout;
	private View unionPayDivider;

	@Override
	protected void initViews() {
		CartState.setShown(false);
		titleLayout.findViewById(R.id.purchase_title_pay).setVisibility(View.VISIBLE);
		middleLayout.findViewById(R.id.purchase_middle_order).setVisibility(
				View.VISIBLE);
		bottomLayout.findViewById(R.id.purchase_bottom_taobao).setVisibility(
				View.VISIBLE);

		backButton = (ImageButton) titleLayout
				.findViewById(R.id.purchase_title_pay_back);
		subjectList = (ListView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_lv);
		// Hidden until showOrderInfo attaches subjects, so an empty list is not visible while the
		// order loads.
		subjectList.setVisibility(View.INVISIBLE);
		totalPriceView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_totalprice);
		cardInfoView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_cardinfo);
		cardPriceView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_cardprice);
		cashView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_cash);
		studyCardCashView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_studycardcash);
		actualPayView = (TextView) middleLayout
				.findViewById(R.id.purchase_middle_order_layout_actualpay);

		payButton = (Button) bottomLayout.findViewById(R.id.purchase_bottom_taobao_pay);
		studyCardButton = (Button) bottomLayout.findViewById(R.id.btn_study_card);
		unionPayButton = (Button) bottomLayout.findViewById(R.id.btn_union_pay);
		// Looked up on the whole activity rather than on bottomLayout. showUnionPayViews and
		// hideUnionPayViews toggle these two views together with the UnionPay and study-card
		// buttons.
		unionPayLayout = findViewById(R.id.rl_unionpay);
		unionPayDivider = findViewById(R.id.v_unionpay);
	}

	/**
	 * 开始加载数据
	 */
	@Override
	protected void initData() {
		// The loader receives the same OrderResultHandler that serves the delayed close and course
		// messages.
		dataLoader = new DataLoader(getApplicationContext(), handler);
		// All subject ids arrive in one string extra, which is passed to the request unchanged.
		String eduSubjectIds = getIntent().getStringExtra("eduSubjectIDs");
		showProgress("\u6b63\u5728\u52a0\u8f7d,\u8bf7\u60a8\u8010\u5fc3\u7b49\u5f85...");
		OrderRequest orderRequest = new OrderRequest(
				getApplicationContext(), dataLoader);
		orderRequest.setListener(this);
		// The result arrives in onOrderLoaded or onOrderFailed, and both hide the progress shown
		// above.
		orderRequest.load(PageExtra.getUid(), eduSubjectIds);
	}

	/**
	 * 设置监听：返回、支付、学习卡支付、银联支付
	 */
	@Override
	protected void initListeners() {
		// All four buttons route to this activity's onClick, which dispatches on the view id.
		initTitleButton(backButton);
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		studyCardButton.setOnClickListener(this);
		unionPayButton.setOnClickListener(this);
	}

	/**
	 * Called from onOrderLoaded and onReloadOrder. There are three cases. With a non-empty subject
	 * list, the list is shown and sized to its rows. With an empty or missing map, a toast is
	 * shown and the method returns without filling prices. When the map has data but no subjects,
	 * a different toast is shown and the prices are still filled.
	 */
	private void showOrderInfo() {
		ArrayList subjects = (ArrayList) orderInfo
				.get("subjects");
		if (subjects != null && subjects.size() != 0) {
			subjectList.setAdapter(new OrderSubjectAdapter(this,
					subjects));
			ListViewUtil.setListViewHeight(subjectList);
			subjectList.setVisibility(View.VISIBLE);
		} else if (null == orderInfo || orderInfo.size() == 0) {
			MyToast.showToast(getApplicationContext(), "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!");
			return;
		} else {
			MyToast.showToast(getApplicationContext(), "\u60a8\u5df2\u7ecf\u8d2d\u4e70\u4e86\u8be5\u8bfe\u7a0b!");
		}
		// These keys must match the order response map exactly, including cousesMoney, zk and
		// cardbalance.
		String courseMoney = (String) orderInfo.get("cousesMoney");
		String discountRate = (String) orderInfo.get("zk");
		String agio = (String) orderInfo.get("agio");
		String cardName = (String) orderInfo.get("cardName");

		String discountMoney = (String) orderInfo.get("discountMoney");
		String cardBalance = (String) orderInfo.get("cardbalance");

		// payMoney is read again by payByAlipay and payByUnionPay, and both fields gate the
		// payType choice below.
		this.account = (String) orderInfo.get("account");
		this.payMoney = (String) orderInfo.get("payMoney");

		// String concatenation turns a null value into the text null, which is shown before the
		// unit suffix.
		totalPriceView.setText(courseMoney + "\u5143");
		cardPriceView.setText(discountMoney + "\u5143");
		cashView.setText(account + "\u5143");
		studyCardCashView.setText(cardBalance + "\u5143");
		actualPayView.setText(payMoney + "\u5143");

		// 显示
		middleLayout.setVisibility(View.VISIBLE);

		// When zk equals "1", the label includes agio. Any other zk value, including null, uses
		// only cardName, and a null name becomes an empty string.
		if ("1".equals(discountRate)) {
			cardInfoView.setText(cardName + agio + "\u6298\u4f18\u60e0\u540e");
		} else {
			if (null == cardName) {
				cardName = "";
			}
			cardInfoView.setText(cardName + "\u4f18\u60e0\u540e");
		}
		/* 设置付款状态 */
		if (payMoney != null && account != null) {
			// Any positive amount, for example "12.50", selects Alipay and shows the UnionPay and
			// study-card controls. "0" or "0.00" selects account payment and hides them. A
			// non-numeric payMoney throws NumberFormatException here.
			if (Double.valueOf(Double.parseDouble(payMoney)) > 0.0) {
				payType = "alipay";
				payButton.setText("\u652f\u4ed8\u5b9d\u652f\u4ed8");
				showUnionPayViews();
			} else {
				payType = "account";
				payButton.setText("\u76f4\u63a5\u652f\u4ed8");
				hideUnionPayViews();
			}
		}
	}

	/**
	 * The study-card button is hidden as well, so with nothing to pay only the main pay button
	 * remains.
	 */
	private void hideUnionPayViews() {
		unionPayButton.setVisibility(View.GONE);
		unionPayLayout.setVisibility(View.GONE);
		unionPayDivider.setVisibility(View.GONE);
		studyCardButton.setVisibility(View.GONE);
	}

	private void showUnionPayViews() {
		unionPayButton.setVisibility(View.VISIBLE);
		unionPayLayout.setVisibility(View.VISIBLE);
		unionPayDivider.setVisibility(View.VISIBLE);
		studyCardButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.purchase_bottom_taobao_pay:
			// submitOrder disables the pay button for one second through PayEnableTask before
			// pay() starts, which blocks a double submission.
			submitOrder();
			pay();
			break;
		case R.id.btn_union_pay:
			// 禁止快速点击
			unionPayButton.setClickable(false);
			// The button is made clickable again by onActivityResult on success,
			// onUnionPaySuccess, onUnionPayFailed or enableUnionPayButton.
			payByUnionPay();
			break;
		case R.id.btn_study_card:
			// Built fresh on each click. Its outcome returns through the OnStudyCardListener
			// methods this activity implements.
			studyCardPay = new StudyCardPayment(this,
					new StudyCardConfig());
			studyCardPay.setListener(this);
			studyCardPay.pay(PageExtra.getUid(), PageExtra.getSid());
			break;
		case R.id.purchase_title_pay_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The success dialog cannot be cancelled. Its positive button leads to code 10010, which
	 * finishes the screen after 3000 ms. Its negative button leads to code 10, which opens
	 * CourseActivity after 3000 ms.
	 */
	private void showReturnDialog(String title) {
		// 支付成功，返回
		if (returnDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setPositiveButton("\u8fd4\u56de", returnListener);
			builder.setNegativeButton("\u6211\u7684\u8bfe\u7a0b", myCourseListener);
			returnDialog = builder.create();
		}
		returnDialog.show();
	}

	/**
	 * The failure dialog cannot be cancelled. Its retry button calls pay() again, and its cancel
	 * button only closes the dialog.
	 */
	private void showRetryDialog(String title) {
		if (retryDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setPositiveButton("\u91cd\u8bd5", retryListener);
			builder.setNegativeButton("\u53d6\u6d88", cancelListener);
			retryDialog = builder.create();
		}
		retryDialog.show();
	}

	/**
	 * pay
	 */
	final void pay() {
		// When checkLogin returns false, this method does nothing further.
		if (checkLogin()) {
			// 判断网络状态
			if (NetUtil.isNetworkAvailable(this)) {
				// These are two separate ifs, but payType holds a single value, so at most one
				// method runs, and a null payType runs none.
				if ("account".equals(payType)) {
					payByAccount();
				}
				if ("alipay".equals(this.payType)) {
					payByAlipay();
				}
			} else {
				MyToast.showToast(getApplicationContext(), "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!");
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void submitOrder() {
		payButton.setClickable(false);
		new PayEnableTask(this).execute();
	}

	/**
	 * 完成支付
	 */
	final void scheduleFinish() {
		// OrderResultHandler receives code 10010 after 3000 ms, hides progress and finishes the
		// activity.
		Message msg = new Message();
		msg.what = 10010;
		handler.sendMessageDelayed(msg, 3000L);
	}

	/**
	 * 返回课程
	 */
	final void scheduleReturnToCourse() {
		// Code 10 makes the handler start CourseActivity and then finish this screen, after the
		// same 3000 ms delay.
		Message msg = new Message();
		msg.what = 10;
		handler.sendMessageDelayed(msg, 3000L);
	}

	/**
	 * 支付宝支付
	 */
	public void payByAlipay() {
		// The activity itself is passed as the context here, while account payment gets the
		// application context. The amount is the payMoney string from the order map.
		AlipayPayment alipayWeb = new AlipayPayment(
				this,
				new AlipayConfig());
		alipayWeb.setListener(this);
		alipayWeb.pay(PageExtra.getUid(), this.payMoney);
	}

	/**
	 * 帐号支付
	 */
	public void payByAccount() {
		AccountPayment accountPay = new AccountPayment(
				getApplicationContext(),
				new AccountPayConfig());
		accountPay.setListener(this);
		// Only the user id is passed, so this call supplies no amount.
		accountPay.pay(PageExtra.getUid());
	}

	@Override
	public void onAccountPaySuccess() {
		// The purchased flag is set only on this success path, after the dialog is shown.
		showReturnDialog("\u5e10\u53f7\u652f\u4ed8\u6210\u529f");
		PageExtra.setPurchased(true);
	}

	@Override
	public void onAccountPayFailed() {
		showRetryDialog("\u652f\u4ed8\u5931\u8d25");
	}

	/**
	 * 银联支付
	 */
	private void payByUnionPay() {
		// 定义银联支付类，注册回调接口
		unionPay = new UnionPayment(this,
				new UnionPayConfig());
		unionPay.setListener(this);
		// Passes the user name, an empty second argument and payMoney. The outcome is read back in
		// onActivityResult from the pay_result extra.
		unionPay.pay(PageExtra.getUserName(), "",
				payMoney);
	}

	/**
	 * 银联支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every request code is treated the same way, because only the pay_result extra is
		// inspected.
		if (data == null) {
			return;
		}
		String payResult = null;
		Bundle bundle = data.getExtras();
		payResult = bundle.getString("pay_result");
		if (payResult != null) {
			// 支付成功后进行校验
			if (payResult.equalsIgnoreCase("success")) {
				unionPayButton.setClickable(true);
				hideProgress();
				showProgress("\u6b63\u5728\u9a8c\u8bc1...");
				unionPay.verify(PageExtra.getUserName());
			} else if (payResult.equalsIgnoreCase("fail")) {
				onUnionPayFailed();
			} else if (payResult.equalsIgnoreCase("cancel")) {
				onUnionPayFailed();
			}
		}
	}

	/**
	 * 银联支付成功
	 */
	@Override
	public void onUnionPaySuccess() {
		unionPayButton.setClickable(true);
		hideProgress();
		showReturnDialog("\u652f\u4ed8\u6210\u529f");
		PageExtra.setPurchased(true);
	}

	@Override
	public void onUnionPayFailed() {
		unionPayButton.setClickable(true);
		hideProgress();
		Toast.makeText(getApplicationContext(), "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_LONG)
				.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOrderLoaded(RequestResult result) {
		// Progress is hidden first, so it clears even when the result or its map is null, in which
		// case nothing is rendered.
		hideProgress();
		if (result != null) {
			// The result is cast to OrderResult, and the map is read from it under the key map.
			orderInfo = (Map) ((OrderResult) result).getValue("map");
			if (orderInfo != null) {
				showOrderInfo();
			}
		}
	}

	@Override
	public void onOrderFailed() {
		hideProgress();
		MyToast.showToast(getApplicationContext(), "\u83b7\u53d6\u8ba2\u5355\u5931\u8d25.");
	}

	@Override
	public void onOrderRefreshed() {

	}

	@Override
	public void enableUnionPayButton() {
		// Called through one of the payment listener interfaces so that a payment helper can
		// re-enable the UnionPay button.
		unionPayButton.setClickable(true);
	}

	@Override
	public void onAlipaySuccess() {
		showReturnDialog("\u652f\u4ed8\u5b9d\u652f\u4ed8\u6210\u529f");
		PageExtra.setPurchased(true);
	}

	@Override
	public void onPaymentCancelled() {
	}

	@Override
	public void onAlipayFailed() {
		showRetryDialog("\u652f\u4ed8\u5931\u8d25");
	}

	@Override
	public void onReloadOrder() {
		// Re-renders from the existing orderInfo without making a new request, so orderInfo must
		// already have been set by onOrderLoaded.
		showOrderInfo();
	}
}
