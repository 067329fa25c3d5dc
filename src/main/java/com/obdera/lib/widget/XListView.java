package com.obdera.lib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.base.PrefsBase;

/**
 * ListView with a pull-down header for refresh and a pull-up footer for load more. It stays its
 * own scroll listener and forwards events to the one given to setOnScrollListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no touch position is stored. The end of each gesture resets it.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private IXListViewListener listener;
	// -- header view
	private XListViewHeader headerView;
	// header view content, use it to calculate the Header's height.
	RelativeLayout headerContent;
	/**
	 * Measured once after the first layout. Until then it is 0, so any visible header counts as
	 * pulled past the refresh point.
	 */
	int headerContentHeight;

	private TextView headerTime;
	private Long lastUpdateTime;

	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	// total list items, used to detect is at the bottom of listview.
	private int totalItemCount;

	// for scroller, scroll back from header or footer.
	private int scrollTarget;

	// set a flag for footerView is added or not
	private boolean footerAdded = false;

	/**
	 * 是否启用上拉加载更多
	 */
	private boolean pullLoadEnabled;
	private boolean loading;
	private XListViewFooter footerView;
	private SharedPreferences prefs;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Appended to "updated_at" to form the key of the stored last-refresh time, so lists with
	 * different keys keep separate times.
	 */
	private String refreshKey = "-1";

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		// init footer view
		footerView = new XListViewFooter(context);

		// init header height
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The listener removes itself, so later size changes of the header content are
					// not measured again.
					@Override
					public void onGlobalLayout() {
						headerContentHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		PrefsBase.init();
		prefs = PrefsBase.preferences;

		// Setting an empty adapter at construction adds the footer once, ahead of any adapter the
		// caller sets later.
		this.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				return null;
			}
		});

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is the last footer view, and only add once.
		if (footerAdded == false) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 时间更新
	 */
	private void updateHeaderTime() {
		String lastTime = "";
		// -1 is returned when no time has been stored for this key.
		lastUpdateTime = prefs.getLong("updated_at" + refreshKey, -1);
		// A negative interval means the stored time is later than the clock.
		long intervalTime = System.currentTimeMillis() - lastUpdateTime;
		if (lastUpdateTime == -1) {
			lastTime = getResources().getString(
					R.string.xlistview_not_updated_yet);
		} else if (intervalTime < 0) {
			lastTime = getResources().getString(R.string.xlistview_time_error);
		} else if (intervalTime < 60 * 1000) {
			lastTime = getResources().getString(
					R.string.xlistview_updated_just_now);
		} else if (intervalTime < 60 * 60 * 1000) {
			// Integer division truncates, so 150000 ms shows "2分钟".
			String minuteStr = (intervalTime / (60 * 1000)) + "分钟";
			lastTime = String.format(
					getResources().getString(R.string.xlistview_updated_at),
					minuteStr);
		} else if (intervalTime < 24 * 60 * 60 * 1000) {
			String hourStr = (intervalTime / (60 * 60 * 1000)) + "小时";
			lastTime = String.format(
					getResources().getString(R.string.xlistview_updated_at),
					hourStr);
		} else if (intervalTime < 24 * 60 * 60 * 1000L * 30) {
			String dayStr = (intervalTime / (24 * 60 * 60 * 1000)) + "天";
			lastTime = String.format(
					getResources().getString(R.string.xlistview_updated_at),
					dayStr);
		} else if (intervalTime < 24 * 60 * 60 * 1000l * 30 * 12) {
			// A month counts as 30 days and a year as 12 such months, so 400 days shows "1年".
			String monthStr = (intervalTime / (24 * 60 * 60 * 1000L * 30)) + "个月";
			lastTime = String.format(
					getResources().getString(R.string.xlistview_updated_at),
					monthStr);
		} else {
			String yearStr = (intervalTime / (24 * 60 * 60 * 1000L * 30 * 12))
					+ "年";
			lastTime = String.format(
					getResources().getString(R.string.xlistview_updated_at),
					yearStr);
		}
		headerTime.setText(lastTime);
	}

	/**
	 * 设置是否启用下拉刷新
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		// Pulling still resizes the header while refresh is disabled, but no refresh starts.
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置是否上拉加载更多
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			// Enabling clears loading, so an unfinished load no longer blocks a new one.
			loading = false;
			footerView.show();
			footerView.setState(0);
			// both "pull up" and "click" will invoke load more.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public XListViewFooter getFooterView() {
		return footerView;
	}

	/**
	 * 完成刷新
	 */
	public void completeRefresh() {
		// Acts only while refreshing. The refresh time is saved only here, on completion, under
		// refreshKey.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
			// save the time of last refresh.
			prefs.edit()
					.putLong("updated_at" + refreshKey,
							System.currentTimeMillis()).commit();
		}
	}

	/**
	 * 设置刷新的时候显示的时间
	 * 
	 * @param string
	 */
	public void setRefreshTime(String string) {
		headerTime.setText(string);
	}

	private void invokeScrollListener() {
		// Only listeners that implement OnXScrollListener get onXScrolling, during pulls and
		// scroll-back animation.
		if (scrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) scrollListener;
			l.onXScrolling(this);
		}
	}


	/**
	 * 更新头部高度
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		// Delta may be negative. The state becomes 1 past the header content height and 0
		// otherwise.
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			// 更新操作
			if (headerView.getVisiableHeight() > headerContentHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
			// 更新下拉刷新时间
			updateHeaderTime();
		}
		// Keeps the list at its top while the header is being pulled.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}
		scrollTarget = 0;
		// Animates over 400 ms to the target. scrollTarget 0 sends the scroller values to the
		// header height in computeScroll.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		// trigger computeScroll
		invalidate();
	}

	/**
	 * 更新底部边距
	 * 
	 * @param delta
	 */
	private void updateFooterMargin(float delta) {
		int itemBottomMargin = ((int) delta + footerView.getBottomMargin());
		if (pullLoadEnabled && !loading) {
			// A bottom margin over 50 px arms load more. Releasing past 50 starts it.
			if (itemBottomMargin > 50) {
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(itemBottomMargin);
	}

	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			// scrollTarget 1 sends the scroller values to the footer margin.
			scrollTarget = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	final void startLoadMore() {
		// Within this class only setPullLoadEnable(true) clears loading. Until then, pulling no
		// longer changes the footer state and neither a pull nor a tap starts another load.
		if (loading) {
			return;
		}
		loading = true;
		footerView.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no stored position, the current event supplies one, so the first move has a zero
		// delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger movement is divided by 1.8, so a 90 px drag moves the header or footer by 50
			// px.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / 1.8f);
				invokeScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterMargin(-deltaY / 1.8f);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled && !refreshing
						&& headerView.getVisiableHeight() > headerContentHeight) {
					refreshing = true;
					headerView.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled
						&& footerView.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 开启下拉刷新
	 */
	public void startRefresh() {
		// 弹起下拉刷新
		if (pullRefreshEnabled && !refreshing) {
			headerView.show();
		}
		// 更新下拉刷新时间
		updateHeaderTime();

		setSelection(0);
		// Sets refreshing even when pull refresh is disabled or already running. The listener's
		// onRefresh is not called here.
		refreshing = true;
		headerView.setState(2);
		resetHeaderHeight();

	}

	/**
	 * 停止下拉刷新
	 */
	public void stopRefresh() {
		completeRefresh();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			// Asks for another frame so the animation continues until the scroller finishes.
			postInvalidate();
			invokeScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Keeps the caller's listener for forwarding. The list itself stays registered with super.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener

		this.totalItemCount = totalItemCount;
		// The count cached above lets onTouchEvent detect the last item. It is 0 until the first
		// onScroll.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * The key is "-1" followed by each param with no separator. ("a","b") and ("ab") both give
	 * "-1ab" and so share one stored time.
	 */
	public void setRefreshListener(IXListViewListener l, String... param) {
		this.listener = l;

		String id = "-1";
		if (param != null && param.length > 0) {
			for (String string : param) {
				id = id + string;
			}
		}
		this.refreshKey = id;
	}

	/**
	 * 返回当前是否处于正在刷新的状态
	 */
	public boolean getRefreshState() {
		return refreshing;
	}

	public interface OnXScrollListener extends OnScrollListener {

		public void onXScrolling(View view);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
