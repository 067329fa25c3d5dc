package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadManager2;
import com.obdera.frame.cwarepackage.download.FileDownloader;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.frame.player.addon.AddonDownloadService;
import com.obdera.frame.player.paper.PaperPlayer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.vov.vitamio.Vitamio;

/** The player's handout, text size, notes, buffering and speed add-on, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HandoutNoteSpeedTest {

	private static final String SID = "sess-456";

	private Application app;
	private StubServer stub;
	private ActivityController<SinglePlayerController> screen;
	private SinglePlayerController player;
	private MediaPlayer media;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PrefsBase.preferences = null;
		PrefsBase.init();
		PrefsBase.preferences.edit().putString("lastuserid", "u1").putString("u1sid", SID).commit();
		PageExtra.setUid("u1");
		PageExtra.setLoggedIn(true);
		PageExtra.setPurchased(true);
		DownloadManager2.setDbHelper(null);
		connect(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 50));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = mp);
		stub = StubServer.start();
	}

	@After
	public void tearDown() {
		if (screen != null && !player.isDestroyed()) {
			screen.pause().stop().destroy();
		}
		stub.stop();
	}

	@Test
	public void handoutIsShownOnceThePageHasLoadedAndAPageClickSeeks() throws Exception {
		PaperUI paper = open("p101", true);
		until(() -> paper.paperData != null && paper.getPages().size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownPaper().startsWith("javascript:"));
		shadowOf((WebView) paper).getWebViewClient().onPageFinished(paper, "file:///");
		until(() -> shownPaper().startsWith("javascript:show("));
		assertTrue(shownPaper(), shownPaper().contains("病因与发病机制") && shownPaper().contains("onPageClick('00:12')"));

		((PaperUI) shadowOf((WebView) paper).getJavascriptInterface("paper")).onPageClick("00:12");
		until(() -> Math.abs(media.getCurrentPosition() - 12000) < 200);
	}

	@Test
	public void downloadedHandoutIsReadFromItsFolderWithTheSessionKey() throws Exception {
		File dir = new File(app.getFilesDir(), "c101/v1.01");
		dir.mkdirs();
		DownloadDbHelper db = new DownloadDbHelper(app);
		DownloadManager2.setDbHelper(db);
		db.insert("c101", "v1.01", dir.getPath());
		db.setFinished("c101", "v1.01");
		assertTrue(new FileDownloader(stub.baseUrl() + "/cware/media/lesson1.mp4", dir.getPath(), SID).writeFromStream());
		PrefsBase.preferences.edit().putString("c101v1.01", SID).commit();
		new PaperPlayer(app, "c101", stub.baseUrl() + "/cware/paper/p101", "v1.01", dir.getPath(), SID).run();

		PaperUI paper = open("p999", false);
		shadowOf((WebView) paper).getWebViewClient().onPageFinished(paper, "file:///");
		until(() -> shownPaper().startsWith("javascript:show("));
		assertTrue(shownPaper(), shownPaper().contains("file://" + dir.getPath() + "/img/p1.png"));
		assertEquals(Arrays.asList("00:00", "00:12"), paper.getPages());
	}

	@Test
	public void textSizeStepsStopsAtTheEndsAndIsUsedNextTime() throws Exception {
		PaperUI paper = open("p101", false);
		Button larger = player.findViewById(R.id.textLargerButton);
		Button smaller = player.findViewById(R.id.textSmallerButton);
		assertEquals(TextSize.NORMAL, paper.getSettings().getTextSize());
		larger.performClick();
		larger.performClick();
		assertEquals(TextSize.LARGEST, paper.getSettings().getTextSize());
		larger.performClick();
		assertEquals("已是最大字体", ShadowToast.getTextOfLatestToast());
		assertEquals(3, PrefsBase.preferences.getInt("fontsize", -1));
		for (int i = 0; i < 4; i++) {
			smaller.performClick();
		}
		assertEquals(TextSize.SMALLER, paper.getSettings().getTextSize());
		assertEquals("已是最小字体", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PrefsBase.preferences.getInt("fontsize", -1));

		screen.pause().stop().destroy();
		assertEquals(TextSize.SMALLER, open("p101", false).getSettings().getTextSize());
	}

	@Test
	public void noteLoadsAndIsSavedAndThePanelPausesPlayback() throws Exception {
		open("p101", true);
		NoteContainer notes = player.noteContainer;
		until(() -> notes.noteText.getText().toString().startsWith("总论"));
		player.findViewById(R.id.noteToggleButton).performClick();
		assertFalse(media.isPlaying());

		Button save = (Button) notes.getChildAt(1);
		save.performClick();
		assertTrue(notes.editing);
		notes.noteText.setText("重点：病因");
		connect(false);
		save.performClick();
		assertEquals(app.getString(R.string.check_your_net_connect), ShadowToast.getTextOfLatestToast());
		connect(true);
		save.performClick();
		until(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(notes.editing);

		player.findViewById(R.id.noteToggleButton).performClick();
		assertTrue(media.isPlaying());
		player.refresh();
		until(() -> notes.noteText.getText().toString().equals("重点：病因"));
	}

	@Test
	public void noteAndHandoutFailuresShowTheirToasts() throws Exception {
		open("p101", true);
		NoteContainer notes = player.noteContainer;
		until(() -> notes.noteText.length() > 0);
		stub.stop();
		player.refresh();
		until(() -> ShadowToast.showedToast(app.getString(R.string.load_note_fail))
				&& ShadowToast.showedToast("讲义加载失败"));
		Button save = (Button) notes.getChildAt(1);
		save.performClick();
		save.performClick();
		until(() -> app.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
		stub = StubServer.start();
	}

	@Test
	public void bufferingPausesAnOnlineItemAndResumesAfterwards() throws Exception {
		open("p101", true);
		shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertFalse(media.isPlaying());
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(media.isPlaying());
	}

	@Test
	public void speedButtonWithTheSystemPlayer() throws Exception {
		File addon = new File(Vitamio.getLibARMPath(app), "libplayer.so");
		Files.write(addon.toPath(), new byte[] { 1 });
		PrefsBase.preferences.edit().putBoolean("speedenabled", false).commit();
		open("p101", true);
		assertEquals(app.getString(R.string.player_download_speed_off), tapSpeed());
		PrefsBase.preferences.edit().putBoolean("speedenabled", true).commit();
		assertEquals(app.getString(R.string.player_not_support_speed), tapSpeed());
		ShadowBuild.setSupportedAbis(new String[] { "x86_64" });
		assertEquals(app.getString(R.string.player_device_not_support_speed), tapSpeed());
	}

	@Test
	public void missingAddonIsDownloadedOnce() throws Exception {
		open("p101", true);
		assertEquals(app.getString(R.string.player_download_speed_addon), tapSpeed());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AddonDownloadService.class.getName(), started.getComponent().getClassName());
		assertEquals("正在下载……", tapSpeed());

		ServiceController<AddonDownloadService> service = Robolectric.buildService(AddonDownloadService.class, started);
		service.create().startCommand(0, 1);
		until(() -> !player.downloadingAddon);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(player.addonNeedsReload && Vitamio.hasLibPlayer(app));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/addon/libplayer.so")),
				Files.readAllBytes(new File(started.getStringExtra("vitamioLibARMPath"), "libplayer.so").toPath()));
	}

	/**
	 * Opens the player on the first lesson of c101, its handout at the given paper; with play, brings
	 * the surface up and waits until it plays.
	 */
	private PaperUI open(String paper, boolean play) throws Exception {
		Video video = new Video();
		video.id = "v1.01";
		video.title = "第一讲";
		video.freeFlag = "1";
		video.videoUrl = stub.baseUrl() + "/cware/media/lesson1.mp4";
		VideoChapter chapter = new VideoChapter();
		chapter.chapterId = "ch1";
		chapter.getVideos().add(video);
		ArrayList<VideoChapter> chapters = new ArrayList<>(Arrays.asList(chapter));
		screen = Robolectric.buildActivity(SinglePlayerController.class, new Intent(app, SinglePlayerController.class)
				.putExtra("cwID", "k1").putExtra("cwareID", "c101").putExtra("cwareName", "内科学精讲")
				.putExtra("cwareUrl", stub.baseUrl() + "/cware/paper/" + paper).putExtra("videos", chapters)).setup();
		player = screen.get();
		media = null;
		if (!play) {
			return (PaperUI) player.paperUi;
		}
		SurfaceView surface = player.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(surface.getHolder());
		}
		until(() -> media != null && media.isPlaying());
		return (PaperUI) player.paperUi;
	}

	private String shownPaper() {
		String url = shadowOf((WebView) player.paperUi).getLastLoadedUrl();
		return url == null ? "" : url.replace("\\/", "/");
	}

	private String tapSpeed() {
		player.speedButton.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void connect(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Idles the main looper while Volley, the player and the service threads work, until the condition holds. */
	private static void until(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
