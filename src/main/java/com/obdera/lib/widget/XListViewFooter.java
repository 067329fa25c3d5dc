/*
 * Footer for pull-up loading. It inflates xlistview_footer and shows either a hint text or a
 * progress bar depending on an int state. The owning list resizes it through the bottom margin of
 * the inner content view, or collapses it with hide and restores it with show. State 2 shows the
 * progress bar; every other value shows a hint.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;

/**
 * 上拉加载底部：0 查看更多、1 松开载入、2 正在加载
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * The inner view whose margin and height change; the outer LinearLayout only wraps it.
	 */
	private final View content;
	private final View progressBar;
	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer,
				null);
		// Full width, and a height that follows the content, so collapsing the content collapses
		// the footer too.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		content = footer.findViewById(R.id.xlistview_footer_content);
		progressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) footer
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		if (state == 2) {
			// INVISIBLE rather than GONE keeps the space, so the footer height does not jump when
			// the state changes.
			hintView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			// Any state other than 1 and 2, including 0 and unknown values, shows the normal hint.
			hintView.setText(state == 1 ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int margin) {
		// The cast needs content's params to be LinearLayout.LayoutParams, which holds while its
		// parent in the layout is a LinearLayout; otherwise it throws ClassCastException.
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Negative margins are clamped, so -15 becomes 0.
		lp.bottomMargin = Math.max(margin, 0);
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Height 0 together with GONE takes the content out of layout; show undoes both with
		// WRAP_CONTENT and VISIBLE.
		lp.height = 0;
		content.setLayoutParams(lp);
		content.setVisibility(View.GONE);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
		content.setVisibility(View.VISIBLE);
	}
}
