package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadManager2;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
		stub = StubServer.start();
	}

	@After
	public void tearDown() {
		if (screen != null && !activity.isDestroyed()) {
			screen.pause().stop().destroy();
		}
		stub.stop();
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

	/** Starts the player on the given item of {@link #chapters()} and brings its surface up. */
	private void open(int index) throws Exception {
		Intent intent = new Intent(app, SinglePlayerController.class).putExtra("cwID", "k1")
				.putExtra("cwareID", "c101").putExtra("cwareName", "内科学精讲")
				.putExtra("cwareUrl", stub.baseUrl() + "/cware/paper/p101").putExtra("index", index)
				.putExtra("videos", chapters());
		screen = Robolectric.buildActivity(SinglePlayerController.class, intent).setup();
		activity = screen.get();
		surfaceCreated();
		waitFor(() -> !players.isEmpty() && last().isPlaying());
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
		chapters.add(chapter("ch1", "第一章", video("v1.01", "第一讲", "1", true), video("v1.02", "第二讲", "1", true)));
		chapters.add(chapter("ch2", "第二章", video("v2.01", "第三讲", "0", true), video("v2.02", "小结", "1", false)));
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
