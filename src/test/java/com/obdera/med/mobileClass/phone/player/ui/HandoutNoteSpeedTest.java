/*
 * Exercises the player's handout web view, text-size buttons, note panel, buffering handling and
 * speed add-on. It builds on PlayerFixture's signed-in state, stub server and list of created
 * MediaPlayers. open builds a one-lesson chapter list for c101 and launches
 * SinglePlayerController. When asked to play, it raises the surface and keeps the newest playing
 * MediaPlayer in media. Asynchronous results are awaited with waitFor, and shownPaper reads the
 * last URL loaded into the handout web view.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obdera.med.mobileClass.phone.player.ui.PlayerFixture.SID;
import static com.obdera.med.mobileClass.phone.player.ui.PlayerFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.DownloadTaskManager;
import com.obdera.frame.cwarepackage.download.FileDownloader;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.frame.player.addon.AddonDownloadService;
import com.obdera.frame.player.paper.PaperPlayer;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import io.vov.vitamio.Vitamio;

/** The player's handout, text size, notes, buffering and speed add-on, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HandoutNoteSpeedTest {

	/**
	 * The rule resets preferences and starts the stub server before each test, and closes the
	 * player and stops the server after it.
	 */
	@Rule
	public final PlayerFixture fx = new PlayerFixture();
	private SinglePlayerController player;
	private MediaPlayer media;

	@Test
	public void handoutIsShownOnceThePageHasLoadedAndAPageClickSeeks() throws Exception {
		PaperUI paper = open(true);
		waitFor(() -> paper.paperData != null && paper.getPages().size() == 2);
		// Drains the main looper so any pending handout work has run before checking that nothing
		// has been shown yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownPaper().startsWith("javascript:"));
		// The handout is pushed into the page only after this callback, which is why the check
		// above expects no javascript: URL.
		shadowOf((WebView) paper).getWebViewClient().onPageFinished(paper, "file:///");
		waitFor(() -> shownPaper().startsWith("javascript:show("));
		assertTrue(shownPaper(), shownPaper().contains("病因与发病机制") && shownPaper().contains("onPageClick('00:12')")
				&& shownPaper().contains(fx.cwareUrl + "v1.01/img/p1.png"));

		((PaperUI) shadowOf((WebView) paper).getJavascriptInterface("paper")).onPageClick("00:12");
		// A page click on 00:12 seeks to 12000 ms; 200 ms of slack allows for playback moving on
		// while waiting.
		waitFor(() -> Math.abs(media.getCurrentPosition() - 12000) < 200);
	}

	@Test
	public void downloadedHandoutIsReadFromItsFolderWithTheItemsKeyAfterANewLogin() throws Exception {
		// Builds a finished download of v1.01 by hand: the folder, a database row marked finished,
		// the media fetched with SID, the key stored under c101v1.01, and the handout fetched into
		// the folder by PaperPlayer.
		File dir = new File(fx.app.getFilesDir(), "c101/v1.01");
		dir.mkdirs();
		DownloadDbHelper db = new DownloadDbHelper(fx.app);
		DownloadTaskManager.setDbHelper(db);
		db.insert("c101", "v1.01", dir.getPath());
		db.setFinished("c101", "v1.01");
		assertTrue(new FileDownloader(fx.stub.baseUrl() + "/cware/media/lesson1.mp4", dir.getPath(), SID).writeFromStream());
		PrefsBase.preferences.edit().putString("c101v1.01", SID).commit();
		new PaperPlayer(fx.app, "c101", fx.cwareUrl + "v1.01", "v1.01", dir.getPath(), SID).run();
		// A different session id afterwards makes the screen depend on the key stored for the item
		// rather than on the current session.
		AppPreferences.getInstance().setSid("sess-456");

		PaperUI paper = open(false);
		shadowOf((WebView) paper).getWebViewClient().onPageFinished(paper, "file:///");
		waitFor(() -> shownPaper().startsWith("javascript:show("));
		// Downloaded handout images are referenced as file URLs inside the item's folder, not on
		// the server.
		assertTrue(shownPaper(), shownPaper().contains("file://" + dir.getPath() + "/img/p1.png"));
		assertEquals(Arrays.asList("00:00", "00:12"), paper.getPages());
	}

	@Test
	public void textSizeStepsStopsAtTheEndsAndIsUsedNextTime() throws Exception {
		PaperUI paper = open(false);
		Button larger = player.findViewById(R.id.textLargerButton);
		Button smaller = player.findViewById(R.id.textSmallerButton);
		// Starting at NORMAL, two clicks reach LARGEST, stored as 3, and a third click only shows
		// the limit toast.
		assertEquals(TextSize.NORMAL, paper.getSettings().getTextSize());
		larger.performClick();
		larger.performClick();
		assertEquals(TextSize.LARGEST, paper.getSettings().getTextSize());
		larger.performClick();
		assertEquals("已是最大字体", ShadowToast.getTextOfLatestToast());
		assertEquals(3, PrefsBase.preferences.getInt("fontsize", -1));
		// Three of these four clicks step the stored size from 3 down to 0, which shows as
		// SMALLER; the fourth is refused with the toast.
		for (int i = 0; i < 4; i++) {
			smaller.performClick();
		}
		assertEquals(TextSize.SMALLER, paper.getSettings().getTextSize());
		assertEquals("已是最小字体", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PrefsBase.preferences.getInt("fontsize", -1));

		// A fresh screen starts at the stored size, here the smallest.
		assertEquals(TextSize.SMALLER, open(false).getSettings().getTextSize());
	}

	@Test
	public void noteLoadsAndIsSavedAndThePanelPausesPlayback() throws Exception {
		open(true);
		NoteContainer notes = player.noteContainer;
		// Waits for the note fetched from the server before toggling the panel.
		waitFor(() -> notes.noteText.getText().toString().startsWith("总论"));
		player.findViewById(R.id.noteToggleButton).performClick();
		assertFalse(media.isPlaying());

		// The second child is the edit/save button: the first click enters editing and later
		// clicks try to save.
		Button save = (Button) notes.getChildAt(1);
		save.performClick();
		assertTrue(notes.editing);
		notes.noteText.setText("重点：病因");
		// Without a network the save is refused with a toast; once Wi-Fi returns it succeeds and
		// editing ends.
		fx.network(-1);
		save.performClick();
		assertEquals(fx.app.getString(R.string.check_your_net_connect), ShadowToast.getTextOfLatestToast());
		fx.network(ConnectivityManager.TYPE_WIFI);
		save.performClick();
		waitFor(() -> fx.app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(notes.editing);

		player.findViewById(R.id.noteToggleButton).performClick();
		assertTrue(media.isPlaying());
		// Refreshing reloads the note, so seeing the new text shows that the save reached the
		// server.
		player.refresh();
		waitFor(() -> notes.noteText.getText().toString().equals("重点：病因"));
	}

	@Test
	public void noteAndHandoutFailuresShowTheirToasts() throws Exception {
		open(true);
		NoteContainer notes = player.noteContainer;
		waitFor(() -> notes.noteText.length() > 0);
		// With the server down, a refresh fails both the note and the handout, each with its own
		// toast.
		fx.stub.stop();
		player.refresh();
		waitFor(() -> ShadowToast.showedToast(fx.app.getString(R.string.load_note_fail))
				&& ShadowToast.showedToast("讲义加载失败"));
		Button save = (Button) notes.getChildAt(1);
		// The first click starts editing, and the second saves and fails against the stopped
		// server.
		save.performClick();
		save.performClick();
		waitFor(() -> fx.app.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
		// Restarted so the rule's teardown has a running server to stop.
		fx.startStub();
	}

	@Test
	public void bufferingPausesAnOnlineItemAndResumesAfterwards() throws Exception {
		open(true);
		// For an online item, the start of buffering pauses playback and warns about the network;
		// the end of buffering resumes it.
		shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertFalse(media.isPlaying());
		assertEquals(fx.app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(media.isPlaying());
	}

	@Test
	public void speedButtonWithTheSystemPlayer() throws Exception {
		// A one-byte library file is enough for the add-on to count as present, so each tap goes
		// past the download offer to the next check. The checks are, in turn, speed disabled, the
		// unsupported system player and, with only an x86_64 ABI, an unsupported device.
		File addon = new File(Vitamio.getLibARMPath(fx.app), "libplayer.so");
		Files.write(addon.toPath(), new byte[] { 1 });
		PrefsBase.preferences.edit().putBoolean("speedenabled", false).commit();
		open(true);
		assertEquals(fx.app.getString(R.string.player_download_speed_off), tapSpeed());
		PrefsBase.preferences.edit().putBoolean("speedenabled", true).commit();
		assertEquals(fx.app.getString(R.string.player_not_support_speed), tapSpeed());
		ShadowBuild.setSupportedAbis(new String[] { "x86_64" });
		assertEquals(fx.app.getString(R.string.player_device_not_support_speed), tapSpeed());
	}

	@Test
	public void missingAddonIsDownloadedOnce() throws Exception {
		// Without the library, the first tap starts AddonDownloadService, and a second tap while
		// it runs only reports the download in progress.
		open(true);
		assertEquals(fx.app.getString(R.string.player_download_speed_addon), tapSpeed());
		Intent started = shadowOf(fx.app).getNextStartedService();
		assertEquals(AddonDownloadService.class.getName(), started.getComponent().getClassName());
		assertEquals("正在下载……", tapSpeed());

		// A run against the stopped server clears the downloading flag, leaves no file and asks
		// for no reload, so the next tap offers the download again.
		fx.stub.stop();
		Robolectric.buildService(AddonDownloadService.class, started).create().startCommand(0, 1);
		waitFor(() -> !player.downloadingAddon);
		fx.startStub();
		assertFalse(player.addonNeedsReload || new File(started.getStringExtra("vitamioLibARMPath"), "libplayer.so").exists());
		assertEquals(fx.app.getString(R.string.player_download_speed_addon), tapSpeed());
		started = shadowOf(fx.app).getNextStartedService();

		// A second run against the live server stops itself, flags the player to reload and leaves
		// a byte-for-byte copy of the server's add-on file.
		ServiceController<AddonDownloadService> service = Robolectric.buildService(AddonDownloadService.class, started);
		service.create().startCommand(0, 1);
		waitFor(() -> !player.downloadingAddon);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(player.addonNeedsReload && Vitamio.hasLibPlayer(fx.app));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/addon/libplayer.so")),
				Files.readAllBytes(new File(started.getStringExtra("vitamioLibARMPath"), "libplayer.so").toPath()));
	}

	/**
	 * Opens the player on the first lesson of c101; with play, brings the surface up and waits until
	 * it plays.
	 */
	private PaperUI open(boolean play) throws Exception {
		Video video = new Video();
		video.id = "v1.01";
		video.title = "第一讲";
		video.freeFlag = "1";
		video.videoUrl = fx.stub.baseUrl() + "/cware/media/lesson1.mp4";
		VideoChapter chapter = new VideoChapter();
		chapter.chapterId = "ch1";
		chapter.getVideos().add(video);
		ArrayList<VideoChapter> chapters = new ArrayList<>(Arrays.asList(chapter));
		player = fx.launch(new Intent(fx.app, SinglePlayerController.class)
				.putExtra("cwID", "k1").putExtra("cwareID", "c101").putExtra("cwareName", "内科学精讲")
				.putExtra("cwareUrl", fx.cwareUrl).putExtra("videos", chapters));
		// Players made while launching are dropped, so waiting for a non-empty list finds one
		// created after the surface comes up.
		fx.players.clear();
		if (!play) {
			// Without play the surface is never created, and media keeps whatever it held before.
			return (PaperUI) player.paperUi;
		}
		fx.surfaceCreated();
		waitFor(() -> !fx.players.isEmpty() && fx.last().isPlaying());
		media = fx.last();
		return (PaperUI) player.paperUi;
	}

	private String shownPaper() {
		String url = shadowOf((WebView) player.paperUi).getLastLoadedUrl();
		// A missing URL becomes an empty string so prefix checks fail instead of throwing; escaped
		// slashes are turned back so the checks can match plain URLs.
		return url == null ? "" : url.replace("\\/", "/");
	}

	private String tapSpeed() {
		// Returns the newest toast, which is how each speed check reads the button's answer.
		player.speedButton.performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
