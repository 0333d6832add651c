/*
 * Gathers shared string keys as public constants, so classes that store and read a value by key
 * use the same spelling.
 */
package com.obtavel.news.android;

public class Constant {
	public static final String	LIST_LOAD			= "list_load";

	/**
	 * 点击哪一项
	 */
	public static final String	LIST_ITEM_POSITION	= "item_position";

	public static final String	FROM_WHERE			= "from_where";

	/**
	 * 用于跳再一屏通用页面
	 */
	public static final String	LOAD_URL			= "load_url";
	/**
	 * 如果是收藏页面返回收藏数
	 */
	public static final String	FAVOURITE_COUNT		= "favourite_count";
}
