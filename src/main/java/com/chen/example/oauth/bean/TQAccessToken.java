/*
 * Plain holder of a Tencent authorization: token, lifetime, open id and key, refresh token and
 * authorization time, filled by Stringtools from callback or refresh text.
 */
package com.chen.example.oauth.bean;

/** 腾讯授权信息 */
public class TQAccessToken {
	private String access_token;
	/**
	 * Lifetime in seconds as parsed by Stringtools; it is 0 when the source text had no
	 * expires_in.
	 */
	private int expires_in;
	private String openid;
	private String openkey;
	/**
	 * Stringtools never sets this, so it stays 0 unless a caller does.
	 */
	private long oauth_time;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public long getOauth_time() {
		return oauth_time;
	}

	public void setOauth_time(long oauth_time) {
		this.oauth_time = oauth_time;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
