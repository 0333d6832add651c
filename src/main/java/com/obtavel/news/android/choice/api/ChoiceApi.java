/*
 * Builds the selected-news list address for a requested page.
 */
package com.obtavel.news.android.choice.api;

import com.obtavel.news.android.MyApplication;

public class ChoiceApi {
	private static final String CHOICE_NEWS = "http://lib.wap.news.example/ipj/tip_fruit/tip_fruit_selected/index.php?v=1.0&page=%d&vs=and%s";
	public static final int CHOICE_NEWS_DEFAULT_PAGES = 0;

	/**
	 * Inserts the page number and the app's network version name into the template.
	 */
	public static String getChoiceNewsUrl(int pages) {
		return String.format(CHOICE_NEWS, pages, MyApplication.netVersionName);
	}

}
