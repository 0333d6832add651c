/*
 * Extends a pull-to-refresh list with its own header and footer layouts, passes pull distances on
 * to them, and turns vertical finger movement into show and hide signals for the hosting
 * MainActivity's bottom bar and an optional MoveListener. XML attributes read in preInit, which
 * only the attrs constructor calls, can switch the header or footer off and set their rocket
 * alpha. After that, init caches both layouts as ScrollListeners. A touch listener on the inner
 * list tracks raw Y from down to up: an upward drag shows the footer, reports MOVE_UP and hides
 * the bottom bar, and a downward drag does the reverse. onScrollChanged repeats the upward case
 * whenever the scroll offset shrinks.
 */
package com.obtavel.news.android.view.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtavel.android.view.pullrefresh.LoadingLayout;
import com.obtavel.android.view.pullrefresh.PullToRefreshListView;
import com.obtavel.news.android.R;
import com.obtavel.news.android.ui.MainActivity;

public class RefreshListView extends PullToRefreshListView {

	/**
	 * Sentinel for an absent alpha attribute; the layouts only receive an alpha when the attribute
	 * is present, so this value itself is never passed on.
	 */
	private final int ROCKET_DEFAULT_ALPHA = -1;

	/**
	 * Both flags default to true; while a flag is false, the matching layout gets no pull deltas.
	 */
	private boolean mShowFooter = true;
	private boolean mShowHeader = true;

	private int mHeaderRocketDefaultAlpha = ROCKET_DEFAULT_ALPHA;
	private int mFooterRocketDefaultAlpha = ROCKET_DEFAULT_ALPHA;

	/**
	 * Filled in init by casting the loading layouts, so the create methods below must return
	 * ScrollListener implementations.
	 */
	private ScrollListener mHeaderListener;
	private ScrollListener mFooterListener;
	private MoveListener moveListener;

	/**
	 * Receives the direction detected by the touch listener and by onScrollChanged; MOVE_UP (true)
	 * means the finger or content moved up.
	 */
	public interface MoveListener {
		public final boolean MOVE_UP = true;
		public final boolean MOVE_DOWN = false;

		public void move(boolean moveType);
	}

