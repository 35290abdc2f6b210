/*
 * Watches touches on their way to its children and turns one downward drag into one refresh
 * request. A drag is armed only when its touch down lands while the first PullableListView child
 * is at its top; a later move far enough down sets refreshing, disarms the drag and calls the
 * listener. Every event is still passed on to the children, so the list keeps scrolling normally.
 */
package com.dorbelia.tma.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局: a pull down past REFRESH_DISTANCE while its list is at its top asks the listener
 * to refresh, once, until refreshFinish ends it.
 */
public class PullToRefreshLayout extends LinearLayout {
	/** How far, in dp, the list must be pulled down. */
	private static final int REFRESH_DISTANCE = 80;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	/**
	 * Y of the arming touch down, or -1 when no drag is armed; a new touch down always resets it.
	 */
	private float downY = -1;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Ends a refresh: 0 success, 1 failure. */
	public void refreshFinish(int state) {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isListAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The dp threshold is scaled to pixels: with density 2.0 the finger must travel more
			// than 160 px below downY. While refreshing is true no further refresh starts until
			// refreshFinish clears it.
			if (downY >= 0 && !refreshing && onRefreshListener != null
					&& ev.getY() - downY > REFRESH_DISTANCE * getResources().getDisplayMetrics().density) {
				refreshing = true;
				downY = -1;
				onRefreshListener.onRefresh(this);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isListAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PullableListView) {
				return ((PullableListView) getChildAt(i)).isAtTop();
			}
		}
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}
}
