/*
 * Checks the settings screen as it is reached from the guide screen's user menu. setUp seeds
 * AppPreferences, points DownloadPrefs at a temporary folder and clears the push flag. It then
 * presses the menu key and the setting button and builds SettingActivity from the intent that
 * click started. The tests read labels and check boxes, click toggles and rows, and pick list
 * entries through choose. They then check the stored values, the push state and the activities
 * started.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.frame.base.PrefsBase;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The settings screen as the user menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Serves as the stored download folder and, in the path test, as a second storage card; JUnit
	 * deletes it after each test.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	private AppPreferences prefs;
	private SettingActivity activity;

	@Before
	public void setUp() {
		// Dropping the static preferences before init gives each test a fresh store instead of the
		// previous test's values.
		PrefsBase.preferences = null;
		PrefsBase.init();
		prefs = AppPreferences.getInstance();
		// With these values the first test expects the audio label for download type 1 and the
		// 32-bit label for key bit 1.
		prefs.setDownloadType(1);
		prefs.setKeyBit(1);
		prefs.setWifiOnlyPlay(true);
		prefs.setPushEnabled(false);
		DownloadPrefs.getInstance().setDownloadPath(card.getRoot().getPath());
		// Reset so the push checks only see what the switch clicks in the test do.
		JPushInterface.running = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		GuideActivity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.userMenu.getSettingButton().performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// Fails early if the menu's setting button starts anything other than the settings screen.
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		activity = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/**
	 * Clicks a row that is expected to open a list dialog, then clicks the entry at the given
	 * position in the newest dialog.
	 */
	private void choose(int row, int item) {
		activity.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
	}

	@Test
	public void showsStoredValuesAndStoresEachChoice() {
		assertEquals("音频", text(R.id.downloadTypeText));
		assertEquals("32位", text(R.id.bitText));
		assertEquals("视频", text(R.id.playTypeText));
		assertEquals(card.getRoot().getPath(), text(R.id.downloadPathText));
		assertTrue(checked(R.id.toggle_one) && checked(R.id.toggle_two) && checked(R.id.toggle_five));
		assertFalse(checked(R.id.push_switch) || checked(R.id.toggle_three));

		// Each click flips its box: the three stored flags turn false, and toggle three, which
		// started off, stores "1".
		activity.findViewById(R.id.toggle_one).performClick();
		activity.findViewById(R.id.toggle_two).performClick();
		activity.findViewById(R.id.toggle_three).performClick();
		activity.findViewById(R.id.toggle_five).performClick();
		assertFalse(prefs.isWifiOnlyPlay() || prefs.isSpeedEnabled() || DownloadPrefs.getInstance().isDownloadCheck());
		assertEquals("1", prefs.getToggleThreeValue());

		choose(R.id.row_download_type, 0);
		choose(R.id.row_key_bit, 0);
		choose(R.id.row_play_type, 1);
		assertEquals("视频", text(R.id.downloadTypeText));
		assertEquals("16位", text(R.id.bitText));
		assertEquals("音频", text(R.id.playTypeText));
		// Both dialogs got item 0, so the sum of the two stored values is expected to be 0.
		assertEquals(0, prefs.getDownloadType() + prefs.getKeyBit());
		assertEquals(1, prefs.getPlayType());

		// Turning the switch on and then off moves the stored flag and the running flag together.
		activity.findViewById(R.id.push_switch).performClick();
		assertTrue(prefs.isPushEnabled() && JPushInterface.running);
		activity.findViewById(R.id.push_switch).performClick();
		assertFalse(prefs.isPushEnabled() || JPushInterface.running);
	}

	@Test
	public void leadsToFolderPickerAndFeedback() {
		activity.findViewById(R.id.row_select_path).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PathActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is told which folder it edits through the path extra.
		assertEquals("download", picker.getStringExtra("path"));
		activity.findViewById(R.id.row_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadPathRowOffersOtherCardsAndSavesTheChosenOne() {
		activity.findViewById(R.id.row_download_path).performClick();
		// With only one known card, the row shows this toast and opens no dialog.
		assertEquals("仅识别1张存储卡，无法修改下载路径！", ShadowToast.getTextOfLatestToast());

		// Adds the temporary folder as a second card so the row offers a choice.
		activity.storagePaths = new String[] { activity.storagePaths[0], card.getRoot().getPath() };
		choose(R.id.row_download_path, 1);
		// The saved path is the card root plus the app's fixed download subfolder.
		String chosen = card.getRoot().getPath() + "/med66/mobileClass/download";
		assertEquals(chosen, DownloadPrefs.getInstance().getDownloadPath(""));
		assertEquals(chosen, text(R.id.downloadPathText));
		// Free space must be a positive whole number of megabytes with no leading zero.
		assertTrue(text(R.id.freeSpaceText).matches("[1-9][0-9]*M"));
	}
}
