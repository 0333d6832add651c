/*
 * Ends the session with a GET to the end-session URL with the token appended, on a new thread for
 * each call. The listener therefore runs on that thread, not the UI thread, and receives either
 * the raw body (error bodies included) or a WeiboException when an IOException occurs.
 */
package com.chen.example.oauth.tools;

import com.chen.example.oauth.Oauth2AccessToken;

import java.io.IOException;

/** 在新浪服务器上结束会话 (account/end_session.json)，在后台线程执行 */
public class LogoutAPI {
	private static final String END_SESSION_URL = "https://api.weibo.com/2/account/end_session.json?access_token=";
	private Oauth2AccessToken accessToken;

	public interface RequestListener {
		void onComplete(String response);

		void onError(WeiboException e);
	}

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** listener 可为 null */
	public void logout(final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					String result = NetConnect.GetUrl(END_SESSION_URL + accessToken.getToken(), null);
					if (listener != null) {
						// A null body from NetConnect.read is passed to onComplete as is.
						listener.onComplete(result);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError(new WeiboException(e.getMessage()));
					}
				}
			}
		}.start();
	}
}
