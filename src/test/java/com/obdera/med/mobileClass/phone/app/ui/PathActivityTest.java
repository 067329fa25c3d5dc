/*
 * Drives the download folder picker over the emulated external storage. Rows are found by their
 * "info" value, which is a full path. Tapping a row opens that folder, and the row's select button
 * tries to save the folder as the download path. Selecting a folder near the top of the
 * filesystem, one that no longer exists, or one with too little space gives a toast instead of
 * saving. A successful selection saves the path and finishes the picker.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StorageUtil;
import com.obdera.med.mobileClass.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** The download folder picker, opened as the settings screen opens it ("path" = "download"). */
@RunWith(RobolectricTestRunner.class)
public class PathActivityTest {

	/** A disk with 10 MB free. */
	@Implements(StorageUtil.class)
	public static class LowSpace {
		/**
		 * Every path reports the same small free size, so a space check fails whatever folder is
		 * chosen.
		 */
		@Implementation
		public static long getAvailableSize(String path) {
			return 10;
		}
	}

	private PathActivity activity;
	private File root;
	private File lessons;

	@Before
	public void setUp() {
		// The preferences are initialised again so the saved download path starts empty in each
		// test.
		PrefsBase.preferences = null;
		PrefsBase.init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		lessons = new File(root, "lessons");
		// The folder is created before the picker opens so that it shows up in the storage root
		// listing.
		FileUtil.mkdirs(lessons.getPath());
		activity = Robolectric.buildActivity(PathActivity.class,
				new Intent().putExtra("path", "download")).setup().get();
	}

	private int row(String info) {
		for (int i = 0; i < activity.fileList.size(); i++) {
			if (info.equals(activity.fileList.get(i).get("info"))) {
				return i;
			}
		}
		// The message names the folder on screen so a failed lookup shows where the picker was.
		throw new AssertionError(info + " not listed in " + activity.currentPath);
	}

	private void open(String info) {
		ListView list = activity.folderListView;
		list.performItemClick(null, row(info), 0);
	}

	/** Goes from "/" down to the storage root, one listed folder at a time. */
	private void openStorageRoot() {
		String path = "";
		// Dropping the leading slash keeps split from giving an empty first name. For a root of
		// "/a/b" this opens "/a" and then "/a/b".
		for (String name : root.getPath().substring(1).split("/")) {
			open(path += "/" + name);
		}
	}

	private String select(String info) {
		ShadowToast.reset();
		ListView list = activity.folderListView;
		// The row view is made from the adapter and its select button clicked, so no layout pass
		// is needed.
		list.getAdapter().getView(row(info), null, list).findViewById(R.id.folder_select).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsRootGoesInAndUpAndSavesWritableFolder() {
		// The first folder under "/" is marked with tag true, and selecting it only asks for a
		// path to be chosen.
		Map<String, Object> top = activity.fileList.get(row("/" + root.getPath().split("/")[1]));
		assertEquals(true, top.get("tag"));
		assertEquals("请选择路径", select((String) top.get("info")));

		openStorageRoot();
		// Inside a folder the first row is "向上", and the storage root shows as "内置存储卡" in its
		// parent's listing.
		assertEquals("向上", activity.fileList.get(0).get("title"));
		open(root.getParent());
		assertEquals("内置存储卡", activity.fileList.get(row(root.getPath())).get("title"));
		open(root.getPath());

		// A good choice shows no toast, saves the path and closes the picker.
		assertEquals(null, select(lessons.getPath()));
		assertEquals(lessons.getPath(), DownloadPrefs.getInstance().getDownloadPath(""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void folderGoneSinceListingAsksForAnother() {
		openStorageRoot();
		// The folder is deleted after it was listed, so the select check finds it missing.
		FileUtil.delete(lessons.getPath());
		assertEquals("请选择其它目录", select(lessons.getPath()));
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(shadows = LowSpace.class, instrumentedPackages = "com.obdera.lib.util")
	public void folderWithTooLittleSpaceSaysSo() {
		openStorageRoot();
		assertEquals("目录空间不足！", select(lessons.getPath()));
		// Nothing is saved, so the stored path is still the default that was passed in.
		assertEquals("", DownloadPrefs.getInstance().getDownloadPath(""));
	}
}
