package com.obtavel.news.android.util.net;

/**
 * 请求监听器基类
 *
 */
public interface BaseListener {
	
}
