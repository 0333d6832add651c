/*
 * Writes a provider's authorization fields into the preferences file named by Constants.OAUTH, one
 * key per field, so later readers rebuild the token from these keys. Sina and Tencent use separate
 * key sets in the same file, so saving one leaves the other intact.
 */
package com.chen.example.oauth.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.chen.example.oauth.Constants;
import com.chen.example.oauth.bean.XAccessToken;

/** 保存授权信息到 "oauth" 配置，键名与 XWeiboApi / TWeiboApi 读取的一致 */
public class OauthTools {

	/** 保存新浪授权信息，time 为授权时刻(ms)，返回是否保存成功 */
	public static boolean putXinlang(Context context, XAccessToken token, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.OAUTH, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.X_TOKEN, token.getAccess_token());
		editor.putInt(Constants.X_EXPIRES_IN, token.getExpires_in());
		editor.putString(Constants.X_UID, token.getUid());
		// The time argument is stored rather than token.getOauth_time(), so the caller decides the
		// authorization moment.
		editor.putLong(Constants.X_OAUTH_TIME, time);
		// commit is synchronous and reports whether the write reached storage.
		return editor.commit();
	}

	/** 保存腾讯授权信息 */
	public static void putXTengxunT(Context context, String token, int expiresIn,
			String openid, String openkey, long time, String refreshToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.OAUTH, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.T_TOKEN, token);
		editor.putInt(Constants.T_EXPIRES_IN, expiresIn);
		editor.putString(Constants.T_OPEN_ID, openid);
		editor.putString(Constants.T_OPEN_KEY, openkey);
		editor.putLong(Constants.T_OAUTH_TIME, time);
		editor.putString(Constants.T_FRUSH, refreshToken);
		editor.commit();
	}
}
