package com.obtavel.android.view.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Empty View Method Accessor which allows to call 'setEmptyView()'.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Both methods take the view to show when the list has no items.
	 */
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
