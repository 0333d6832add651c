package com.obtavel.news.android.rank.api;

import com.obtavel.news.android.MyApplication;

/**
 * 排行榜url
 */
public class RankApi {

	/**
	 * 周排行
	 */
	public static final String WEEK_URL = "http://lib.wap.news.example/ipj/tip_fruit/tip_rank_week/index.php?v=1.0&vs=and"
					+ MyApplication.netVersionName;

	/**
	 * 月排行
	 */
	public static final String MONTH_URL = "http://lib.wap.news.example/ipj/tip_fruit/tip_rank_month/index.php?v=1.0&vs=and"
					+ MyApplication.netVersionName;

}
