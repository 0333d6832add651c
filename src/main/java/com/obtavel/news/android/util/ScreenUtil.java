/*
 * Reads the current display size in pixels from the application's resources, so width and height
 * swap when the screen rotates.
 */
package com.obtavel.news.android.util;

import com.obtavel.news.android.MyApplication;

/**
 * 屏幕宽高（像素）
 */
public class ScreenUtil {

	public static int getScreenWidth() {
		return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}
}
