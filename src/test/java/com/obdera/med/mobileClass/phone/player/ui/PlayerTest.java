/*
 * Drives SinglePlayerController end to end on top of PlayerFixture. It covers course list and
 * login, online and downloaded playback, key and host fallbacks, controls and gestures, lifecycle,
 * broadcasts, the chapter panel, favourites and downloads. Tests start the screen through launch
 * or open with the four-item list from chapters, create the surface, and inspect the newest
 * MediaPlayer through fx.last(); source reads that player's data source by reflection. downloaded
 * prepares local items by sealing the lesson media with a given key and marking the download
 * finished. waitFor awaits background work, and idle advances the main looper clock.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obdera.med.mobileClass.phone.player.ui.PlayerFixture.SID;
import static com.obdera.med.mobileClass.phone.player.ui.PlayerFixture.waitFor;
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
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadService;
import com.obdera.frame.cwarepackage.download.DownloadTaskManager;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.frame.player.paper.PaperPlayer;
import com.obdera.lib.crypto.FileCrypto;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.app.ui.CourseActivity;
import com.obdera.med.mobileClass.phone.app.ui.LoginAutoActivity;
import com.obdera.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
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

/** The video player screen, engine and controls, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Each test gets a fresh fixture, whose after step closes whatever screen launch opened last
	 * and stops the stub server.
	 */
	@Rule
	public final PlayerFixture fx = new PlayerFixture();
	/**
	 * Read from the fixture at construction, which works because the fixture's own app field is
	 * set when the fixture is created.
	 */
	private final Application app = fx.app;
	private SinglePlayerController activity;

	@Test
	public void courseListOpensThePlayerWhichGetsItsChaptersThroughLogin() throws Exception {
		// An empty uid matches the state in which the fixture reads the course list.
		PageExtra.setUid("");
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		ListView view = courses.findViewById(R.id.course_list);
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		shadowOf(view).performItemClick(0);
		Intent intent = shadowOf(courses).getNextStartedActivity();
		assertEquals(SinglePlayerController.class.getName(), intent.getComponent().getClassName());
		assertEquals("c101", intent.getStringExtra("cwareID"));

		// Launched without a chapter list, the screen shows the course name and asks
		// LoginAutoActivity for a result.
		activity = fx.launch(intent);
		assertEquals("内科学精讲", text(R.id.titleTextView));
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginAutoActivity.class.getName(), login.getComponent().getClassName());
		// Signs in with the stub's account and feeds the login result, which carries the chapters,
		// back to the player.
		LoginAutoActivity auto = Robolectric.buildActivity(LoginAutoActivity.class, login).setup().get();
		((EditText) auto.findViewById(R.id.et_username)).setText("s1001");
		((EditText) auto.findViewById(R.id.et_password)).setText("pass1001");
		auto.findViewById(R.id.login_btn).performClick();
		waitFor(auto::isFinishing);
		shadowOf(activity).receiveResult(login, 0, shadowOf(auto).getResultIntent());
		fx.surfaceCreated();
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
		assertEquals("第一讲 总论", text(R.id.player_titleTextView));
		// The first item's handout has two pages.
		waitFor(() -> ((PaperUI) activity.paperUi).getPages().size() == 2);

		// The third item of the backend's chapters, downloaded with its handout, is followed by one without video.
		File dir = downloaded("v1.03", SID);
		// Stores the item's key and fetches its handout into the folder, as a finished download
		// would have them.
		PrefsBase.preferences.edit().putString("c101v1.03", SID).commit();
		new PaperPlayer(app, "c101", fx.cwareUrl + "v1.03", "v1.03", dir.getPath(), SID).run();
		Intent chapters = shadowOf(auto).getResultIntent();
		// Index 2 starts on the third item of the chapters returned by login.
		activity = fx.launch(intent.putExtra("index", 2));
		shadowOf(activity).receiveResult(login, 0, chapters);
		fx.surfaceCreated();
		waitFor(() -> fx.last().isPlaying() && text(R.id.player_titleTextView).equals("第三讲 心力衰竭"));
		// Completing it moves to the next item, which has no video: a dialog points to the
		// handout, the title changes and its one-page handout loads.
		shadowOf(fx.last()).invokeCompletionListener();
		assertEquals("该知识点较简单，无视频课件，请查看讲义。", dialogMessage());
		assertEquals("本章小结", text(R.id.player_titleTextView));
		waitFor(() -> ((PaperUI) activity.paperUi).getPages().size() == 1);

		activity = fx.launch(intent);
		// A login that returns no data finishes the player.
		shadowOf(activity).receiveResult(login, 0, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsOnlineFromTheSavedPositionWithTheServersKeyAndIp() throws Exception {
		// A saved position of 20000 ms, under the key built from user, courseware and item.
		PrefsBase.preferences.edit().putInt("study_u1_c101_v1.01_position", 20000).commit();
		open(0);
		MediaPlayer mp = fx.last();
		assertTrue(source(mp), source(mp).matches("http://127\\.0\\.0\\.11/.*[?&]msg=[0-9a-f]{8}&?.*"));
		assertTrue(mp.isPlaying());
		// Playback resumes at the saved position and says so in a toast.
		assertTrue(mp.getCurrentPosition() >= 20000);
		assertEquals(app.getString(R.string.player_tip_lastposition), ShadowToast.getTextOfLatestToast());
		SeekBar bar = activity.findViewById(R.id.trackSeekbar);
		// The bar's maximum is the 60000 ms duration that the fixture gives every source.
		assertEquals(60000, bar.getMax());
		// Advancing the looper clock lets the progress updates run; 00:2x/01:00 means 20 to 29
		// seconds of a one-minute item.
		idle(1500);
		waitFor(() -> bar.getProgress() > 20000);
		assertTrue(text(R.id.progressTextView).matches("00:2\\d/01:00"));
	}

	@Test
	public void withoutPlayInformationTheUrlIsPlayedWithoutKey() throws Exception {
		// With the server down there is no play information, so playback goes to another host with
		// an empty msg, which ends the URL.
		fx.stub.stop();
		launch(0);
		fx.surfaceCreated();
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
		assertTrue(source(fx.last()), source(fx.last()).matches("http://mobile\\.videohost\\.example/.*&msg="));
		// Restarted for the rule's teardown.
		fx.startStub();
	}

	@Test
	public void controls() throws Exception {
		open(0);
		MediaPlayer mp = fx.last();
		View play = activity.findViewById(R.id.playButton);
		// Play toggles between pause and play, and its background swaps between the play and pause
		// drawables.
		play.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play_button, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.pause_button, shadowOf(play.getBackground()).getCreatedFromResId());

		SeekBar bar = activity.findViewById(R.id.trackSeekbar);
		bar.setProgress(10000);
		// The seek is triggered through the listener's stop-tracking callback.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(100);
		assertEquals(10000, mp.getCurrentPosition(), 200);

		SurfaceView surface = activity.findViewById(R.id.surfaceView);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// A horizontal swipe across a quarter of the screen width seeks by a quarter of the 60000
		// ms duration: 10000 + 15000 = 25000 ms, within 500 ms.
		drag(surface, 10, 10, 10 + width / 4f, 10);
		idle(100);
		assertEquals(25000, mp.getCurrentPosition(), 500);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting from volume 0, an upward swipe across half the screen height sets about half
		// the maximum volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		drag(surface, 10, height - 10, 10, height - 10 - height / 2f);
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);

		View top = activity.findViewById(R.id.topControlBar);
		assertEquals(View.VISIBLE, top.getVisibility());
		// The control bars hide after 6 seconds without input; a tap, which is a drag with no
		// movement, shows them and the next tap hides them.
		idle(6000);
		assertEquals(View.GONE, top.getVisibility());
		drag(surface, 50, 50, 50, 50);
		assertEquals(View.VISIBLE, top.getVisibility());
		drag(surface, 50, 50, 50, 50);
		assertEquals(View.GONE, top.getVisibility());

		// Replay builds a new MediaPlayer whose online URL carries the session id.
		activity.findViewById(R.id.replayButton).performClick();
		waitFor(() -> fx.last() != mp && fx.last().isPlaying());
		assertTrue(source(fx.last()), source(fx.last()).contains("sid=" + SID));
	}

	@Test
	public void playsADownloadedItemFromItsFolder() throws Exception {
		File dir = downloaded("v1.01", SID);
		open(0);
		// The player plays a decrypted videofile.mp4 next to the sealed videofile.dat, and its
		// bytes match the original lesson media.
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(fx.last()));
		assertArrayEquals(media(), Files.readAllBytes(new File(dir, "videofile.mp4").toPath()));
	}

	@Test
	public void wrongKeyTriesTheStoredKeyThenTheServersKey() throws Exception {
		// The file is sealed with a key that is neither the session id nor the stored value, so
		// the player must work through its key list before the local file opens.
		File dir = downloaded("v1.01", "K7q2Lm9x");
		PrefsBase.preferences.edit().putString("c101v1.01", "stored-1").commit();
		open(0);
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(fx.last()));
	}

	@Test
	public void missingFileFallsBackToOnline() throws Exception {
		File dir = downloaded("v1.01", SID);
		launch(0);
		// Deleting the sealed file after launch but before the surface exists makes the player
		// fall back to the online URL and show a not-found toast.
		new File(dir, "videofile.dat").delete();
		fx.surfaceCreated();
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
		assertTrue(source(fx.last()), source(fx.last()).startsWith("http://127.0.0.11/"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.player_error_not_found_file)));
	}

	@Test
	public void completionSavesTheRecordAndPlaysTheNextItem() throws Exception {
		open(0);
		MediaPlayer first = fx.last();
		// Completion records the item as finished under its study key and starts the next item.
		shadowOf(first).invokeCompletionListener();
		waitFor(() -> fx.last() != first && fx.last().isPlaying());
		assertTrue(PrefsBase.preferences.contains("study_u1_c101_v1.01_finished"));
		assertEquals("第二讲", text(R.id.player_titleTextView));

		// Index 3 is the last item, so completion only shows a toast.
		open(3);
		shadowOf(fx.last()).invokeCompletionListener();
		assertEquals("已是最后一节", ShadowToast.getTextOfLatestToast());

		// When not purchased, the next item v1.02, with free flag 0, is refused with a dialog, and
		// completion creates no new player.
		PageExtra.setPurchased(false);
		open(0);
		int count = fx.players.size();
		activity.findViewById(R.id.nextButton).performClick();
		assertEquals("抱歉，该课件不提供试听，请购买后使用", dialogMessage());
		shadowOf(fx.last()).invokeCompletionListener();
		idle(100);
		assertEquals(count, fx.players.size());
		assertEquals("第一讲", text(R.id.player_titleTextView));
	}

	@Test
	public void nextItemNeedsTheNetworkAndHonoursWifiOnly() throws Exception {
		downloaded("v1.01", SID);
		// Wi-Fi-only play on mobile data blocks moving to the next item, whether by completion or
		// by the button. Without any network, the toast asks for a connection and still no player
		// is created.
		PrefsBase.preferences.edit().putBoolean("wifionlyplay", true).commit();
		fx.network(ConnectivityManager.TYPE_MOBILE);
		open(0);
		int count = fx.players.size();
		shadowOf(fx.last()).invokeCompletionListener();
		assertEquals("请修改只在wifi下播放设置", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.nextButton).performClick();
		assertEquals("请修改只在wifi下播放设置", ShadowToast.getTextOfLatestToast());
		fx.network(-1);
		shadowOf(fx.last()).invokeCompletionListener();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		idle(100);
		assertEquals(count, fx.players.size());
	}

	@Test
	public void onlineFailureRetriesThroughTheIpList() throws Exception {
		open(0);
		List<String> hosts = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			MediaPlayer failed = fx.last();
			hosts.add(source(failed).substring(0, 18));
			shadowOf(failed).invokeErrorListener(1, 0);
			if (i < 3) {
				waitFor(() -> fx.last() != failed && fx.last().isPlaying());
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
		MediaPlayer failed = fx.last();
		// A local error retries the same file with the next key.
		shadowOf(failed).invokeErrorListener(1, 0);
		waitFor(() -> fx.last() != failed && fx.last().isPlaying());
		assertEquals(new File(dir, "videofile.mp4").getPath(), source(fx.last()));
	}

	@Test
	public void localFailureWithoutNetworkOffersARetry() throws Exception {
		downloaded("v1.01", SID);
		open(0);
		MediaPlayer failed = fx.last();
		// Without a network the error offers a retry dialog; pressing its positive button after
		// Wi-Fi returns starts a new player.
		fx.network(-1);
		shadowOf(failed).invokeErrorListener(1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频无法播放，请开启网络恢复", dialogMessage());
		fx.network(ConnectivityManager.TYPE_WIFI);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> fx.last() != failed && fx.last().isPlaying());
	}

	@Test
	public void backOnTheLoadingDialogClosesThePlayer() throws Exception {
		launch(0);
		fx.surfaceCreated();
		// Runs queued tasks one at a time, at most 50, so the loading dialog is caught while it is
		// still showing.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Back on the loading dialog finishes the player, and destroying the screen dismisses the
		// dialog.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		fx.screen.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void leavingReleasesTheScreenLockAndReturningPlaysAgain() throws Exception {
		open(0);
		MediaPlayer mp = fx.last();
		// Turns on the shadow's emulated invalid-state handling, since the steps below call into
		// this player after it is paused and its surface is destroyed.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Leaving means pausing and stopping the screen and tearing down the surface; the wake
		// lock must be released and playback stopped.
		fx.screen.pause().stop();
		SurfaceView surface = activity.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		assertFalse(lock.isHeld() || mp.isPlaying());
		// Coming back and recreating the surface resumes the same MediaPlayer and holds a wake
		// lock again.
		fx.screen.restart().start().resume();
		fx.surfaceCreated();
		waitFor(mp::isPlaying);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aSourceThePlayerCannotOpenEndsInTheMessage() throws Exception {
		// A null media info makes every source fail to open in the shadow, which ends in the
		// failure dialog.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		launch(0);
		fx.surfaceCreated();
		waitFor(() -> "视频无法播放，请稍后再试".equals(dialogMessage()));
	}

	@Test
	public void headsetAndCallsPauseAndResume() throws Exception {
		open(0);
		MediaPlayer mp = fx.last();
		// Unplugging the headset (state 0) pauses and plugging it in (state 1) resumes; a ringing
		// call pauses and a return to idle resumes.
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
		launch(0);
		// Losing the network before the surface exists ends in the failure dialog; the broadcast
		// for its return loads the first lesson from the stub server.
		fx.network(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		fx.surfaceCreated();
		waitFor(() -> "视频无法播放，请稍后再试".equals(dialogMessage()));
		fx.network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
		assertTrue(source(fx.last()), source(fx.last()).startsWith("http://127.0.0.11:18066/cware/media/lesson1.mp4"));
	}

	@Test
	public void chapterPanelPausesListsAndPlaysThePickedItem() throws Exception {
		open(0);
		MediaPlayer mp = fx.last();
		View chapters = activity.findViewById(R.id.showToolButton);
		ViewGroup panel = activity.findViewById(R.id.chapterPanel);
		// Opening the panel pauses playback and closing it resumes.
		chapters.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Six rows, two chapters and four items: row 5 is the last item, and row 2 is the second
		// item of the first chapter.
		assertEquals(6, panel.getChildCount());
		chapters.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(View.GONE, panel.getVisibility());
		chapters.performClick();
		// Picking a row plays that item and closes the panel.
		panel.getChildAt(5).performClick();
		waitFor(() -> fx.last() != mp && fx.last().isPlaying());
		assertEquals("第三讲", text(R.id.player_titleTextView));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void withoutAccessThePanelSaysWhatIsMissing() throws Exception {
		// Without purchase, the panel's toast names the purchase, and without login it names the
		// login; the panel stays hidden and the favourite button gives a dialog.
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
		// The favourite state outlives reopening the screen, and a second click clears it.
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
		// Mounted storage is set before the download control is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(0);
		MediaPlayer mp = fx.last();
		ViewGroup panel = activity.findViewById(R.id.chapterPanel);
		activity.findViewById(R.id.showToolButton).performClick();
		// Row 2 is v1.02, and its download button starts DownloadService.
		Button download = panel.getChildAt(2).findViewById(R.id.chapterItemDownload);
		download.performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<String> shown = new ArrayList<>();
		// Records the button text each time a download update is broadcast.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(download.getText().toString());
			}
		}, new IntentFilter("com.obdera.frame.downloadUpdate"));
		// Runs the service until it stops itself, then destroys it.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// The first update shows a percentage, 100% appears among the updates, and the last shows
		// the downloaded text.
		assertTrue(shown.toString(), shown.get(0).matches("\\d+%") && shown.contains("100%"));
		assertEquals(app.getString(R.string.player_downloaded), shown.get(shown.size() - 1));
		// Clicking the row then plays the item from its download folder, and its handout,
		// including the image, is fetched into the same folder.
		panel.getChildAt(2).performClick();
		waitFor(() -> fx.last() != mp && fx.last().isPlaying());
		assertTrue(source(fx.last()), source(fx.last()).endsWith("/c101/v1.02/videofile.mp4"));
		File dir = new File(source(fx.last())).getParentFile();
		waitFor(() -> new File(dir, "paper.xml").exists());
		byte[] image = Files.readAllBytes(new File(StubServer.DATA, "cware/paper/p101/img/p1.png").toPath());
		waitFor(() -> new File(dir, "img/p1.png").length() == image.length);
		assertArrayEquals(image, Files.readAllBytes(new File(dir, "img/p1.png").toPath()));
	}

	/** A finished download of the item in the download table, its media sealed with the key. */
	private File downloaded(String videoId, String key) throws Exception {
		// Encrypts the lesson media into videofile.dat in the item's folder with the given key.
		File dir = new File(app.getFilesDir(), "download/c101/" + videoId);
		dir.mkdirs();
		try (InputStream in = new ByteArrayInputStream(media())) {
			FileCrypto.encrypt(in, new File(dir, "videofile.dat"), key);
		}
		DownloadDbHelper db = new DownloadDbHelper(app);
		// Registering the helper lets the player find the item as downloaded.
		DownloadTaskManager.setDbHelper(db);
		db.insert("c101", videoId, dir.getPath());
		db.setFinished("c101", videoId);
		return dir;
	}

	private static byte[] media() throws Exception {
		return Files.readAllBytes(new File(StubServer.DATA, "cware/media/lesson1.mp4").toPath());
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Starts the player on the given item of {@link #chapters()}, brings its surface up and waits for playback. */
	private void open(int index) throws Exception {
		launch(index);
		fx.surfaceCreated();
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
	}

	private void launch(int index) {
		// The index selects the starting item, counted across all chapters' items in order.
		Intent intent = new Intent(app, SinglePlayerController.class).putExtra("cwID", "k1")
				.putExtra("cwareID", "c101").putExtra("cwareName", "内科学精讲")
				.putExtra("cwareUrl", fx.cwareUrl).putExtra("index", index)
				.putExtra("videos", chapters());
		activity = fx.launch(intent);
	}

	/**
	 * Four items in two chapters: v1.01 with free flag 1, v1.02 with free flag 0, v2.01 without
	 * video, and v2.02 with free flag 1.
	 */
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
		// Items without video get empty URLs, as the second chapter's summary does.
		video.videoUrl = hasVideo ? fx.stub.baseUrl() + "/cware/media/lesson1.mp4" : "";
		video.pointVideoUrl = hasVideo ? "p-" + id : "";
		return video;
	}

	/**
	 * One down, one move and one up, 10 ms apart, so the same gesture serves as a swipe or, with
	 * equal points, as a tap.
	 */
	private void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String source(MediaPlayer mp) throws Exception {
		// The shadow keeps the URL or path in a private field of DataSource, which is read here by
		// reflection.
		Field field = DataSource.class.getDeclaredField("dataSource");
		field.setAccessible(true);
		return (String) field.get(shadowOf(mp).getDataSource());
	}

	/** Runs the main looper for the given time of its clock. */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
