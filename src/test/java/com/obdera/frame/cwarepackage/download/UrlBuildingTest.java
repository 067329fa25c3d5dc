/*
 * Pins three pure helpers. DownloadUrls puts paths on the resource host and appends sid.
 * PlayUrlUtil moves play URLs to a mobile host with sid, time and msg. TimeUtils converts seconds
 * to and from mm:ss or hh:mm:ss. CwareInfo is an anonymous subclass, so each case chooses exactly
 * which fields are empty.
 */
package com.obdera.frame.cwarepackage.download;

import static org.junit.Assert.assertEquals;

import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.player.playback.PlayUrlUtil;
import com.obdera.lib.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuildingTest {

	@Test
	public void downloadUrlsAreBuiltFromPathsAndSession() {
		assertEquals("http://res.cware.example/a/b.zip?sid=s1",
				DownloadUrls.buildUrl("a/b.zip", "s1"));
		// A leading slash is not doubled, and an empty session adds no sid parameter.
		assertEquals("http://res.cware.example/a/b.zip",
				DownloadUrls.buildUrl("/a/b.zip", ""));
		// An absolute URL loses its host and port but keeps its query, so sid is joined with &.
		assertEquals("http://res.cware.example/v.mp4?k=1&sid=s1",
				DownloadUrls.buildUrl("http://v.cware.example:8080/v.mp4?k=1", "s1"));

		CwareInfo cware = cware("", "/v/1.mp4", "http://doc/1.zip", "", "", "", false);
		assertEquals("http://res.cware.example/v/1.mp4?sid=s1",
				DownloadUrls.buildUrlByType(cware, 1, "s1"));
		// Type 0 uses docUrl with its own host kept, type 1 the play path on the resource host,
		// and type 2 gives an empty string.
		assertEquals("http://doc/1.zip?sid=s1", DownloadUrls.buildUrlByType(cware, 0, "s1"));
		assertEquals("", DownloadUrls.buildUrlByType(cware, 2, "s1"));
		assertEquals("http://res.cware.example/v/1.mp4?sid=s1",
				DownloadUrls.buildUrlByMode(cware, 1, "s1"));

		// With isAlt true, type 0 and mode 0 both use the alt path; with an empty alt path, mode 0
		// falls back to the doc path.
		CwareInfo alt = cware("", "", "", "/d/1.zip", "", "/alt/1.zip", true);
		assertEquals("http://res.cware.example/alt/1.zip?sid=s1",
				DownloadUrls.buildUrlByType(alt, 0, "s1"));
		assertEquals("http://res.cware.example/alt/1.zip?sid=s1",
				DownloadUrls.buildUrlByMode(alt, 0, "s1"));
		CwareInfo altWithoutPath = cware("", "", "", "/d/1.zip", "", "", true);
		assertEquals("http://res.cware.example/d/1.zip?sid=s1",
				DownloadUrls.buildUrlByMode(altWithoutPath, 0, "s1"));
	}

	@Test
	public void playUrlIsMovedToTheMobileHost() {
		assertEquals("", PlayUrlUtil.buildPlayUrl("", "s", "m", "d"));
		assertEquals("http://mobile.videohost.example/a/b.mp4?sid=s&time=d&msg=m",
				PlayUrlUtil.buildPlayUrl("a/b.mp4", "s", "m", "d"));
		assertEquals("http://mobile.host/x.mp4?q=1&sid=s&time=d&msg=m",
				PlayUrlUtil.buildPlayUrl("rtsp://real.host/x.mp4?q=1", "s", "m", "d"));
		// The port is dropped along with the first label: v.videohost.example:8080 becomes
		// mobile.videohost.example.
		assertEquals("http://mobile.videohost.example/x.mp4?sid=s&time=d&msg=m",
				PlayUrlUtil.buildPlayUrl("http://v.videohost.example:8080/x.mp4", "s", "m", "d"));
	}

	@Test
	public void secondsAreFormattedAndParsedBack() {
		// 65 s has no hour field and gives 01:05; 3725 s is 1 h 2 min 5 s, giving 01:02:05, and
		// parsing accepts both shapes.
		assertEquals("01:05", TimeUtils.formatSeconds(65));
		assertEquals("01:02:05", TimeUtils.formatSeconds(3725));
		assertEquals(3725, TimeUtils.parseSeconds("01:02:05"));
		assertEquals(65, TimeUtils.parseSeconds("01:05"));
	}

	private static CwareInfo cware(final String playUrl, final String playPath,
			final String docUrl, final String docPath, final String altUrl,
			final String altPath, final boolean isAlt) {
		return new CwareInfo() {
			public String getPlayUrl() { return playUrl; }
			public String getPlayPath() { return playPath; }
			public String getDocUrl() { return docUrl; }
			public String getDocPath() { return docPath; }
			public String getAltUrl() { return altUrl; }
			public String getAltPath() { return altPath; }
			public boolean isAlt() { return isAlt; }
		};
	}
}
