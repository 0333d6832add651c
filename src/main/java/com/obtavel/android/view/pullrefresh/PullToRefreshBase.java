/*
 * Stacks header, a FrameLayout holding the refreshable view, and footer, and hides both ends with
 * negative padding equal to their heights. A gesture is claimed once a move passes the touch slop
 * at an end the subclass reports ready. Each later move scrolls by half the finger distance and
 * updates that end's state. Release either starts a refresh, keeping the end visible and calling
 * the listener, or scrolls back to 0. A Scroller stepped each frame animates every scroll, and a
 * new drag or scroll cancels the running one. Callers end a refresh with the matching Complete
 * method.
 */
package com.obtavel.android.view.pullrefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obtavel.android.view.pullrefresh.ILoadingLayout.State;

/**
 * Vertical layout of header, refreshable view and footer. Header and footer sit out of sight
 * (negative padding) and are revealed by scrolling this layout: negative scrollY shows the
 * header, positive the footer.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The layout moves half the finger's distance. */
	private static final float FRICTION = 2.0f;
	/**
	 * Milliseconds for every smooth scroll.
	 */
	private static final int SCROLL_DURATION = 250;
	/**
	 * Which end the current gesture drags; reset on every ACTION_DOWN.
	 */
	private static final int DRAG_NONE = 0, DRAG_HEADER = 1, DRAG_FOOTER = 2;

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private FrameLayout mContainer;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;
	/**
	 * Y of the last event used, so each move scrolls by only the distance since this point.
	 */
	private float mLastY;
	private int mDragMode = DRAG_NONE;
	private Scroller mScroller;
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Steps the Scroller and reposts itself each frame until the scroll finishes.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				ViewCompat.postOnAnimation(PullToRefreshBase.this, this);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		// The subclass factories run inside this constructor, before subclass fields are
		// initialised.
		mHeaderLayout = createHeaderLoadingLayout(context, attrs);
		mFooterLayout = createFooterLoadingLayout(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		mContainer = new FrameLayout(context);
		mContainer.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Heights start at 0 and are set by refreshLoadingViewsSize; the container takes the
		// remaining space through its weight.
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		refreshLoadingViewsSize();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	protected abstract LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs);

	protected abstract LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs);

	/**
	 * Sizes header and footer to their content size and hides them behind negative padding.
	 */
	protected void refreshLoadingViewsSize() {
		// getContentSize is clamped at 0. For example, a 150 px header gives a top padding of
		// -150, so the header sits just above the visible area.
		mHeaderHeight = Math.max(0, mHeaderLayout.getContentSize());
		mFooterHeight = Math.max(0, mFooterLayout.getContentSize());
		mHeaderLayout.getLayoutParams().height = mHeaderHeight;
		mFooterLayout.getLayoutParams().height = mFooterHeight;
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The refreshable view keeps the full height even when the footer is GONE.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// The container takes the exact new height and drops its weight; the layout request is
		// posted because this runs during a layout pass.
		if (lp.height != h) {
			lp.height = h;
			lp.weight = 0;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			// A new gesture drops any previous drag mode.
			mDragMode = DRAG_NONE;
		} else if (action == MotionEvent.ACTION_MOVE && mDragMode == DRAG_NONE) {
			checkDrag(ev.getY());
		}
		// Intercepts only once a drag mode is set, so until then the child keeps its ordinary
		// scrolling.
		return mDragMode != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragMode = DRAG_NONE;
			// Claims the gesture only when pulling is enabled at either end; otherwise the later
			// events are not delivered here.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode == DRAG_NONE) {
				checkDrag(ev.getY());
				// Moves within the slop, or moves not at a ready end, are consumed without
				// scrolling.
				return true;
			}
			// For example, a 40 px finger move scrolls the layout 20 px.
			float delta = (ev.getY() - mLastY) / FRICTION;
			mLastY = ev.getY();
			if (mDragMode == DRAG_HEADER) {
				pullHeaderLayout(delta);
			} else {
				pullFooterLayout(delta);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture still settles or
			// refreshes.
			if (mDragMode == DRAG_HEADER) {
				releaseHeader();
			} else if (mDragMode == DRAG_FOOTER) {
				releaseFooter();
			}
			mDragMode = DRAG_NONE;
			return true;
		}
		return false;
	}

	/**
	 * Starts a header or footer drag once the finger passed the slop at the matching end.
	 */
	private void checkDrag(float y) {
		float dy = y - mLastY;
		// Within the slop nothing is decided and mLastY is kept, so small moves add up until they
		// pass the slop.
		if (Math.abs(dy) <= mTouchSlop) {
			return;
		}
		int scrollY = getScrollY();
		// A header that is already partly shown (scrollY < 0) can be dragged either way. From
		// rest, it needs a downward move while the subclass reports the top is reached.
		if (mPullRefreshEnabled && (scrollY < 0 || (dy > 0 && scrollY == 0 && isReadyForPullDown()))) {
			mDragMode = DRAG_HEADER;
		} else if (mPullLoadEnabled && (scrollY > 0 || (dy < 0 && scrollY == 0 && isReadyForPullUp()))) {
			mDragMode = DRAG_FOOTER;
		} else {
			// With no end ready, the reference point moves here, so the slop is measured afresh
			// from this point.
			mLastY = y;
		}
		if (mDragMode != DRAG_NONE) {
			removeCallbacks(mScrollStep);
			// A drag that grabs an end mid-animation stops the animation where it is.
			mScroller.forceFinished(true);
		}
	}

	/**
	 * Moves the header by delta (positive when pulling down) and sets its pull state.
	 */
	protected void pullHeaderLayout(float delta) {
		// scrollY never goes above 0 here; for example, -100 with a delta of 20 becomes -120.
		int scrollY = Math.min(0, getScrollY() - (int) delta);
		scrollTo(0, scrollY);
		if (mHeaderHeight > 0) {
			// For example, a header height of 150 and a scrollY of -120 give 0.8.
			mHeaderLayout.onPull(-scrollY / (float) mHeaderHeight);
		}
		// While refreshing, the state stays REFRESHING and pulling only moves the header.
		if (!isPullRefreshing()) {
			// For example, a -scrollY of 160 over a height of 150 gives RELEASE_TO_REFRESH, while
			// 140 gives PULL_TO_REFRESH.
			mHeaderLayout.setState(-scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH);
		}
	}

	/**
	 * Moves the footer by delta (negative when pulling up) and sets its pull state.
	 */
	protected void pullFooterLayout(float delta) {
		// Mirrors the header: scrollY never drops below 0, and delta is negative when pulling up.
		int scrollY = Math.max(0, getScrollY() - (int) delta);
		scrollTo(0, scrollY);
		if (mFooterHeight > 0) {
			mFooterLayout.onPull(scrollY / (float) mFooterHeight);
		}
		if (!isPullLoading()) {
			mFooterLayout.setState(scrollY > mFooterHeight ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH);
		}
	}

	private void releaseHeader() {
		// A release past the full height starts a refresh; a release during a refresh snaps back
		// to show the whole header; any other release resets and hides it.
		if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
			startRefreshing();
		} else if (isPullRefreshing()) {
			smoothScrollTo(-mHeaderHeight);
		} else {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void releaseFooter() {
		if (mFooterLayout.getState() == State.RELEASE_TO_REFRESH) {
			startLoading();
		} else if (isPullLoading()) {
			smoothScrollTo(mFooterHeight);
		} else {
			mFooterLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	/**
	 * Shows the header refreshing and calls onPullDownToRefresh.
	 */
	public void startRefreshing() {
		// A second call during a refresh does nothing, so the listener fires once per refresh.
		if (isPullRefreshing()) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		// Keeps the whole header visible while the listener works.
		smoothScrollTo(-mHeaderHeight);
		if (mRefreshListener != null) {
			// The listener is called right away, before the scroll animation has run.
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Shows the footer loading and calls onPullUpToRefresh.
	 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		smoothScrollTo(mFooterHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	public void onPullDownRefreshComplete() {
		// RESET lets the next pull drive the header state again.
		mHeaderLayout.setState(State.RESET);
		// Scrolls back only when the header is showing, so a visible footer stays where it is.
		if (getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	public void onPullUpRefreshComplete() {
		mFooterLayout.setState(State.RESET);
		if (getScrollY() > 0) {
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int y) {
		// Cancels any running scroll, so two animations never compete for scrollY.
		removeCallbacks(mScrollStep);
		mScroller.forceFinished(true);
		int scrollY = getScrollY();
		// No animation is posted when the layout is already at the target.
		if (scrollY != y) {
			mScroller.startScroll(0, scrollY, 0, y - scrollY, SCROLL_DURATION);
			ViewCompat.postOnAnimation(this, mScrollStep);
		}
	}

	/**
	 * A refresh in progress is tracked only by the header's state; there is no separate flag.
	 */
	protected boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		return mFooterLayout.getState() == State.REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}
}
