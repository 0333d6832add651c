/*
 * Adapts PullToRefreshBase to a plain ListView. The base asks isReadyForPullDown and
 * isReadyForPullUp whether a drag at the top or bottom edge should become a pull. The list's own
 * scroll listener starts the pull-up load when scrolling stops at the bottom.
 */
package com.obtavel.android.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView; subclasses supply header and footer.
 */
public abstract class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Scroll load: stopping at the end starts the pull-up load. A caller's own
		// OnScrollListener replaces this one.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bottom test used for dragging also gates the scroll load, so a fling that
				// stops short of the last row loads nothing.
				if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && isReadyForPullUp()) {
					startLoading();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		return listView;
	}

	/**
	 * Ready when the list is empty or its first row is fully at the top.
	 */
	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// getCount can be non-zero while getChildCount is still zero before the first layout. Both
		// cases count as ready, so no child that is not there gets read.
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		// The first row must be at least at the top padding; a row scrolled up by even one pixel
		// has a smaller top and is not ready.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/**
	 * Ready when the list is empty or its last row is fully shown.
	 */
	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0 || listView.getChildCount() == 0) {
			return true;
		}
		int last = listView.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		// Children are indexed from the first visible row: with rows 10 to 14 of 15 visible, the
		// last row is child 14 - 10 = 4.
		View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
		return lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
