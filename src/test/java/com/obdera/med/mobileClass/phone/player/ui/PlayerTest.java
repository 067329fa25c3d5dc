package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadManager2;
import com.obdera.frame.cwarepackage.download.DownloadService;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.lib.crypto.FileCrypto;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.CourseInfo;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.app.ui.CourseActivity;
import com.obdera.med.mobileClass.phone.app.ui.LoginAutoActivity;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The video player screen, engine and controls, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final String SID = "sess-123";

	private Application app;
	private StubServer stub;
	private ActivityController<SinglePlayerController> screen;
	private SinglePlayerController activity;
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PrefsBase.preferences = null;
		PrefsBase.init();
		PrefsBase.preferences.edit().putString("lastuserid", "u1").putString("u1sid", SID).commit();
		PageExtra.setUid("u1");
		PageExtra.setSid(SID);
		PageExtra.setLoggedIn(true);
		PageExtra.setPurchased(true);
		PageExtra.setSubjectId(12);
		PageExtra.setCourseId("k1");
		DownloadManager2.setDbHelper(null);
		DownloadManager2.clearTasks();
		network(ConnectivityManager.TYPE_WIFI);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startStub();
	}

	@After
	public void tearDown() {
		if (screen != null && !activity.isDestroyed()) {
			screen.pause().stop().destroy();
		}
		stub.stop();
	}

	@Test
	public void courseListOpensThePlayerWhichGetsItsChaptersThroughLogin() throws Exception {
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		CourseInfo course = new CourseInfo();
		course.subjectId = 12;
		course.courseId = "k1";
		course.cwareId = "c101";
		course.cwareName = "内科学精讲";
		course.purchased = true;
		Field list = CourseActivity.class.getDeclaredField("courses");
		list.setAccessible(true);
		list.set(courses, Arrays.asList(course));
		ListView view = courses.findViewById(R.id.course_list);
		view.setAdapter(new ArrayAdapter<>(courses, android.R.layout.simple_list_item_1, Arrays.asList(course)));
		shadowOf(view).performItemClick(0);
		Intent intent = shadowOf(courses).getNextStartedActivity();
		assertEquals(SinglePlayerController.class.getName(), intent.getComponent().getClassName());
		assertEquals("c101", intent.getStringExtra("cwareID"));

		screen = Robolectric.buildActivity(SinglePlayerController.class, intent).setup();
		activity = screen.get();
		assertEquals("内科学精讲", text(R.id.titleTextView));
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginAutoActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("k1", login.getStringExtra("cwID"));
		assertEquals("c101", login.getStringExtra("cwareID"));
		shadowOf(activity).receiveResult(login, 0, new Intent().putExtra("videoChapters", chapters()));
		surfaceCreated();
		waitFor(() -> !players.isEmpty() && last().isPlaying());
		assertEquals("第一讲", text(R.id.player_titleTextView));

		screen.pause().stop().destroy();
		screen = Robolectric.buildActivity(SinglePlayerController.class, intent).setup();
		activity = screen.get();
		shadowOf(activity).receiveResult(login, 0, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsOnlineFromTheSavedPositionWithTheServersKeyAndIp() throws Exception {
		PrefsBase.preferences.edit().putInt("study_u1_c101_v1.01_position", 20000).commit();
		open(0);
		MediaPlayer mp = last();
		assertTrue(source(mp), source(mp).matches("http://127\\.0\\.0\\.11/.*[?&]msg=[0-9a-f]{8}&?.*"));
		assertTrue(mp.isPlaying());
		assertTrue(mp.getCurrentPosition() >= 20000);
		assertEquals(app.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());
		SeekBar bar = activity.findViewById(R.id.trackSeekbar);
		assertEquals(60000, bar.getMax());
		idle(1500);
		waitFor(() -> bar.getProgress() > 20000);
		assertTrue(text(R.id.progressTextView).matches("00:2\\d/01:00"));
	}

	@Test
	public void controls() throws Exception {
		open(0);
		MediaPlayer mp = last();
		View play = activity.findViewById(R.id.playButton);
		play.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play_button, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.pause_button, shadowOf(play.getBackground()).getCreatedFromResId());

		SeekBar bar = activity.findViewById(R.id.trackSeekbar);
		bar.setProgress(10000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(100);
		assertEquals(10000, mp.getCurrentPosition(), 200);

		SurfaceView surface = activity.findViewById(R.id.surfaceView);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		drag(surface, 10, 10, 10 + width / 4f, 10);
		idle(100);
		assertEquals(25000, mp.getCurrentPosition(), 500);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		drag(surface, 10, height - 10, 10, height - 10 - height / 2f);
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);

		View top = activity.findViewById(R.id.topControlBar);
		assertEquals(View.VISIBLE, top.getVisibility());
		idle(6000);
		assertEquals(View.GONE, top.getVisibility());
		drag(surface, 50, 50, 50, 50);
		assertEquals(View.VISIBLE, top.getVisibility());

		activity.findViewById(R.id.replayButton).performClick();
		waitFor(() -> last() != mp && last().isPlaying());
		assertTrue(source(last()), source(last()).contains("sid=" + SID));
	}

	@Test
	public void playsADownloadedItemFromItsFolder() throws Exception {
		File dir = downloaded("v1.01", SID);
		open(0);
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(last()));
		assertArrayEquals(media(), Files.readAllBytes(new File(dir, "videofile.mp4").toPath()));
	}

	@Test
	public void wrongKeyTriesTheStoredKeyThenTheServersKey() throws Exception {
		File dir = downloaded("v1.01", "K7q2Lm9x");
		PrefsBase.preferences.edit().putString("c101v1.01", "stored-1").commit();
		open(0);
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(last()));
	}

	@Test
	public void missingFileFallsBackToOnline() throws Exception {
		File dir = downloaded("v1.01", SID);
		launch(0);
		new File(dir, "videofile.dat").delete();
		surfaceCreated();
		waitFor(() -> !players.isEmpty() && last().isPlaying());
		assertTrue(source(last()), source(last()).startsWith("http://127.0.0.11/"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.player_error_not_found_file)));
	}

	@Test
	public void completionSavesTheRecordAndPlaysTheNextItem() throws Exception {
		open(0);
		MediaPlayer first = last();
		shadowOf(first).invokeCompletionListener();
		waitFor(() -> last() != first && last().isPlaying());
		assertTrue(PrefsBase.preferences.contains("study_u1_c101_v1.01_finished"));
		assertEquals("第二讲", text(R.id.player_titleTextView));

		shadowOf(last()).invokeCompletionListener();
		idle(100);
		assertEquals("该知识点较简单，无视频课件，请查看讲义。", dialogMessage());
		assertEquals("小结", text(R.id.player_titleTextView));

		open(3);
		shadowOf(last()).invokeCompletionListener();
		assertEquals("已是最后一节", ShadowToast.getTextOfLatestToast());

		PageExtra.setPurchased(false);
		open(1);
		shadowOf(last()).invokeCompletionListener();
		assertEquals("抱歉，该课件不提供试听，请购买后使用", dialogMessage());
	}

	@Test
	public void nextItemNeedsTheNetworkAndHonoursWifiOnly() throws Exception {
		PrefsBase.preferences.edit().putBoolean("wifionlyplay", true).commit();
		network(ConnectivityManager.TYPE_MOBILE);
		open(0);
		int count = players.size();
		shadowOf(last()).invokeCompletionListener();
		assertEquals("请修改只在wifi下播放设置", ShadowToast.getTextOfLatestToast());
		network(-1);
		shadowOf(last()).invokeCompletionListener();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		idle(100);
		assertEquals(count, players.size());
	}

	@Test
	public void onlineFailureRetriesThroughTheIpList() throws Exception {
		open(0);
		List<String> hosts = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			MediaPlayer failed = last();
			hosts.add(source(failed).substring(0, 18));
			shadowOf(failed).invokeErrorListener(1, 0);
			if (i < 3) {
				waitFor(() -> last() != failed && last().isPlaying());
			}
		}
		assertEquals(Arrays.asList("http://127.0.0.11/", "http://127.0.0.11/", "http://127.0.0.12/",
				"http://127.0.0.13/"), hosts);
		waitFor(() -> "视频无法播放，请稍后再试".equals(dialogMessage()));
	}

	@Test
	public void localFailureTriesTheNextKeyOfTheKeyList() throws Exception {
		File dir = downloaded("v1.01", SID);
		open(0);
		MediaPlayer failed = last();
		shadowOf(failed).invokeErrorListener(1, 0);
		waitFor(() -> last() != failed && last().isPlaying());
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(last()));
	}

	@Test
	public void localFailureWithoutNetworkOffersARetry() throws Exception {
		downloaded("v1.01", SID);
		open(0);
		MediaPlayer failed = last();
		network(-1);
		shadowOf(failed).invokeErrorListener(1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频无法播放，请开启网络恢复", dialogMessage());
		network(ConnectivityManager.TYPE_WIFI);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> last() != failed && last().isPlaying());
	}

	@Test
	public void backOnTheLoadingDialogClosesThePlayer() throws Exception {
		launch(0);
		surfaceCreated();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headsetAndCallsPauseAndResume() throws Exception {
		open(0);
		MediaPlayer mp = last();
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle(10);
		assertFalse(mp.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle(10);
		assertTrue(mp.isPlaying());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(10);
		assertFalse(mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(10);
		assertTrue(mp.isPlaying());
	}

	@Test
	public void networkLossIsToldAndItsReturnLoadsTheVideo() throws Exception {
		network(-1);
		launch(0);
		surfaceCreated();
		waitFor(() -> "视频无法播放，请稍后再试".equals(dialogMessage()));
		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !players.isEmpty() && last().isPlaying());
		assertTrue(source(last()), source(last()).startsWith("http://127.0.0.11:18066/cware/media/lesson1.mp4"));
		network(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chapterPanelPausesListsAndPlaysThePickedItem() throws Exception {
		open(0);
		MediaPlayer mp = last();
		View chapters = activity.findViewById(R.id.showToolButton);
		ViewGroup panel = activity.findViewById(R.id.chapterPanel);
		chapters.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(6, panel.getChildCount());
		chapters.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(View.GONE, panel.getVisibility());
		chapters.performClick();
		panel.getChildAt(5).performClick();
		waitFor(() -> last() != mp && last().isPlaying());
		assertEquals("第三讲", text(R.id.player_titleTextView));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void withoutAccessThePanelSaysWhatIsMissing() throws Exception {
		PageExtra.setPurchased(false);
		open(0);
		View chapters = activity.findViewById(R.id.showToolButton);
		chapters.performClick();
		assertEquals("您还没有购买", ShadowToast.getTextOfLatestToast());
		PageExtra.setLoggedIn(false);
		chapters.performClick();
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.chapterPanel).getVisibility());
		activity.findViewById(R.id.favoriteImageView).performClick();
		assertEquals("课程开通后才可使用", dialogMessage());
	}

	@Test
	public void favouriteToggles() throws Exception {
		open(0);
		ImageView favorite = activity.findViewById(R.id.favoriteImageView);
		favorite.performClick();
		assertEquals("课程已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.player_video_btn_sc_highlight, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		open(0);
		favorite = activity.findViewById(R.id.favoriteImageView);
		assertEquals(R.drawable.player_video_btn_sc_highlight, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		favorite.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.player_video_btn_sc_normal, shadowOf(favorite.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadControlQueuesTheItemShowsProgressAndThenPlaysItFromItsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(0);
		MediaPlayer mp = last();
		ViewGroup panel = activity.findViewById(R.id.chapterPanel);
		activity.findViewById(R.id.showToolButton).performClick();
		Button download = panel.getChildAt(2).findViewById(R.id.chapterItemDownload);
		download.performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<String> shown = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(download.getText().toString());
			}
		}, new IntentFilter("com.obdera.frame.downloadUpdate"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(shown.toString(), shown.get(0).matches("\\d+%") && shown.contains("100%"));
		assertEquals(app.getString(R.string.player_downloaded), shown.get(shown.size() - 1));
		panel.getChildAt(2).performClick();
		waitFor(() -> last() != mp && last().isPlaying());
		assertTrue(source(last()), source(last()).endsWith("/c101/v1.02/videofile.mp4"));
	}

	/** A finished download of the item in the download table, its media sealed with the key. */
	private File downloaded(String videoId, String key) throws Exception {
		File dir = new File(app.getFilesDir(), "download/c101/" + videoId);
		dir.mkdirs();
		try (InputStream in = new ByteArrayInputStream(media())) {
			FileCrypto.encrypt(in, new File(dir, "videofile.dat"), key);
		}
		DownloadDbHelper db = new DownloadDbHelper(app);
		DownloadManager2.setDbHelper(db);
		db.insert("c101", videoId, dir.getPath());
		db.setFinished("c101", videoId);
		return dir;
	}

	private static byte[] media() throws Exception {
		return Files.readAllBytes(new File(StubServer.DATA, "cware/media/lesson1.mp4").toPath());
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Starts the stub server, waiting while another test run on this machine holds its port. */
	private void startStub() throws Exception {
		for (long deadline = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
			try {
				stub = StubServer.start();
				return;
			} catch (java.net.BindException e) {
				assertTrue("port busy", System.currentTimeMillis() < deadline);
			}
		}
	}

	/** Starts the player on the given item of {@link #chapters()}, brings its surface up and waits for playback. */
	private void open(int index) throws Exception {
		launch(index);
		surfaceCreated();
		waitFor(() -> !players.isEmpty() && last().isPlaying());
	}

	private void launch(int index) {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		Intent intent = new Intent(app, SinglePlayerController.class).putExtra("cwID", "k1")
				.putExtra("cwareID", "c101").putExtra("cwareName", "内科学精讲")
				.putExtra("cwareUrl", stub.baseUrl() + "/cware/paper/p101").putExtra("index", index)
				.putExtra("videos", chapters());
		screen = Robolectric.buildActivity(SinglePlayerController.class, intent).setup();
		activity = screen.get();
	}

	private void surfaceCreated() {
		SurfaceView surface = activity.findViewById(R.id.surfaceView);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private ArrayList<VideoChapter> chapters() {
		ArrayList<VideoChapter> chapters = new ArrayList<>();
		chapters.add(chapter("ch1", "第一章", video("v1.01", "第一讲", "1", true), video("v1.02", "第二讲", "0", true)));
		chapters.add(chapter("ch2", "第二章", video("v2.01", "小结", "1", false), video("v2.02", "第三讲", "1", true)));
		return chapters;
	}

	private static VideoChapter chapter(String id, String name, Video... videos) {
		VideoChapter chapter = new VideoChapter();
		chapter.chapterId = id;
		chapter.chapterName = name;
		for (Video video : videos) {
			chapter.getVideos().add(video);
		}
		return chapter;
	}

	private Video video(String id, String title, String freeFlag, boolean hasVideo) {
		Video video = new Video();
		video.id = id;
		video.title = title;
		video.freeFlag = freeFlag;
		video.videoUrl = hasVideo ? stub.baseUrl() + "/cware/media/lesson1.mp4" : "";
		video.pointVideoUrl = hasVideo ? "p-" + id : "";
		return video;
	}

	private void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private static String source(MediaPlayer mp) throws Exception {
		Field field = DataSource.class.getDeclaredField("dataSource");
		field.setAccessible(true);
		return (String) field.get(shadowOf(mp).getDataSource());
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper for the given time of its clock. */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper in small steps, letting Volley and the player's threads work, until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
