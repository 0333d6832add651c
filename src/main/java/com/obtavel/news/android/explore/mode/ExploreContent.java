/*
 * Explore constants: two key strings and a load type that tells a reset from a load-more.
 */
package com.obtavel.news.android.explore.mode;

/**
 * 发现内容
 * 
 */
public class ExploreContent {

	public static final String CHANNEL_NAME = "channel_name";
	public static final String CHANNEL_POSITION = "channel_position";

	public static enum LoadingType {
		/**
		 * 重置加载
		 */
		LOADING_RESET,
		/**
		 * 加载更多
		 */
		LOADING_UP,
	}

}
