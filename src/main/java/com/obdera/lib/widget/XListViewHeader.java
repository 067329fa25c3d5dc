/*
 * Pull-to-refresh header whose visible height is the container's layout height. The list sets that
 * height while the user drags and reads it back with getVisiableHeight. setState only changes the
 * hint text, and show opens the header to the content's measured height.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;

/**
 * 下拉刷新头部：可见高度随下拉变化，0 普通、1 松开刷新、2 正在刷新
 */
public class XListViewHeader extends LinearLayout {

	private final View container;
	private final View content;
	private final TextView hintView;

	public XListViewHeader(Context context) {
		super(context);
		container = LayoutInflater.from(context).inflate(R.layout.xlistview_header,
				null);
		// Height 0 at start keeps the header collapsed until the list sets a height.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		content = container.findViewById(R.id.xlistview_header_content);
		hintView = (TextView) container
				.findViewById(R.id.xlistview_header_hint_textview);
	}

	public void setState(int state) {
		// Any value other than 1 and 2 shows the normal hint.
		if (state == 1) {
			hintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == 2) {
			hintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			hintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void setVisiableHeight(int height) {
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height set last, not the measured height.
		return container.getLayoutParams().height;
	}

	/** 完整显示头部内容 */
	public void show() {
		// getHeight is the measured height, so before the first layout pass it is 0 and the header
		// stays collapsed.
		setVisiableHeight(content.getHeight());
	}
}
