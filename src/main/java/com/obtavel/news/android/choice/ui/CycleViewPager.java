/*
 * Pages through its items on its own every two seconds, wrapping from the last page back to the
 * first. startCycle(pages) posts a CYCLE_PRE message that gives the handler the page count. From
 * then on, each CYCLE_START message selects a page and posts the next one, so the running cycle is
 * just a message waiting in the handler's queue. pauseCycle and resumeCycle remove and re-post
 * that message, and isPause and isPreStart keep resume from acting unless a pause came first.
 */
package com.obtavel.news.android.choice.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obtavel.android.view.NestableViewPager;

/**
 * 循环自动滚动
 */
public class CycleViewPager extends NestableViewPager {
	private Handler mHandler;
	private final int CYCLE_START = 100;
	private final int CYCLE_PRE = 200;
	private boolean isPause;
	private boolean isPreStart;

	public CycleViewPager(Context context) {
		super(context);
		init();
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	private void init() {
		mHandler = new Handler() {
			// Set only by CYCLE_PRE; while it is 0 or 1, CYCLE_START messages do nothing and the
			// cycle stops.
			private int pageCount = 0;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				switch (what) {
				case CYCLE_START:
					startNext(msg);
					break;
				case CYCLE_PRE:
					pageCount = msg.arg1;
					startCycle();
					break;
				default:
					break;
				}
			}

			// With 3 pages, -1 is clamped to 0, then 1 follows, then 2 reaches the last index.
			// Page 2 is shown and startCycle posts -1 again, so page 0 comes two seconds later.
			private void startNext(Message msg) {
				if (pageCount > 1) {
					int nextIndex = msg.arg1;
					if (nextIndex < pageCount - 1) {
						if (nextIndex < 0) {
							nextIndex = 0;
						}
						setCurrentItem(nextIndex);
						CycleViewPager.this.startNext();
					} else {
						setCurrentItem(nextIndex);
						startCycle();
					}
				}
			}
		};
	}

	// Leaving the window pauses the cycle, so the handler keeps no detached view; coming back
	// resumes it.
	@Override
	protected void onDetachedFromWindow() {
		pauseCycle();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resumeCycle();
	}

	private void startCycle() {
		Message message = mHandler.obtainMessage();
		message.what = CYCLE_START;
		message.arg1 = -1;
		mHandler.sendMessageDelayed(message, 2000);
	}

	private void startNext() {
		Message message = mHandler.obtainMessage();
		message.what = CYCLE_START;
		// Counting from the current item means the cycle continues from any page the user swiped
		// to.
		message.arg1 = getCurrentItem() + 1;
		mHandler.sendMessageDelayed(message, 2000);
	}

	private void removeStart() {
		removeMessageByWhat(CYCLE_START);
	}

	private void removePre() {
		removeMessageByWhat(CYCLE_PRE);
	}

	public void startCycle(int pages) {
		if (pages > 1) {
			removeStart();
			removePre();
			isPreStart = true;
			Message message = mHandler.obtainMessage();
			message.what = CYCLE_PRE;
			message.arg1 = pages;
			mHandler.sendMessage(message);
		}
	}

	public void pauseCycle() {
		if (isCycle()) {
			isPreStart = false;
			isPause = true;
			removeStart();
		}
	}

	/**
	 * Acts only after pauseCycle, and only when no CYCLE_START is queued, so it does not queue a
	 * second one.
	 */
	public void resumeCycle() {
		if (!isCycle() && !isPreStart) {
			if (isPause) {
				isPreStart = true;
				isPause = false;
				startNext();
			}
		}
	}

	public void startNextItem() {
		removeMessageByWhat(CYCLE_START);
		startNext();
	}

	private boolean isCycle() {
		return hasMessageByWhat(CYCLE_START);
	}

	private boolean isPreCycle() {
		return hasMessageByWhat(CYCLE_PRE);
	}

	private boolean hasMessageByWhat(int what) {
		boolean flag = false;
		if (mHandler != null && mHandler.hasMessages(what)) {
			flag = true;
		}
		return flag;
	}

	private void removeMessageByWhat(int what) {
		if (hasMessageByWhat(what)) {
			mHandler.removeMessages(what);
		}
	}

}
