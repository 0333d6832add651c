/*
 * Holds the nickname that JsonAnalysis.jsonToTUser reads from the nested data object.
 */
package com.chen.example.oauth.bean;

/** 腾讯用户 */
public class TUser {
	private String nick_name;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
