/*
 * Returns the current wall-clock time as a decimal string of milliseconds since the Unix epoch.
 */
package com.obtavel.news.android.util;

public class TimerUtil {
	
	public static String getcurrentTimeMillis(){
		return String.valueOf(System.currentTimeMillis());
	}

}
