/*
 * Turns user-info JSON into XUser or TUser. It returns null for null input or when the expected
 * name field is absent, and malformed JSON throws JSONException.
 */
package com.chen.example.oauth.tools;

import com.chen.example.oauth.bean.TUser;
import com.chen.example.oauth.bean.XUser;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户信息的解析，不是用户信息时返回 null */
public class JsonAnalysis {

	public static XUser jsonToXUser(String json) throws JSONException {
		JSONObject object = json == null ? null : new JSONObject(json);
		if (object == null || !object.has("screen_name")) {
			return null;
		}
		XUser user = new XUser();
		user.setScreen_name(object.getString("screen_name"));
		// A missing image URL gives null rather than an empty string.
		user.setPicUrl(object.optString("profile_image_url", null));
		return user;
	}

	public static TUser jsonToTUser(String json) throws JSONException {
		// The user fields sit under data; when data is missing or is not an object, the method
		// returns null.
		JSONObject data = json == null ? null : new JSONObject(json).optJSONObject("data");
		if (data == null || !data.has("nick")) {
			return null;
		}
		TUser user = new TUser();
		user.setNick_name(data.getString("nick"));
		return user;
	}
}
