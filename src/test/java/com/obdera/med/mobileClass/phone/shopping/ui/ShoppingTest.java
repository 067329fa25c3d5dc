/*
 * Drives the cart, order and purchase-information screens under Robolectric against a local stub
 * server that each test starts and stops. The cart loads a static ShoppingActivity.cartList, and
 * the order screen loads orderInfo for the subject ids in its intent. Results arrive
 * asynchronously, so the helpers poll with waitFor before tests read views, dialogs, toasts and
 * started intents. setUp resets the shared static state (preferences, the PageExtra login fields
 * and cartList) so that no test sees another's results.
 */
package com.obdera.med.mobileClass.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.lib.util.IoUtil;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.ui.BaseUiActivity;
import com.obdera.med.mobileClass.phone.app.ui.LoginActivity;
import com.obdera.med.mobileClass.phone.app.ui.widget.LoginManager;
import com.obdera.med.mobileClass.phone.app.ui.widget.UserInfoSaver;
import com.obdera.med.mobileClass.phone.trylisten.ui.TryListenActivity;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Cart, order, payment stand-ins and the purchase information page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	/**
	 * Started in setUp and stopped in tearDown; baseUrl gives the address the about-page test
	 * compares against.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = StubServer.start();
		PrefsBase.preferences = null;
		PrefsBase.init();
		// Every test starts as the logged-in user u1 with nothing purchased, and tests needing
		// another state change it after setUp.
		PageExtra.setLoggedIn(true);
		PageExtra.setUid("u1");
		PageExtra.setUserName("student1");
		PageExtra.setPurchased(false);
		// cartList is static and is what cart() and the tests poll on, so it must start null or a
		// waitFor would pass at once on an earlier test's list.
		ShoppingActivity.cartList = null;
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Polls done for up to 10 s, idling the main looper on each turn so posted callbacks run, and
	 * sleeping 20 ms so asynchronous work can move on; it fails with "timed out" once the deadline
	 * passes.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private static boolean payDialogShown() {
		// isShowing is not checked here, so a dialog that was shown and later closed still counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> !(d instanceof ProgressDialog));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns as soon as the list or any toast appears, so it serves both successful loads and
	 * failures that only toast.
	 */
	private ShoppingActivity cart() throws InterruptedException {
		ShoppingActivity activity = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		waitFor(() -> ShoppingActivity.cartList != null || ShadowToast.shownToastCount() > 0);
		return activity;
	}

	/**
	 * ids is one comma-joined string such as "11,12,21". After orderInfo or a toast appears, one
	 * more idle runs work posted after the load, before the caller reads views.
	 */
	private ShoppingOrderActivity order(String ids) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingOrderActivity.class)
				.putExtra("eduSubjectIDs", ids);
		ShoppingOrderActivity activity = Robolectric.buildActivity(ShoppingOrderActivity.class, intent)
				.setup().get();
		waitFor(() -> activity.orderInfo != null || ShadowToast.shownToastCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The only way to the cart: try-listen's 购买 opens login for 101, and login opens the cart. */
	@Test
	public void buyFromTryListenLogsInThenOpensTheCart() throws Exception {
		// Logs out and saves an account for student1 with uid u1, so the login below has stored
		// credentials to use.
		PageExtra.setLoggedIn(false);
		LoginManager accounts = new LoginManager(RuntimeEnvironment.getApplication());
		UserInfoSaver store = accounts.getUserStore();
		ContentValues user = new ContentValues();
		user.put("uid", "u1");
		user.put("sid", "s1");
		store.setValues(user, "student1");
		store.save();
		accounts.saveAccount("student1", "secret");
		PageExtra.setUid("");

		TryListenActivity tryListen = Robolectric.buildActivity(TryListenActivity.class).setup().get();
		tryListen.findViewById(R.id.trylisten_buy).performClick();
		Intent toLogin = shadowOf(tryListen).getNextStartedActivity();
		assertEquals(101, toLogin.getIntExtra(BaseUiActivity.FROM_KEY, 0));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("student1");
		((EditText) login.findViewById(R.id.et_password)).setText("secret");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is off only for the click and is restored before the cart loads, so the cart
		// request can still reach the stub server.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.login_btn).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		Intent toCart = shadowOf(login).getNextStartedActivity();
		assertEquals(ShoppingActivity.class.getName(), toCart.getComponent().getClassName());

		Robolectric.buildActivity(ShoppingActivity.class, toCart).setup();
		waitFor(() -> ShoppingActivity.cartList != null);
		assertEquals(2, ShoppingActivity.cartList.size());
	}

	@Test
	public void cartShowsExpandedGroupsAndTotalThenChecksOutAndReloadsOnReturn() throws Exception {
		// The controller is kept so the cart's lifecycle can be driven again after checkout.
		ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
		ShoppingActivity activity = controller.get();
		waitFor(() -> ShoppingActivity.cartList != null);
		ExpandableListView list = activity.findViewById(R.id.purchase_middle_cart);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		// Three courses from the two groups (2 + 1 children), totalling 360.00 at the stub's
		// prices.
		assertEquals("共3门课程，合计360.00元", text(activity, R.id.purchase_bottom_cart_info));
		assertFalse(progressShowing());

		activity.findViewById(R.id.purchase_bottom_cart_order).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShoppingOrderActivity.class.getName(), next.getComponent().getClassName());
		// Checkout passes every child's subject id, in list order, joined with commas.
		assertEquals("11,12,21", next.getStringExtra("eduSubjectIDs"));

		// Only created, so the order screen exists while the cart goes through stop and restart.
		Robolectric.buildActivity(ShoppingOrderActivity.class, next).create();
		// Clearing the list before the restart means the waitFor below only passes if returning to
		// the cart reloads it.
		ShoppingActivity.cartList = null;
		controller.pause().stop().restart().start().resume();
		waitFor(() -> ShoppingActivity.cartList != null);
	}

	@Test
	public void cartFailureShowsItsToast() throws Exception {
		// An unknown uid makes the cart load fail, so cart() returns on the toast rather than on
		// the list.
		PageExtra.setUid("nobody");
		cart();
		assertEquals("操作失败，请检查您的网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(progressShowing());
	}

	@Test
	public void orderShowsBackendPricesAndOffersAlipayUnionAndStudyCard() throws Exception {
		// Worked numbers: 360.00 × 0.85 = 306.00 after the gold-card discount, then 306.00 − 50.00
		// cash − 20.00 study-card cash = 236.00 to pay.
		ShoppingOrderActivity activity = order("11,12,21");
		assertEquals(3, ((ListView) activity.findViewById(R.id.purchase_middle_order_layout_lv)).getCount());
		assertEquals("360.00元", text(activity, R.id.purchase_middle_order_layout_totalprice));
		assertEquals("金卡8.5折优惠后", text(activity, R.id.purchase_middle_order_layout_cardinfo));
		assertEquals("306.00元", text(activity, R.id.purchase_middle_order_layout_cardprice));
		assertEquals("50.00元", text(activity, R.id.purchase_middle_order_layout_cash));
		assertEquals("20.00元", text(activity, R.id.purchase_middle_order_layout_studycardcash));
		assertEquals("236.00元", text(activity, R.id.purchase_middle_order_layout_actualpay));
		assertEquals("支付宝支付", text(activity, R.id.purchase_bottom_taobao_pay));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_union_pay).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_study_card).getVisibility());
		assertFalse(progressShowing());
	}

	@Test
	public void zeroAmountOffersDirectAccountPayment() throws Exception {
		// Subject 12 alone comes to 0.00 payable, so the pay button turns into direct payment and
		// the union and study-card buttons are hidden.
		ShoppingOrderActivity activity = order("12");
		assertEquals("0.00元", text(activity, R.id.purchase_middle_order_layout_actualpay));
		assertEquals("直接支付", text(activity, R.id.purchase_bottom_taobao_pay));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_union_pay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_study_card).getVisibility());
	}

	@Test
	public void orderOfBoughtSubjectsSaysSoAndFailedLoadSaysSo() throws Exception {
		order("31");
		assertEquals("您已经购买了该课程!", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion cannot pass on the earlier toast if the failed load showed
		// none.
		ShadowToast.reset();
		PageExtra.setUid("nobody");
		order("11");
		assertEquals("获取订单失败.", ShadowToast.getTextOfLatestToast());
	}

	/** Cancel closes the retry dialog; retry pays again, which fails again and shows it again. */
	private void assertFailsWithRetry(ShoppingOrderActivity activity) throws Exception {
		Button pay = activity.findViewById(R.id.purchase_bottom_taobao_pay);
		pay.performClick();
		// The pay button stays disabled while a payment is pending.
		assertFalse(pay.isClickable());
		// Runs the failure callback posted to the main looper, which opens the retry dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败", shadowOf(retry).getTitle().toString());
		assertTrue(retry.isShowing());
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(retry.isShowing());
		pay.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Retry pays again, and that failure reopens the same dialog object, which is why retry is
		// reused rather than fetched again.
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(retry.isShowing());
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(retry.isShowing());
		// The button may become clickable after the dialog closes, so it is polled.
		waitFor(pay::isClickable);
		assertFalse(PageExtra.isPurchased());
	}

	@Test
	public void alipayAndAccountPaymentsFailWithRetryDialog() throws Exception {
		// Both orders end in the same retry dialog: the one with an amount to pay, and the 0.00
		// one that pays directly.
		assertFailsWithRetry(order("11,12,21"));
		assertFailsWithRetry(order("12"));
	}

	@Test
	public void unionPayFailsWithToastAndButtonUsableAgain() throws Exception {
		ShoppingOrderActivity activity = order("11");
		Button union = activity.findViewById(R.id.btn_union_pay);
		// Union pay reports failure straight away by toast, with no dialog and no idle needed
		// before the assertions.
		union.performClick();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(union.isClickable());
		assertFalse(PageExtra.isPurchased());
	}

	@Test
	public void studyCardRedrawsTheUnchangedOrder() throws Exception {
		ShoppingOrderActivity activity = order("11");
		TextView actualPay = activity.findViewById(R.id.purchase_middle_order_layout_actualpay);
		String amount = actualPay.getText().toString();
		// Blanking the field first shows that the click really redraws it, with the same amount.
		actualPay.setText("");
		activity.findViewById(R.id.btn_study_card).performClick();
		assertEquals(amount, actualPay.getText().toString());
	}

	@Test
	public void payingLoggedOutOpensLoginForTheCart() throws Exception {
		ShoppingOrderActivity activity = order("11");
		// Logged out only after the order loaded, so the login check happens at click time.
		PageExtra.setLoggedIn(false);
		activity.findViewById(R.id.purchase_bottom_taobao_pay).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(101, login.getIntExtra(BaseUiActivity.FROM_KEY, 0));
		assertFalse(payDialogShown());
	}

	@Test
	public void payingWithoutNetworkOnlyShowsTheNetworkToast() throws Exception {
		ShoppingOrderActivity activity = order("11");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the order loaded, so only the pay click meets the missing
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.purchase_bottom_taobao_pay).performClick();
		assertEquals("网络连接错误,请检查您的网络!", ShadowToast.getTextOfLatestToast());
		assertFalse(payDialogShown());
	}

	@Test
	public void successFromTheTestsOwnCallOffersReturnThatClosesTheScreen() throws Exception {
		ShoppingOrderActivity activity = order("11");
		// Called directly because AlipayPayment.pay only ever posts onAlipayFailed.
		activity.onAlipaySuccess();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付宝支付成功", shadowOf(done).getTitle().toString());
		assertTrue(PageExtra.isPurchased());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming shows a progress dialog and finishes the screen after a delay; idleFor
		// advances the looper clock by 3 s, past that delay.
		assertTrue(progressShowing());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutPageOpensFromTheCartAndKeepsLinksInside() throws Exception {
		ShoppingActivity cart = cart();
		cart.findViewById(R.id.purchase_bottom_cart_about).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		ShoppingAboutActivity about = Robolectric.buildActivity(ShoppingAboutActivity.class, next).setup().get();
		WebView web = about.findViewById(R.id.purchase_middle_about);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = stub.baseUrl() + "/course/Shop/about.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Reads the served page directly to confirm it links to pay.html, the link followed below.
		assertTrue(IoUtil.readString(new URL(page).openStream()).contains("pay.html"));
		// While the page loads, the progress dialog shows and the WebView stays hidden.
		assertTrue(progressShowing());
		assertEquals(View.GONE, web.getVisibility());

		WebViewClient client = shadowOf(web).getWebViewClient();
		String link = stub.baseUrl() + "/course/Shop/pay.html";
		// True means the client handles the link itself, loading it into the same WebView instead
		// of passing it on.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Finishing the load shows the WebView and dismisses the progress dialog.
		client.onPageFinished(web, link);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(progressShowing());
	}
}
