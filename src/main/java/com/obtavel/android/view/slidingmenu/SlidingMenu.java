package com.obtavel.android.view.slidingmenu;

/**
 * Sliding menu; only the type is used (SlidingActivityBase.getSlidingMenu).
 */
public class SlidingMenu {
}
