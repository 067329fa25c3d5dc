/*
 * Runs DownloadService under Robolectric against a local StubServer. Each test queues tasks in
 * both DownloadTaskManager and its database, then starts the service and idles the main looper
 * until the service stops itself. Progress is seen only through the update broadcasts. A receiver
 * collects them into updates and passes each one to the replaceable onUpdate hook, so a test can
 * send stop, pause or connectivity broadcasts while a download is running. Results are read from
 * the cmd codes seen for each cware, the state column of the download table, the files under the
 * task's path and the session saved in PrefsBase.
 */
package com.obdera.frame.cwarepackage.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.data.DownloadTask;
import com.obdera.frame.cwarepackage.download.data.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.db.DownloadDbHelper;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;
import com.obdera.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Courseware download service, package activation and the download path gate, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CwareDownloadTest {

	/**
	 * Action of the service's status broadcasts, each with an int "cmd" and a "cwareID"; the stop
	 * test also sends it with cmd 4 to address the service.
	 */
	private static final String UPDATE = "com.obdera.frame.downloadUpdate";
	/**
	 * Session of the logged-in user; downloaded media is expected to be encrypted with it and
	 * saved under the cware id plus video id key.
	 */
	private static final String SID = "sess-123";

	private Application app;
	private StubServer stub;
	private String cware;
	private DownloadService service;
	private final List<Intent> updates = new ArrayList<>();
	/**
	 * Reassigned by tests that must react while a broadcast arrives; the default ignores every
	 * intent.
	 */
	private Consumer<Intent> onUpdate = i -> { };

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The static preferences field is cleared before init so it is set up again for this
		// test's application.
		PrefsBase.preferences = null;
		PrefsBase.init();
		// Logs in user u1 with session SID, which later asserts expect as the encryption key.
		PrefsBase.preferences.edit().putString("lastuserid", "u1").putString("u1sid", SID).commit();
		// Resets the private static NotifyProgressBar instance through reflection, so no instance
		// is left over from an earlier test.
		Field bar = NotifyProgressBar.class.getDeclaredField("instance");
		bar.setAccessible(true);
		bar.set(null, null);
		// The task list and the DB helper are static, so both are reset to keep tasks of one test
		// out of the next.
		DownloadTaskManager.clearTasks();
		DownloadTaskManager.setDbHelper(new DownloadDbHelper(app));
		// Mounted storage and Wi-Fi are what let DownloadPathHelper return a path in queue();
		// downloadPathGate changes both to reach its other branches.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
		// Registered on the application rather than the service, so it keeps collecting across
		// service instances and records each update before onUpdate sees it.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
				onUpdate.accept(intent);
			}
		}, new IntentFilter(UPDATE));
		stub = StubServer.start();
		cware = stub.baseUrl() + "/cware";
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void mp4IsFetchedInRangesEncryptedWithTheSessionAndItsHandoutSaved() throws Exception {
		queue("c101", "v1.01", cware + "/media/lesson1.mp4", "c101", 1);
		boolean[] shown = { false };
		// Sets the flag once notification 200 exists during a cmd 5 update; |= keeps it true after
		// later updates.
		onUpdate = i -> shown[0] |= cmd(i) == 5 && shadowOf((NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200) != null;
		runQueue();
		File dir = dir("c101", "v1.01");
		// Decrypting with the session and matching the source file shows the stored file is the
		// whole media, encrypted once under SID.
		assertArrayEquals(media(), open(SID, read(new File(dir, "videofile.dat"))));
		assertFalse(new File(dir, "videofile.mp4").exists());
		assertEquals(SID, PrefsBase.preferences.getString("c101v1.01", null));
		assertEquals(1, state("c101", "v1.01"));
		assertTrue(ids(5).contains("c101") && ids(8).contains("c101") && shown[0]);
		assertHandout(dir);
	}

	@Test
	public void zipIsActivatedWithTheServerKey() throws Exception {
		// The package path ends in c101/v1.01 and the expected package id is also c101, so
		// activation should succeed.
		queue("c101", "v1.01", cware + "/package/c101/v1.01.zip", "c101", 1);
		runQueue();
		File dir = dir("c101", "v1.01");
		assertEquals(Arrays.asList("c101"), ids(8));
		assertHandout(dir);
		assertArrayEquals(media(), open(SID, read(new File(dir, "videofile.dat"))));
		assertTrue(new File(dir, "img/p1.png").isFile());
		assertEquals(SID, PrefsBase.preferences.getString("c101v1.01", null));
		// Activation must remove the archive, the server key file, version.xml and the unpacked
		// c101 folder, leaving the re-encrypted video, images and handout.
		for (String gone : new String[] { "videofile.zip", "videofile.key", "version.xml", "c101" }) {
			assertFalse(gone, new File(dir, gone).exists());
		}
		assertEquals(1, state("c101", "v1.01"));
	}

	@Test
	public void packageOfAnotherCwareOrWithARefusedKeyFails() throws Exception {
		// Two failures in one queue: c101's package is checked against package id c999, and c102's
		// key is the refused case; both must report cmd 7 and neither cmd 8.
		queue("c101", "v1.01", cware + "/package/c101/v1.01.zip", "c999", 1);
		queue("c102", "v2.01", cware + "/package/c102/v2.01.zip", "c102", 2);
		runQueue();
		assertEquals(Arrays.asList("c101", "c102"), ids(7));
		assertTrue(ids(8).isEmpty());
		assertFalse(new File(dir("c102", "v2.01"), "videofile.dat").exists());
	}

	@Test
	public void stopCommandStopsOnlyThatTask() throws Exception {
		DownloadTask first = queue("c101", "v1.01", cware + "/media/lesson1.mp4", "c101", 1);
		queue("c102", "v2.01", cware + "/media/lesson1.mp4", "c102", 2);
		// As soon as c101 reports cmd 5, a cmd 4 broadcast carrying c101's key is sent, which
		// stops that task partway through.
		onUpdate = i -> {
			if (cmd(i) == 5 && "c101".equals(i.getStringExtra("cwareID"))) {
				app.sendBroadcast(new Intent(UPDATE).putExtra("cmd", 4).putExtra("cwareID", "c101")
						.putExtra("index", first.getKey()));
			}
		};
		runQueue();
		// c101 must end at state 0 with no dat file, while c102 still completes to state 1, so the
		// stop reached only the task whose key matched.
		assertFalse(ids(8).contains("c101"));
		assertEquals(0, state("c101", "v1.01"));
		assertFalse(new File(dir("c101", "v1.01"), "videofile.dat").exists());
		assertTrue(ids(8).contains("c102"));
		assertEquals(1, state("c102", "v2.01"));
	}

	@Test
	public void pauseBroadcastOrNetworkLossPausesAll() throws Exception {
		// Two rounds with the same queue: first a pauseFileDownloader broadcast, then the active
		// network removed plus a CONNECTIVITY_CHANGE broadcast; either must pause both tasks.
		for (boolean networkLoss : new boolean[] { false, true }) {
			updates.clear();
			queue("c101", "v1.01", cware + "/media/lesson1.mp4", "c101", 1);
			queue("c102", "v2.01", cware + "/media/lesson1.mp4", "c102", 2);
			onUpdate = i -> {
				if (cmd(i) == 5 && networkLoss) {
					network(-1);
					app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
				} else if (cmd(i) == 5) {
					app.sendBroadcast(new Intent("pauseFileDownloader"));
				}
			};
			runQueue();
			// cmd 0 reports the pause: no task reaches cmd 8, both rows stay at state 0 and the
			// task list is emptied.
			assertTrue(ids(0).size() > 0);
			assertTrue(ids(8).isEmpty());
			assertEquals(0, state("c101", "v1.01") + state("c102", "v2.01"));
			assertTrue(DownloadTaskManager.getTaskList().isEmpty());
			// Wi-Fi is restored so the next round's queue() can get a download path again.
			network(ConnectivityManager.TYPE_WIFI);
		}
	}

	@Test
	public void taskWithoutPathOrUrlIsAnError() throws Exception {
		// noPath has a URL but no database row for v-unknown and thus no path, and c102 has a row
		// but a null URL; each must end in cmd -1.
		DownloadTask noPath = new DownloadTask();
		noPath.setKey(new DownloadTaskKey(1, 1));
		noPath.setCwareId("c101");
		noPath.setVideoId("v-unknown");
		noPath.setUrl(cware + "/media/lesson1.mp4");
		DownloadTaskManager.addTask(noPath);
		queue("c102", "v2.01", null, "c102", 2);
		runQueue();
		assertEquals(Arrays.asList("c101", "c102"), ids(-1));
	}

	@Test
	public void downloadPathGate() throws Exception {
		// With no active network there is no path, the no-network toast is shown, and both checks
		// fail even for an existing directory.
		network(-1);
		assertNull(DownloadPathHelper.getAvailableDownloadPath(app));
		assertEquals("没有可用的网络", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadPathHelper.checkNetworkDownloadAvailable(app));
		assertFalse(DownloadPathHelper.checkDownloadAvailable(app, app.getFilesDir().getPath()));

		// Mobile data is refused while the Wi-Fi-only setting holds; once downloadcheck is false,
		// mobile passes the network check.
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(DownloadPathHelper.getAvailableDownloadPath(app));
		assertEquals("当前设置仅在WiFi下下载", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadPathHelper.checkDownloadAvailable(app, app.getFilesDir().getPath()));
		PrefsBase.preferences.edit().putBoolean("downloadcheck", false).commit();
		assertTrue(DownloadPathHelper.checkNetworkDownloadAvailable(app));

		// The network now passes, but removed storage still gives null and the insert-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(DownloadPathHelper.getAvailableDownloadPath(app));
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With both gates open, the path is created on external storage and accepted by
		// checkDownloadAvailable.
		String path = DownloadPathHelper.getAvailableDownloadPath(app);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "med66/mobileClass/download").getPath(), path);
		assertTrue(new File(path).isDirectory());
		assertTrue(DownloadPathHelper.checkDownloadAvailable(app, path));
	}

	@Test
	public void writeFromStreamSavesTheEncryptedBody() throws Exception {
		File dir = app.getFilesDir();
		// FileDownloader is called directly with key-1 to show the body is encrypted with the key
		// it is given, not with the session.
		assertTrue(new FileDownloader(cware + "/media/lesson1.mp4", dir.getPath(), "key-1").writeFromStream());
		assertArrayEquals(media(), open("key-1", read(new File(dir, "videofile.dat"))));
	}

	/** Queues a task as the player's download control does. */
	private DownloadTask queue(String cwareId, String videoId, String url, String packageId, int position) {
		// The path joins the available download path, the cware id and the normalized video id;
		// the inserted row is what dir() and state() later find by cware and video id.
		String path = DownloadPathHelper.getAvailableDownloadPath(app) + "/" + cwareId + "/" + StringUtil.normalize(videoId);
		DownloadTaskManager.getDbHelper().insert(cwareId, videoId, path);
		DownloadTask task = new DownloadTask();
		task.setKey(new DownloadTaskKey(1, position));
		task.setCwareId(cwareId);
		task.setVideoId(videoId);
		task.setUrl(url);
		task.setCwareName("课件" + cwareId);
		// The package id is what a downloaded package is checked against; passing a different id
		// makes activation fail.
		task.setPackageCwareId(packageId);
		task.setTag(cware + "/package/c101/v1.01");
		DownloadTaskManager.addTask(task);
		return task;
	}

	/** Starts the service and idles the main looper until it has worked off its queue. */
	private void runQueue() throws Exception {
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class);
		service = controller.get();
		controller.create();
		// The service finishes asynchronously, so the looper is idled every 10 ms until stopSelf
		// is seen or 30 s pass.
		long deadline = System.currentTimeMillis() + 30000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last wait and idle deliver broadcasts sent just before the stop, so the asserts see
		// the final cmd updates.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("queue finished", shadowOf(service).isStoppedBySelf());
		controller.destroy();
	}

	private void assertHandout(File dir) throws Exception {
		File paper = new File(dir, "paper.xml");
		// The handout may appear after the queue finishes, so this waits up to 5 s for paper.xml
		// before comparing.
		for (long deadline = System.currentTimeMillis() + 5000; !paper.exists() && System.currentTimeMillis() < deadline; ) {
			Thread.sleep(20);
		}
		assertEquals(new String(data("paper/p101/timepoint.xml"), StandardCharsets.UTF_8),
				new String(read(new File(dir, "timepoint.xml")), StandardCharsets.UTF_8));
		assertEquals(new String(data("paper/p101/paper.xml"), StandardCharsets.UTF_8)
				.replace("\"img/", "\"file://" + dir.getPath() + "/img/"),
				Decoder.decode(new String(read(paper), StandardCharsets.UTF_8), SID));
	}

	/**
	 * Returns distinct cware ids in the order first seen for one cmd; repeated progress updates
	 * collapse, e.g. three cmd 5 updates for c101 yield [c101].
	 */
	private List<String> ids(int cmd) {
		List<String> ids = new ArrayList<>();
		for (Intent i : updates) {
			if (cmd(i) == cmd && !ids.contains(i.getStringExtra("cwareID"))) {
				ids.add(i.getStringExtra("cwareID"));
			}
		}
		return ids;
	}

	private static int cmd(Intent i) {
		// -2 marks a broadcast without cmd so it is never mistaken for the -1 error code.
		return i.getIntExtra("cmd", -2);
	}

	private File dir(String cwareId, String videoId) {
		return new File(DownloadTaskManager.getDbHelper().getPath(cwareId, videoId));
	}

	private int state(String cwareId, String videoId) {
		try (Cursor c = DownloadTaskManager.getDbHelper().getReadableDatabase().rawQuery(
				"SELECT state FROM download WHERE cwareid=? AND videoid=?", new String[] { cwareId, videoId })) {
			// -1 when no row matches the cware and video id.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type removes the active network; otherwise a connected network of that type
		// is reported.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static byte[] media() throws Exception {
		return data("media/lesson1.mp4");
	}

	private static byte[] data(String name) throws Exception {
		return read(new File(StubServer.DATA, "cware/" + name));
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** The app's file cipher, reversed: DES/ECB/PKCS5 with the key's first 8 bytes, zero-padded. */
	private static byte[] open(String key, byte[] sealed) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// copyOf pads short keys with zeros and cuts long ones: sess-123 fills all 8 bytes, while
		// key-1 gets three zero bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		return cipher.doFinal(sealed);
	}
}
