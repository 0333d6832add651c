/*
 * Persists an Oauth2AccessToken's token and absolute expiry in private SharedPreferences and
 * rebuilds it later. Reading before any save yields an empty token with expiry 0, which
 * isSessionValid rejects.
 */
package com.chen.example.oauth.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.chen.example.oauth.Oauth2AccessToken;

/** 保存与读取新浪 Oauth2AccessToken */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so a readAccessToken call right afterwards sees the new
		// values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
