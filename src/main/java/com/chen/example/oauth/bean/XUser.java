/*
 * Holds the screen name and profile image URL read by JsonAnalysis.jsonToXUser; picUrl is null
 * when the response has no profile_image_url.
 */
package com.chen.example.oauth.bean;

/** 新浪用户 */
public class XUser {
	private String screen_name;
	private String picUrl;

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