	/**
	 * Skips preInit, so header and footer stay shown and no alpha is set.
	 */
	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// preInit configures the layouts through getHeaderLoadingLayout and
		// getFooterLoadingLayout, so it relies on the layouts already existing.
		preInit(context, attrs);
		init();
	}

	@Override
	protected LoadingLayout createFooterLoadingLayout(Context context,
			AttributeSet attrs) {
		// The setters below cast to RefreshFooter and RefreshHeader, so changing these types
		// breaks those casts.
		return new RefreshFooter(context);
	}

	@Override
	protected LoadingLayout createHeaderLoadingLayout(Context context,
			AttributeSet attrs) {
		return new RefreshHeader(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Both offsets must be positive: a move from 120 to 80 triggers, but a move from 40 to 0
		// does not.
		if (oldt > 0 && t > 0) {
			if (oldt > t && getContext() instanceof MainActivity) {
				MainActivity act = (MainActivity) getContext();
				showFoot();
				moveType(MoveListener.MOVE_UP);
				act.hideBottom();
			}
		}
	}

	@Override
	protected void pullHeaderLayout(float delta) {
		super.pullHeaderLayout(delta);
		// Turning the header off only silences the listener; the super call still moves the
		// layout.
		if (mShowHeader && mHeaderListener != null) {
			mHeaderListener.move(delta);
		}
	}

	@Override
	protected void pullFooterLayout(float delta) {
		super.pullFooterLayout(delta);
		if (mShowFooter && mFooterListener != null)
			mFooterListener.move(delta);
	}

	/**
	 * Each option is applied only when the XML sets it, so missing attributes leave the field
	 * defaults untouched; recycle must come after the last read.
	 */
	private void preInit(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.refresh);
		boolean hasShowHeader = array.hasValue(R.styleable.refresh_showHeader);
		boolean hasShowFooter = array.hasValue(R.styleable.refresh_showFooter);
		boolean hasHeaderRocketDefaultAlpha = array.hasValue(R.styleable.refresh_headerRocketAlpha);
		boolean hasFooterRocketDefaultAlpha = array.hasValue(R.styleable.refresh_footerRocketAlpha);
		if (hasShowHeader) {
			mShowHeader = array.getBoolean(R.styleable.refresh_showHeader, true);
			setHasShowHeader(mShowHeader);
		}
		if (hasShowFooter) {
			mShowFooter = array.getBoolean(R.styleable.refresh_showFooter, true);
			setHasShowFooter(mShowFooter);
		}
		if (hasHeaderRocketDefaultAlpha) {
			mHeaderRocketDefaultAlpha = array.getInt(R.styleable.refresh_headerRocketAlpha,
					ROCKET_DEFAULT_ALPHA);
			setHeaderRocketDefaultAlpha(mHeaderRocketDefaultAlpha);
		}
		if (hasFooterRocketDefaultAlpha) {
			mFooterRocketDefaultAlpha = array.getInt(R.styleable.refresh_footerRocketAlpha,
					ROCKET_DEFAULT_ALPHA);
			setFooterRocketDefaultAlpha(mFooterRocketDefaultAlpha);
		}
		array.recycle();
	}

	private void init() {
		mHeaderListener = (ScrollListener) this.getHeaderLoadingLayout();
		mFooterListener = (ScrollListener) this.getFooterLoadingLayout();

		MyTouchListener touchListener = new MyTouchListener();
		// Attached to the inner refreshable view rather than to this wrapper.
		this.getRefreshableView().setOnTouchListener(touchListener);
	}

	private class MyTouchListener implements OnTouchListener {
		/**
		 * -1 means there is no reference Y yet; ACTION_UP resets it.
		 */
		private int lastMove = -1;

		public boolean onTouch(View v, MotionEvent event) {
			if (getContext() instanceof MainActivity) {
				MainActivity act = (MainActivity) getContext();
				int action = event.getAction();
				int moveY = (int) event.getRawY();
				if (action == MotionEvent.ACTION_DOWN) {
					lastMove = moveY;
				} else if (action == MotionEvent.ACTION_MOVE) {
					move(act, moveY);
				} else if (action == MotionEvent.ACTION_UP) {
					lastMove = -1;
				}
			}
			// Returning false leaves the event unconsumed, so the list still scrolls and pulls.
			return false;
		}

		private void move(MainActivity act, int moveY) {
			// If no DOWN was seen, the first MOVE only becomes the reference and sends no signal.
			if (lastMove < 0)
				lastMove = moveY;
			// With lastMove at 500, a moveY of 520 shows the bottom bar and hides the footer, 480
			// does the opposite, and 500 does nothing. Each event is compared with the previous
			// one.
			if (moveY > lastMove) {
				act.showBottom();
				moveType(MoveListener.MOVE_DOWN);
				hideFoot();
			} else if (moveY < lastMove) {
				showFoot();
				moveType(MoveListener.MOVE_UP);
				act.hideBottom();
			}
			lastMove = moveY;
		}
	}

	/**
	 * After toggling, the loading view sizes are recomputed so the pull range matches the new
	 * visibility.
	 */
	public void setHasShowHeader(boolean isShow) {
		RefreshHeader headerLayout = (RefreshHeader) getHeaderLoadingLayout();
		headerLayout.setShow(isShow);
		resetRefreshLoadingViewsSize();
	}

	public void setHasShowFooter(boolean isShow) {
		RefreshFooter footerLayout = (RefreshFooter) getFooterLoadingLayout();
		footerLayout.setShow(isShow);
		resetRefreshLoadingViewsSize();
	}

	private void resetRefreshLoadingViewsSize() {
		this.refreshLoadingViewsSize();
	}

	private void setHeaderRocketDefaultAlpha(int alpha) {
		RefreshHeader headerLayout = (RefreshHeader) getHeaderLoadingLayout();
		headerLayout.setRocketDefaultAlpha(alpha);
	}

	private void setFooterRocketDefaultAlpha(int alpha) {
		RefreshFooter footerLayout = (RefreshFooter) getFooterLoadingLayout();
		footerLayout.setRocketDefaultAlpha(alpha);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void moveType(boolean moveType) {
		if (moveListener != null) {
			moveListener.move(moveType);
		}
	}

	private void showFoot() {
		LoadingLayout footView = getFooterLoadingLayout();
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
		}
	}

	private void hideFoot() {
		LoadingLayout footView = getFooterLoadingLayout();
		if (footView != null) {
			footView.setVisibility(View.GONE);
		}
	}

	public void setStartRefreshing() {
		startRefreshing();
	}

	public void setFooterText(RefreshFooter.FooterEnum footerEnum) {
		RefreshFooter footerLoading = (RefreshFooter) getFooterLoadingLayout();
		footerLoading.setFooterText(footerEnum);
	}

	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}

}
