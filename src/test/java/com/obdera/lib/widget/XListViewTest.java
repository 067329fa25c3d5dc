/*
 * Drives an XListView with hand-made touch events and counts the refresh and load-more callbacks
 * it makes. A downward drag on the header starts a refresh. A tap on the footer, or an upward drag
 * at the bottom of a long list, starts a load. The header's "last updated" label is read from a
 * preference stored under a key built from the name passed to setRefreshListener. After each
 * gesture the main looper is advanced so the scroll-back animation can finish.
 */
package com.obdera.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.base.PrefsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		activity.setContentView(list);
		list.setRefreshListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		}, "courses");
		// Runs the layout work that was posted while the list was attached, so the header and
		// footer are measured before the first drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastTheHeaderRefreshesAndShowsTheLastTime() {
		drag(0, 30);
		assertEquals("a short pull does not refresh", 0, refreshes);

		// The first long drag starts a refresh and the second comes while it is still running, so
		// the count stays at 1.
		drag(0, 400);
		drag(0, 400);
		assertEquals("a pull while refreshing does not refresh again", 1, refreshes);
		list.stopRefresh();
		settle();

		drag(0, 20);
		assertEquals("刚刚", headerTime());

		// A stored time 150000 ms ago is 2.5 minutes, and the label shows "2分钟前", so part minutes
		// are dropped.
		PrefsBase.preferences.edit().putLong("updated_at-1courses",
				System.currentTimeMillis() - 150000).commit();
		drag(0, 20);
		assertEquals("2分钟前", headerTime());
	}

	@Test
	public void footerClickAndPullLoadMore() {
		String[] items = new String[60];
		java.util.Arrays.fill(items, "item");
		list.setAdapter(new ArrayAdapter<String>(list.getContext(),
				android.R.layout.simple_list_item_1, items));
		list.setPullLoadEnable(true);
		list.getFooterView().performClick();
		list.getFooterView().performClick();
		assertEquals("a tap while loading does not load again", 1, loads);

		// Selecting past the last of the 60 rows scrolls to the bottom, so the drag from 400 up to
		// 0 counts as a pull-up for more.
		list.setSelection(items.length + 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.setPullLoadEnable(true);
		drag(400, 0);
		drag(400, 0);
		assertEquals(2, loads);
	}

	private String headerTime() {
		return ((TextView) list.findViewById(R.id.xlistview_header_time)).getText().toString();
	}

	/**
	 * Each gesture is down, move, up at x = 10, 10 ms apart, and then the animation is allowed to
	 * settle.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
		settle();
	}

	/** Lets the 400 ms scroll-back animation finish. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// computeScroll is called by hand so the scroller's final position is applied to the
		// header or footer.
		list.computeScroll();
	}
}
