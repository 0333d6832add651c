/*
 * Builds request URLs for the explore feature and passes each one, with the caller's listener, to
 * NetConnect. The channel list and both searches use doGet, while like, unlike and
 * recommended-news requests use doPost. Every URL comes from a format template that ends in the
 * shared version parameter, and the caller supplies the page number, encoded text or news id that
 * fills the template.
 */
package com.obtavel.news.android.explore.api;

import android.util.Log;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 发现
 * 
 */
public class ExploreAccessor {

	public static final String TAG = "ExploreAccessor";

	/**
	 * Set once when the class is initialized, so every template below ends in the version name
	 * that MyApplication holds at that moment.
	 */
	private static final String EXP_PUBLIC_PARAM = "vs=and"
			+ MyApplication.netVersionName;

	// 获取频道列表
	private static final String CHANNEL_LIST = "http://api.example/ipj/tip_fruit/tip_show_lable/index.php?v=1.0&"
			+ EXP_PUBLIC_PARAM;

	// 通过频道名称搜索
	private static final String CHANNEL_ITEM_SEARCH = "http://api.example/ipj/tip_fruit/tip_lable_list/index.php?v=1.0&page=%d&lable_name=%s&"
			+ EXP_PUBLIC_PARAM;

	// 文本搜索
	private static final String TEXT_SEARCH = "http://api.example/ipj/tip_fruit/tip_seach/index.php?v=1.0&page=%d&kword=%s&"
			+ EXP_PUBLIC_PARAM;

	// 点赞
	private static final String SOME_PRAISE = "http://api.example/ipj/tip_fruit/tip_hit/index.php?v=1.0&id=%s&"
			+ EXP_PUBLIC_PARAM;

	// 取消点赞
	private static final String CANCEL_SOME_PRAISE = "http://api.example/ipj/tip_fruit/tip_hit_reduce/index.php?v=1.0&id=%s&"
			+ EXP_PUBLIC_PARAM;

	// 资讯详情
	public final static String DETAILS_URL = "http://api.example/ipj/tip_fruit/tip_article_content/index.php?v=1.0&id=%s&next_title=%s&barHeight=50&"
			+ EXP_PUBLIC_PARAM;

	// 资讯详情页热门推荐数据
	public final static String DETAILS_RECOMMEND_DATA_URL = "http://api.example/ipj/tip_fruit/tip_single_news/index.php?v=1.0&id=%s&"
			+ EXP_PUBLIC_PARAM;

	/**
	 * 获取频道科列表
	 */
	public static void getChannel(IJsonListener jsonObjectListener)
			throws IOException {
		NetConnect.doGet(CHANNEL_LIST, jsonObjectListener);
	}

	/**
	 * 文本搜索
	 */
	public static void getSearchList(IJsonListener jsonObjectListener,
			int page, String text) {

		// The text is URL-encoded as UTF-8 before formatting, so page 2 with text "tea cup" puts
		// page=2&kword=tea+cup into the query.
		String key = null;
		try {
			key = URLEncoder.encode(text, "utf-8");
		} catch (Exception e) {

			e.printStackTrace();
		}

		String url = String.format(TEXT_SEARCH, page, key);
		NetConnect.doGet(url, jsonObjectListener);
	}

	/**
	 * 通过频道名称搜索
	 * 
	 * @param jsonObjectListener
	 * @param page
	 * @param lablename
	 *            频道名称
	 */
	public static void getChannelSearchList(
			IJsonListener jsonObjectListener, int page, String lablename) {
		// Encoded the same way as in getSearchList; the encoded name fills lable_name and the page
		// fills the %d slot.
		String key = null;
		try {
			key = URLEncoder.encode(lablename, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = String.format(CHANNEL_ITEM_SEARCH, page, key);
		NetConnect.doGet(url, jsonObjectListener);
	}

	/**
	 * 点赞
	 */
	public static void getFavouriteCount(IJsonListener jsonObjectListener,
			String newId) {
		// The id goes into the URL unencoded, so it must already be URL-safe; the final URL is
		// logged before the POST.
		String url = String.format(SOME_PRAISE, newId);
		Log.i(TAG, url);
		NetConnect.doPost(url, jsonObjectListener);
	}

	/**
	 * 取消点赞
	 */
	public static void getCancenlFavouriteCount(
			IJsonListener jsonObjectListener, String newId) {
		// Same as getFavouriteCount but with the unlike template, and without logging the URL.
		String url = String.format(CANCEL_SOME_PRAISE, newId);
		NetConnect.doPost(url, jsonObjectListener);
	}

	/**
	 * 资讯详情页下方热门推荐
	 */
	public static void getRecommendNewsInfo(
			IJsonListener jsonObjectListener, String newId) {
		String url = String.format(DETAILS_RECOMMEND_DATA_URL, newId);
		NetConnect.doPost(url, jsonObjectListener);
	}

}
