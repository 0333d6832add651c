/*
 * Converts between dp, sp and pixels using the display metrics read once from the application's
 * resources when the class first loads.
 */
package com.obtavel.news.android.util;

import android.util.DisplayMetrics;

import com.obtavel.news.android.MyApplication;

public class DensityUtil {
	private static DisplayMetrics dm;
	private static float dmDensityDpi = 0;

	public static float getDmDensityDpi() {
		return dmDensityDpi;
	}

	public static void setDmDensityDpi(float dmDensityDpi) {
		DensityUtil.dmDensityDpi = dmDensityDpi;
	}

	private static float SCALE = 0;

	static {
		SCALE = 0;
		dm = new DisplayMetrics();
		dm = MyApplication.getInstance().getResources().getDisplayMetrics();
		setDmDensityDpi(dm.densityDpi);
		// densityDpi is relative to 160, the mdpi baseline, so 480 dpi gives a SCALE of 3.0.
		SCALE = getDmDensityDpi() / 160;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds positive results to the nearest whole pixel: 3 dp at
		// a SCALE of 1.5 is 4.5, and adding 0.5 gives 5.
		return (int) (dpValue * SCALE + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(float pxValue) {
		return (int) (pxValue / SCALE + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(float pxValue) {
		// scaledDensity also follows the user's font size setting, so sp results change with it
		// while dp results do not.
		final float fontScale = dm.scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(float spValue) {
		final float fontScale = dm.scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	@Override
	public String toString() {
		return " dmDensityDpi:" + dmDensityDpi;
	}
}
