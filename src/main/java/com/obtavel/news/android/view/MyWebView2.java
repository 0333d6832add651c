/*
 * WebView that fades in a header's background as the page scrolls, using the header passed to
 * setHeadView.
 */
package com.obtavel.news.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * 滑动时改变头部背景透明度的WebView
 *
 */
public class MyWebView2 extends WebView {
	// webView滑动的距离
	private final static int MOVE_DISTANCE = 480; 
	/**
	 * Must be set through setHeadView before the first scroll and must have a background, because
	 * onScrollChanged changes that background's alpha directly.
	 */
	private RelativeLayout headView;
	private boolean isFirstWebView = false;
	public MyWebView2(Context context) {
		super(context);
	}

	public MyWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		float sy = getScrollY();
		// Header alpha follows the first 480 px of scroll linearly; scrollY 240 gives alpha 127.
		// Beyond 480 it is fully opaque.
		if (sy <= MOVE_DISTANCE) {
			float alpha = sy / MOVE_DISTANCE * 255;
			headView.getBackground().setAlpha((int) alpha);
		} else {
			headView.getBackground().setAlpha(255);
		}
	
	}

	public void setHeadView(RelativeLayout v) {
		headView = v;
	}
	
}
