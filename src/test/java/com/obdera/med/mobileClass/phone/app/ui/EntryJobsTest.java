/*
 * Runs the app's entry flows against the stub server: application start, the guide screen, online
 * and offline login, login that returns course chapters, web registration, and the course list
 * with its user menu. Login state lives in static PageExtra fields and in shared preferences, so
 * setUp clears both and tearDown wipes the preferences. Most actions finish on a background thread
 * and post their result back, so the tests poll with await and run the main looper until an
 * activity is finishing or a toast appears. The network is switched between none and mobile
 * through the ConnectivityManager shadow to choose between online and local login.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.dao.VideoChapterDao;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.data.VideoResponseParser;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.faq.ui.FaqAllListActivity;
import com.obdera.med.mobileClass.phone.note.ui.CourseStoreActivity;
import com.obdera.med.mobileClass.phone.note.ui.NoteListActivity;
import com.obdera.med.mobileClass.phone.practice.ui.QuestionCollectAct;
import com.obdera.med.mobileClass.phone.practice.ui.WrongCollectAct;
import com.obdera.med.mobileClass.phone.trylisten.ui.TryListenActivity;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Start, guide, login (online, offline, for chapters), registration, course list and user menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

	private ModelApplication app;
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		app = (ModelApplication) RuntimeEnvironment.getApplication();
		// The preferences handle is dropped and initialised again, so this test's application
		// context is the one in use.
		PrefsBase.preferences = null;
		PrefsBase.init();
		// The PageExtra values are static and would otherwise carry the last test's user into this
		// one.
		PageExtra.setLoggedIn(false);
		PageExtra.setUid("");
		PageExtra.setSid("");
		PageExtra.setUserName("");
		PageExtra.setSubjectId(0);
		stub = StubServer.start();
	}

	@After
	public void tearDown() {
		stub.stop();
		// The stored login, passwords and cache times are removed so that no test depends on an
		// earlier one.
		PrefsBase.preferences.edit().clear().commit();
	}

	@Test
	public void startLoadsSettingsMakesFoldersAndRestoresARecentOrOfflineLogin() {
		assertEquals("/User/login", AppConfig.getInstance().getProperties().getProperty("USER_LOGIN"));
		assertEquals(DeviceUtil.getDeviceKey(app), AppConstants.key);
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.setInt("lastlogin", 1);
		prefs.save("lastuserid", "u1");
		prefs.save("lastusername", "s1001");
		prefs.save("u1sid", "sid-1");
		// 25 * 3600000 ms is 90,000,000 ms, 25 hours before now.
		prefs.save("lastlogintime", DateUtil.format(new Date(System.currentTimeMillis() - 25 * 3600000L)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.onCreate();
		assertFalse(PageExtra.isLogin());
		// With external storage mounted, onCreate creates the download folder under it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "med66/mobileClass/download").isDirectory());
		// No active network, so the stored session is taken as it is without checking its age.
		network(-1);
		app.onCreate();
		assertTrue(PageExtra.isLogin());
		assertEquals("sid-1", PageExtra.getSid());
		network(ConnectivityManager.TYPE_MOBILE);
		PageExtra.setLoggedIn(false);
		prefs.save("lastlogintime", DateUtil.format(new Date()));
		app.onCreate();
		assertTrue(PageExtra.isLogin());
		assertEquals("s1001", PageExtra.getUserName());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void guideOpensTryListenOrLoginAndBackExits() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.gotoLoginButton).performClick();
		Intent login = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(100, login.getIntExtra(BaseUiActivity.FROM_KEY, 0));
		guide.findViewById(R.id.gotoListenButton).performClick();
		assertEquals(TryListenActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		GuideActivity other = Robolectric.buildActivity(GuideActivity.class).setup().get();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());

		TryListenActivity tryListen = Robolectric.buildActivity(TryListenActivity.class).setup().get();
		tryListen.findViewById(R.id.trylisten_login).performClick();
		Intent fromTry = shadowOf(tryListen).getNextStartedActivity();
		assertEquals(107, fromTry.getIntExtra(BaseUiActivity.FROM_KEY, 0));
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class, fromTry).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(TryListenActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineLoginSavesTheUserAndOpensTheCourseList() {
		LoginActivity login = login(100, "s1001", "pass1001");
		await(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CourseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String sid = PageExtra.getSid();
		assertEquals("u1", PageExtra.getUid());
		// The password is stored encoded with the device key, so decoding with the same key gives
		// it back.
		assertEquals("pass1001", Decoder.decode(AppPreferences.getInstance().getString("s1001_pwd"), AppConstants.key));

		PageExtra.setLoggedIn(false);
		PageExtra.setSid("");
		// A fresh start with a current login time brings back the same session id.
		app.onCreate();
		assertTrue(PageExtra.isLogin());
		assertEquals(sid, PageExtra.getSid());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("s1001", ((EditText) again.findViewById(R.id.et_username)).getText().toString());

		List<Class<?>> targets = Arrays.asList(FaqAllListActivity.class, WrongCollectAct.class,
				QuestionCollectAct.class, CourseStoreActivity.class, NoteListActivity.class);
		// navigateAfterLogin chooses the next screen from FROM_KEY, and codes 102 to 106 match the
		// list in order: code 104 gives index 2, QuestionCollectAct.
		for (int code = 102; code <= 106; code++) {
			LoginActivity from = Robolectric.buildActivity(LoginActivity.class,
					new Intent(app, LoginActivity.class).putExtra(BaseUiActivity.FROM_KEY, code)).setup().get();
			from.navigateAfterLogin();
			assertEquals(targets.get(code - 102).getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loginAnswersShowTheirToasts() throws Exception {
		assertEquals("密码错误，请重试", loginToast("s1001", "wrong"));
		assertEquals("学员代码不存在，请检查输入是否正确", loginToast("s9999", "x"));
		get(stub.baseUrl() + "/course/User/login?username=s1002&passwd=pass1002&deviceid=other&ptime=t&pkey="
				+ DigestUtil.digest("med66key1t"));
		assertEquals("此帐号在过多设备登录", loginToast("s1002", "pass1002"));
		assertFalse(PageExtra.isLogin());
		// With the server down the request fails and the generic failure toast appears.
		stub.stop();
		assertEquals("登录失败", loginToast("s1001", "pass1001"));

		// Empty fields are rejected at once with their own toast, before any request is made.
		LoginActivity empty = login(100, "", "pass1001");
		assertEquals("请输入学员代码", ShadowToast.getTextOfLatestToast());
		login(100, "s1001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// After a wait and a looper run the latest toast is unchanged, so the empty-password case
		// posts no later toast and does not finish the activity.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		// A running stub is needed again because tearDown stops it.
		stub = StubServer.start();
	}

	@Test
	public void offlineLoginChecksTheStoredAccount() {
		await(login(100, "s1001", "pass1001")::isFinishing);
		PageExtra.setLoggedIn(false);
		network(-1);
		LoginActivity wrong = login(100, "s1001", "bad");
		assertEquals("本地登录失败，请检查学员代码或密码是否正确", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		login(100, "s7777", "x");
		assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
		LoginActivity right = login(100, "s1001", "pass1001");
		assertEquals("本地登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(PageExtra.isLogin() && "u1".equals(PageExtra.getUid()));
		assertEquals(CourseActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginForChaptersReturnsThemFromTheBackendThenFromTheCache() {
		PageExtra.setSubjectId(11);
		LoginAutoActivity first = loginForChapters();
		List<VideoChapter> chapters = chapters(first);
		assertEquals(Arrays.asList("第一章 总论", "第二章 心血管"), names(chapters));
		assertEquals("1", chapters.get(1).getVideos().get(0).getFreeFlag());
		assertTrue(chapters.get(0).getVideos().get(1).getVideoUrl().endsWith("/cware/media/lesson1.mp4"));

		VideoChapter cached = new VideoChapter();
		cached.chapterId = "x";
		cached.chapterName = "cached";
		new VideoChapterDao(app).saveChapters("c101", "u1", "2", Arrays.asList(cached));
		assertEquals(Arrays.asList("cached"), names(chapters(loginForChapters())));

		// Backdating the update time under the activity's cache key makes the cached chapters
		// count as stale.
		new VideoResponseParser(app).saveUpdateTime(first.cacheKey,
				DateUtil.format(new Date(System.currentTimeMillis() - 25 * 3600000L)));
		assertEquals(2, chapters(loginForChapters()).size());
		PageExtra.setSubjectId(21);
		assertEquals("0", chapters(loginForChapters()).get(0).getVideos().get(1).getFreeFlag());
	}

	@Test
	public void registrationPageCreatesTheUserAndLogsIn() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		RegisterWebActivity register = Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
		WebView web = register.registerView.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(get(url).contains("<form"));
		String page = post(url, "userName=s2001&password=pw2001&mobile=13800000000");
		// The JSON is the argument quoted inside "('" and "')" in the returned page.
		String json = page.substring(page.indexOf("('") + 2, page.indexOf("')"));
		RegisterWebActivity.JavaScriptInterface js = (RegisterWebActivity.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("JavaScriptInterface");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A foreign URL is taken from the WebView (true), while a URL within the registration page
		// is loaded in it (false), and it becomes the last loaded URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/"));
		assertFalse(client.shouldOverrideUrlLoading(web, url + "&page=2"));
		assertEquals(url + "&page=2", shadowOf(web).getLastLoadedUrl());
		// The bridge method is called from a separate thread, as a WebView calls JavaScript
		// interfaces off the main thread.
		onBridgeThread(() -> js.registerFinished(json));
		await(register::isFinishing);
		assertEquals(CourseActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(PageExtra.isLogin() && "s2001".equals(PageExtra.getUserName()));
		assertEquals("pw2001", Decoder.decode(AppPreferences.getInstance().getString("s2001_pwd"), AppConstants.key));
		// A name that is already taken and an empty name are both refused by the stub with an
		// error page.
		String refused = post(url, "userName=s2001&password=x&mobile=1");
		assertTrue(refused.contains("\"code\":\"-1\"") && refused.contains("<p>该用户名已被注册</p>"));
		assertTrue(post(url, "userName=&password=x").contains("<p>用户名和密码不能为空</p>"));

		// Opened with the transfer extra, a successful registration goes on to the first class
		// named in the string array instead of the course list.
		Intent transfer = new Intent(app, RegisterWebActivity.class).putExtra("extra_from_transfer", "extra_from_transfer")
				.putExtra("extra_string_array", new String[] { FaqAllListActivity.class.getName() });
		RegisterWebActivity fromTransfer = Robolectric.buildActivity(RegisterWebActivity.class, transfer).setup().get();
		fromTransfer.new JavaScriptInterface().registerFinished(json);
		await(() -> shadowOf(fromTransfer).getResultCode() == Activity.RESULT_OK);
		assertEquals(FaqAllListActivity.class.getName(), shadowOf(fromTransfer).getNextStartedActivity().getComponent().getClassName());
		// An empty answer gives the auto-login failure toast and no session.
		onBridgeThread(() -> fromTransfer.new JavaScriptInterface().registerFinished(""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("自动登录失败，没有返回值类型！", ShadowToast.getTextOfLatestToast());

		// Keys other than back are not consumed.
		assertFalse(fromTransfer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// With two history entries, the first back steps the WebView back and the second, with no
		// history left, finishes the activity.
		shadowOf(fromTransfer.registerView.getWebView()).pushEntryToHistory(url);
		shadowOf(fromTransfer.registerView.getWebView()).pushEntryToHistory(url + "&page=2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		fromTransfer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(fromTransfer.isFinishing());
		fromTransfer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(fromTransfer.isFinishing());
	}

	@Test
	public void courseListShowsTheUsersCoursesAndTheMenuLogsOut() {
		await(login(100, "s1001", "pass1001")::isFinishing);
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		ListView list = (ListView) courses.findViewById(R.id.course_list);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("内科学基础精讲", list.getAdapter().getItem(0).toString());

		courses.findViewById(R.id.head_right).performClick();
		Button menuLogin = courses.userMenu.getLoginButton();
		assertEquals("注销", menuLogin.getText().toString());
		menuLogin.performClick();
		assertEquals("登录", menuLogin.getText().toString());
		assertFalse(PageExtra.isLogin());
		app.onCreate();
		assertFalse(PageExtra.isLogin());
		menuLogin.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a LoginActivity with the given FROM_KEY, fills both fields and presses login; it does
	 * not wait for the result.
	 */
	private LoginActivity login(int from, String code, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra(BaseUiActivity.FROM_KEY, from)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(code);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/**
	 * Runs the call on a new thread and blocks until it ends.
	 */
	private static void onBridgeThread(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
	}

	/**
	 * The toast count is taken before the login so that only a toast from this login ends the
	 * wait.
	 */
	private String loginToast(String code, String password) {
		int shown = ShadowToast.shownToastCount();
		login(100, code, password);
		await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Logs in as s1001 for courseware c101 and waits until the activity has set its result and
	 * finished.
	 */
	private LoginAutoActivity loginForChapters() {
		Intent intent = new Intent(app, LoginAutoActivity.class).putExtra("cwID", "k11").putExtra("cwareID", "c101");
		LoginAutoActivity auto = Robolectric.buildActivity(LoginAutoActivity.class, intent).setup().get();
		((EditText) auto.findViewById(R.id.et_username)).setText("s1001");
		((EditText) auto.findViewById(R.id.et_password)).setText("pass1001");
		auto.findViewById(R.id.login_btn).performClick();
		await(auto::isFinishing);
		return auto;
	}

	@SuppressWarnings("unchecked")
	private static List<VideoChapter> chapters(Activity activity) {
		// The chapters travel as a Serializable list under "videoChapters" in the result intent.
		return (List<VideoChapter>) shadowOf(activity).getResultIntent().getSerializableExtra("videoChapters");
	}

	private static List<String> names(List<VideoChapter> chapters) {
		List<String> names = new ArrayList<>();
		for (VideoChapter c : chapters) {
			names.add(c.chapterName);
		}
		return names;
	}

	private void network(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A negative type means no active network. Any other type gives a connected network of
		// that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/**
	 * Polls for up to 15 s and fails with "timed out" after that. Each round runs the main looper
	 * so results posted from background threads are handled, then sleeps 10 ms.
	 */
	private static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output turns the request into a POST carrying the form as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
