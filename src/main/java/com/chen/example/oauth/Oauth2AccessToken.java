/*
 * Holds a token with an absolute expiry in epoch milliseconds; the session counts as valid only
 * while the token is non-empty and the clock is still before that expiry.
 */
package com.chen.example.oauth;

import android.text.TextUtils;

/** 新浪 OAuth2 token，有效期为取得时刻起 expires_in 秒 */
public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (!TextUtils.isEmpty(expiresIn)) {
			// For example, expiresIn "3600" taken at time T gives T + 3,600,000; a null or empty
			// expiresIn keeps expiry 0, so the session is never valid.
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
