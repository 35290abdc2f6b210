/*
 * Registers itself as its own scroll listener and asks for the next page when the visible window
 * reaches the last loaded row. allCount, set from the server's count, caps loading, and the
 * loading flag allows one request at a time until finishLoading clears it.
 */
package com.dorbelia.tma.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动加载列表: when the last row comes into view while fewer rows than the server's total are
 * shown and no load runs, it asks its listener for more, once.
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadListener onLoadListener;
	private int allCount;
	private boolean loading;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/** The count of all rows the server holds. */
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	/** Ends a load: 0 loaded, 1 failed, 2 no more rows. */
	public void finishLoading(int state) {
		loading = false;
	}

	/** True while the list shows its first row from its top, so a pull down may refresh it. */
	boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: allCount 50 and rows 15 to 19 visible of 20 loaded give 15 + 5 >= 20 and 20 <
		// 50, so one load starts; while allCount is still 0 no load ever starts.
		if (onLoadListener != null && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount < allCount) {
			loading = true;
			onLoadListener.onLoad(this);
		}
	}

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}
}
