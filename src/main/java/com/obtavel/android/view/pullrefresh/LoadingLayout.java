/*
 * Wraps the view from createLoadingView and maps each State change to one hook, skipping repeats,
 * so a hook runs once per transition. PullToRefreshBase drives it through setState and onPull, and
 * subclasses override the hooks to update their views.
 */
package com.obtavel.android.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Header or footer of a PullToRefreshBase: holds the view from createLoadingView and calls one
 * hook per state change.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContainer;
	private State mCurState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Added here, so a subclass finds its views right after super(...).
		mContainer = createLoadingView(context, attrs);
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called from the constructor, before subclass field initialisers run, so an implementation
	 * must not rely on its own fields.
	 */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/**
	 * Shows or hides the content; the layout keeps its size.
	 */
	public void show(boolean show) {
		mContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setState(State state) {
		// Repeating the current state is ignored; for example, many moves that each set
		// PULL_TO_REFRESH call onPullToRefresh only once.
		if (mCurState == state) {
			return;
		}
		mCurState = state;
		switch (state) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		// NONE and any other state are only recorded.
		default:
			break;
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void onPull(float fraction) {
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}
