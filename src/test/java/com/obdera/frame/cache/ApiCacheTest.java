/*
 * Checks that ApiCache.isCacheValid returns true when a fetch is due: when no time is stored, when
 * freshness is 0, or when the stored time is older than the freshness in minutes. The time is
 * stored in the "ApiCache" preferences under the MD5 file name of the URL, so the test can
 * backdate it directly.
 */
package com.obdera.frame.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.obdera.lib.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {

	private static final String API = "http://127.0.0.1/course/list?x=1";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ApiCache.init(context);
	}

	@Test
	public void freshEntryIsNotValidAndStaleOrMissingOneIs() {
		assertTrue("no entry", ApiCache.isCacheValid(10, API));

		ApiCache.updateTime(API);
		assertFalse("just updated", ApiCache.isCacheValid(10, API));
		assertTrue("freshness 0", ApiCache.isCacheValid(0, API));

		// Backdates the entry by 15 minutes: 15 > 10 makes it due, while 15 < 20 keeps it fresh.
		String stale = DateUtil.format(new Date(System.currentTimeMillis() - 15 * 60000L));
		context.getSharedPreferences("ApiCache", Context.MODE_PRIVATE).edit()
				.putString(new Md5FileNameGenerator().generate(API), stale).commit();
		assertTrue("15 minutes old, freshness 10", ApiCache.isCacheValid(10, API));
		assertFalse("15 minutes old, freshness 20", ApiCache.isCacheValid(20, API));
	}
}
