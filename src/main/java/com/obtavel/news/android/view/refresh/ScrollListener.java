/*
 * Callback through which header and footer layouts receive pull distances.
 */
package com.obtavel.news.android.view.refresh;

public interface ScrollListener {

	public void move(float moveValue);
}
