package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadTaskManager;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.ui.CourseActivity;
import com.obdera.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the player tests share, as a rule: user u1 signed in with the session id on Wi-Fi, every
 * MediaPlayer the screen creates, the stub server and c101's courseware address from its course
 * list, the player screen and its surface, and the wait on the main looper.
 */
class PlayerFixture extends ExternalResource {

	/**
	 * Session id of user u1. Tests also use it as the key for downloaded files.
	 */
	static final String SID = "sess-123";

	final Application app = RuntimeEnvironment.getApplication();
	final List<MediaPlayer> players = new ArrayList<>();
	StubServer stub;
	String cwareUrl;
	ActivityController<SinglePlayerController> screen;

	@Override
	protected void before() throws Exception {
		PrefsBase.preferences = null;
		PrefsBase.init();
		// A last user with a stored session id is what makes u1 signed in.
		PrefsBase.preferences.edit().putString("lastuserid", "u1").putString("u1sid", SID).commit();
		startStub();
		// The uid stays empty while the course list loads and gets its first item's courseware
		// address. The signed-in state is set afterwards.
		PageExtra.setUid("");
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		ListView list = courses.findViewById(R.id.course_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		cwareUrl = shadowOf(courses).getNextStartedActivity().getStringExtra("cwareUrl");
		PageExtra.setUid("u1");
		PageExtra.setSid(SID);
		PageExtra.setLoggedIn(true);
		PageExtra.setPurchased(true);
		PageExtra.setSubjectId(12);
		PageExtra.setCourseId("k1");
		// The download manager holds static state; clear it so no earlier test's database or tasks
		// carry over.
		DownloadTaskManager.setDbHelper(null);
		DownloadTaskManager.clearTasks();
		network(ConnectivityManager.TYPE_WIFI);
		// Every source reports 60000 ms of media and finishes preparing after 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		// Recorded in creation order, so last() is the newest player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Override
	protected void after() {
		close();
		stub.stop();
	}

	/** Starts the stub server, waiting while another test run on this machine holds its port. */
	void startStub() throws Exception {
		// Retries every 500 ms for up to 120 s, and only on a bound port. Any other failure ends
		// the test at once.
		for (long deadline = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
			try {
				stub = StubServer.start();
				return;
			} catch (java.net.BindException e) {
				assertTrue("port busy", System.currentTimeMillis() < deadline);
			}
		}
	}

	/** Closes the open player screen, if any, and starts one with the intent. */
	SinglePlayerController launch(Intent intent) {
		close();
		screen = Robolectric.buildActivity(SinglePlayerController.class, intent).setup();
		return screen.get();
	}

	private void close() {
		// A test may already have destroyed the screen itself. Destroying it twice is skipped.
		if (screen != null && !screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
	}

	void surfaceCreated() {
		SurfaceView surface = screen.get().findViewById(R.id.surfaceView);
		// Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	MediaPlayer last() {
		// Throws when no player exists yet, so callers wait for a non-empty list first.
		return players.get(players.size() - 1);
	}

	/** Wi-Fi, mobile data or, for a negative type, no network. */
	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how "no network" is set.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper in small steps, letting Volley and the player's threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// Gives up after 10 s of real time. Each round moves the looper clock by 20 ms and sleeps
		// 10 ms so other threads can post their results.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
