/*
 * Forwards every page start in the authorization WebView to OauthFactory.oauthEnd, so a redirect
 * to the callback address is seen before its page loads.
 */
package com.chen.example.oauth.tools;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chen.example.oauth.OauthFactory;

/** 授权页面开始加载的每个地址交给 oauthEnd，由其识别回调地址 */
public class OauthWebViewClient extends WebViewClient {
	private OauthFactory factory;

	public OauthWebViewClient(OauthFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		factory.oauthEnd(url);
	}
}
