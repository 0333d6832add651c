package com.obtavel.android.view.slidingmenu;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Sliding menu view; only the type is used (SlidingActivityBase.getSlidingMenu).
 */
public class SlidingMenu extends RelativeLayout {

	public SlidingMenu(Context context) {
		super(context);
	}
}
