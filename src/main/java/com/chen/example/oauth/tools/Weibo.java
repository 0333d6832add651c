/*
 * A single shared holder of the Sina app key and redirect URL. Every getInstance call overwrites
 * both, so the latest caller's values win.
 */
package com.chen.example.oauth.tools;

/** 新浪应用的 appKey 与回调地址 */
public class Weibo {
	private static Weibo instance;
	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
