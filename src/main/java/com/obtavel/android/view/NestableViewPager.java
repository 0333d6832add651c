/*
 * Lets a ViewPager nested in another scrolling container hand swipes to the parent when the pager
 * cannot move further. dispatchTouchEvent asks getMotionEventDir for a direction on each event.
 * That method feeds a VelocityTracker obtained on ACTION_DOWN and sets isLock once a move of more
 * than 10 px is mostly horizontal; judgeDir turns the velocity into 1 right, 2 left, 3 down or 4
 * up. A gesture must begin with ACTION_DOWN, because the tracker is obtained only there and is
 * recycled on up, cancel or outside.
 */
package com.obtavel.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class NestableViewPager extends ViewPager {
	// 滑动控制类
	private VelocityTracker mVt = null;
	private float mVx = 0;
	private float mVy = 0;
	private float pressX = 0;
	private float pressY = 0;
	/**
	 * While set, the parent is never re-allowed to intercept, so a horizontal drag stays with the
	 * pager until the gesture ends.
	 */
	private boolean isLock = false;

	public NestableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestableViewPager(Context context) {
		super(context);
	}

	/**
	 * With an adapter, the event always reaches the ViewPager and true is returned whatever super
	 * reports; the direction only decides whether the parent may intercept.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (getAdapter() == null) {

			return super.dispatchTouchEvent(ev);
		} else {
			switch (getMotionEventDir(ev)) {
			case 0:
				if (!isLock) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				break;
			case 1:
				// 右滑
				if (getCurrentItem() == 0) {
					if (!isLock) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}

				} else {

					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case 2:
				// 左滑
				if (getCurrentItem() == (getAdapter().getCount() - 1)) {
					if (!isLock) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}

				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			// 下滑
			case 3:
				if (!isLock) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				break;
			// 上滑
			case 4:

				if (!isLock) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}

			}
			super.dispatchTouchEvent(ev);
			return true;
		}

	}

	private int getMotionEventDir(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mVt = VelocityTracker.obtain();

			mVt.addMovement(event);

			// 记录开始按下位置(后面可用于松手时做判断)
			pressX = event.getX();
			pressY = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			// Up, cancel and outside fall through to one handler that clears the lock and returns
			// the final direction.
			System.out.println("pager--action up  not locked");
		case MotionEvent.ACTION_CANCEL:
			System.out.println("pager--action cancle  not locked");
		case MotionEvent.ACTION_OUTSIDE:
			System.out.println("pager--action outside  not locked");
			isLock=false;
			// The last velocity is read before the tracker goes back to the pool.
			mVt.computeCurrentVelocity(1000);
			int dir = judgeDir(mVt.getXVelocity(), mVt.getYVelocity());
			mVt.clear();
			mVt.recycle();
			return dir;
		case MotionEvent.ACTION_MOVE:

			mVt.addMovement(event);

			if (!isLock) {
				// 判断是否已经为水平滑动了一定的距离
				float xDistance = Math.abs(event.getX() - pressX);
				float yDistance = Math.abs(event.getY() - pressY);
				// Example: dx 15, dy 4 sets the lock; dx 5, dy 12 leaves it clear.
				if (yDistance > 10 || xDistance > 10) {
					// 以水平移动为主
					if (xDistance > yDistance) {
						isLock = true;

					} else {
						isLock = false;
					}

				}

			}

		}

		// 对up和cancel一样处理，用于判断快速滑动

		mVt.computeCurrentVelocity(1000);
		mVx = mVt.getXVelocity();
		mVy = mVt.getYVelocity();
		return judgeDir(mVx, mVy);
	}

	// 结果: 1 右 2左 3 下 4上
	private int judgeDir(float xVelocity, float yVelocity) {
		boolean bXMax = false;
		float absXVelocity = Math.abs(xVelocity);
		float absYVelocity = Math.abs(yVelocity);

		if (xVelocity > 0) {
			if (absXVelocity >= absYVelocity) {
				bXMax = true;
			} else {
				bXMax = false;
			}

		} else {
			if (absXVelocity >= absYVelocity) {
				bXMax = true;
			} else {
				bXMax = false;
			}

		}

		int result = -1;
		if (xVelocity > 0 && bXMax) {
			result = 1;
		} else if (xVelocity <= 0 && bXMax) {
			result = 2;
		} else if (yVelocity >= 0 && !bXMax) {
			result = 3;
		} else if (yVelocity <= 0 && !bXMax) {
			result = 4;
		}

		return result;
	}

}
