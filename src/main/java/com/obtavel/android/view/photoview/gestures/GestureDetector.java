/*
 * Contract for touch detectors reporting drag, fling and scale to a listener.
 */
package com.obtavel.android.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	void setOnGestureListener(OnGestureListener listener);

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();
}
