/*
 * Moves the window's content into this layout and drags it sideways with ViewDragHelper.
 * dispatchTouchEvent records the down point, and whether the gesture so far leans rightward,
 * before the helper sees each event; tryCaptureView reads those fields. On release the content
 * settles at the right edge or back at 0 through a per-frame continueSettling loop. The activity
 * finishes when the helper goes idle after a finishing settle. attachToActivity must run before
 * any touch.
 */
package com.obtavel.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content; a rightward drag starting within the edge size of the left edge
 * moves the content and, past a third of the width or flung, slides it out and finishes.
 */
public class SwipeBackLayout extends FrameLayout {

	/** Fling speed, in dp per second, that finishes even a short drag. */
	private static final int FLING_VELOCITY = 1000;

	private final ViewDragHelper mDragHelper;
	private Activity mActivity;
	private View mContent;
	private int mEdgeFlags;
	private int mEdgeSize;
	private float mDownX, mDownY;
	private boolean mRightward;
	/**
	 * Set on release and read when the drag turns idle, to decide whether to finish.
	 */
	private boolean mFinishing;
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// false settles on animation frames; the runnable reposts itself until the helper
			// reports that settling is done.
			if (mDragHelper.continueSettling(false)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	/**
	 * Moves the activity's content from the decor view into this layout.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is taken as the content.
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this);
	}

	/**
	 * Edges a drag may start from; only ViewDragHelper.EDGE_LEFT (1) is supported.
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	/**
	 * Distance in pixels from the edge within which a drag may start.
	 */
	public void setEdgeSize(int size) {
		mEdgeSize = size;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		float dx = ev.getX() - mDownX;
		// Recomputed for every event. For example, a down at (10,100) and a move to (40,110) give
		// dx 30 greater than dy 10, so the gesture counts as rightward.
		mRightward = dx > Math.abs(ev.getY() - mDownY);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		// Always consumes, so the helper keeps receiving the rest of a gesture it has started.
		return true;
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only a mostly sideways drag to the right that began at the edge.
			return child == mContent && mRightward
					&& (mEdgeFlags & ViewDragHelper.EDGE_LEFT) != 0 && mDownX < mEdgeSize;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Left stays between 0 and the width, so the content never moves left of where it
			// started.
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float fling = FLING_VELOCITY * getResources().getDisplayMetrics().density;
			// On a 1080 px width, a left above 360 finishes; at density 3, a fling faster than
			// 3000 px/s finishes as well.
			mFinishing = releasedChild.getLeft() > getWidth() / 3 || xvel > fling;
			mDragHelper.settleCapturedViewAt(mFinishing ? getWidth() : 0, 0);
			ViewCompat.postOnAnimation(SwipeBackLayout.this, mSettle);
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// Finishes only after the slide-out reaches idle, not at the moment of release.
			if (state == ViewDragHelper.STATE_IDLE && mFinishing) {
				mActivity.finish();
			}
		}
	}
}
