/*
 * Plain holder of a Sina authorization, parsed by Stringtools.getXinLangAuthorize and stored by
 * OauthTools.putXinlang.
 */
package com.chen.example.oauth.bean;

/** 新浪授权信息 */
public class XAccessToken {
	private String access_token;
	private String uid;
	/**
	 * Seconds; 0 when the callback had no expires_in.
	 */
	private int expires_in;
	/**
	 * Stringtools leaves this at 0, and OauthTools stores its own time argument instead.
	 */
	private long oauth_time;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public long getOauth_time() {
		return oauth_time;
	}

	public void setOauth_time(long oauth_time) {
		this.oauth_time = oauth_time;
	}
}
