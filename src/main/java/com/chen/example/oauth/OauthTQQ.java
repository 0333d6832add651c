/*
 * Tencent sign-in: reads the T_ settings from the config.properties asset and uses the stored
 * token to decide whether a login is still valid, expired or absent. Expired tokens are renewed
 * through the refresh_token grant. On success, token fields are saved with the current time as the
 * sign-in time and the listener is told. A refused or failed refresh falls back to the sign-in
 * page, and oauthEnd parses a redirect URL for a new token.
 */
package com.chen.example.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.chen.example.oauth.api.TWeiboApi;
import com.chen.example.oauth.bean.TQAccessToken;
import com.chen.example.oauth.tools.NetConnect;
import com.chen.example.oauth.tools.OauthListener;
import com.chen.example.oauth.tools.OauthTools;
import com.chen.example.oauth.tools.Stringtools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/***
 * 腾讯微薄的授权
 */
public class OauthTQQ extends OauthFactory {
	public static final String TAG = "OauthTQQ";
	/**
	 * The two %s take client_id and the stored refresh token, in that order.
	 */
	public static final String QQ_FRUSH_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token?"
			+ "client_id=%s&grant_type=refresh_token&refresh_token=%s";

	public OauthTQQ(Context context, int from, boolean isRestart,
			OauthListener oauthListener) {
		super(context, from, isRestart, oauthListener);
	}

	@Override
	protected void initData(Context context, int from, boolean isRestart,
			OauthListener oauthListener) {
		this.context = context;
		this.oauthListener = oauthListener;
		this.from_flag = from;
		this.isRestart = isRestart;
		// 从配置文件中获取授权的信息
		Properties pro = new Properties();
		// A missing or unreadable asset only prints the trace, leaving every property null.
		try {
			InputStream is = context.getResources().getAssets()
					.open("config.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		authhorize_url = pro.getProperty("T_AUTHORIZE_URL");
		client_id = pro.getProperty("T_client_id");
		response_type = pro.getProperty("T_response_type");
		redirect_uri = pro.getProperty("T_redirect_uri");
		display = pro.getProperty("T_display");
		client_secret = pro.getProperty("T_client_secret");
		// 构造请求地址
		url = String.format(authhorize_url, client_id, redirect_uri);
		Log.i(TAG, this.url);
	}

	/**
	 * return 0 强制重新验证，为第一次验证或者更新失败重新跳转到验证地址 return 1 时间未过期
	 * return 2 过期后进行刷新
	 */
	@Override
	protected int isEffective(boolean isRestart) {
		int isEffective = Constants.FORCE;
		// A forced restart ignores the stored token and always ends as FORCE, so the sign-in page
		// is shown.
		if (isRestart) {
			finish();
		} else {
			TQAccessToken accessToken = TWeiboApi.getTengxunT(context);
			int expires_time = 0;
			long oauth_time = 0;
			if (accessToken.getExpires_in() > 0) {// 判断token是否已经存在
				expires_time = accessToken.getExpires_in();
				oauth_time = accessToken.getOauth_time();
				long current_time = System.currentTimeMillis();
				// Elapsed seconds since the token was saved, since oauth_time is in milliseconds.
				// Example: with expires_in 604800, a token saved 259200 s ago gives OK, and one
				// saved 700000 s ago gives PAST.
				long difference_time = (current_time - oauth_time) / 1000;
				if (difference_time < expires_time) {// 判断token是否过期
					isEffective = Constants.OK;
				} else if (oauth_time > 100) {
					isEffective = Constants.PAST;
				}
			}
		}
		return isEffective;
	}

	/* 刷新token操作 */
	@Override
	public void refresh() {
		final TQAccessToken accessToken = TWeiboApi.getTengxunT(context);
		String frush_url = String.format(QQ_FRUSH_URL, client_id,
				accessToken.getRefresh_token());
		// the request runs in the background, its reply is handled on the dialog's thread
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					result = NetConnect.GetUrl(params[0], context);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A request that threw leaves result null and is handled like a refused refresh.
				TQAccessToken refreshedToken = result == null ? null : Stringtools.getTQAuthorizeFromFrush(result);
				if (refreshedToken != null) {
					// The old stored refresh token is saved again alongside the new access token,
					// and the sign-in time becomes now.
					OauthTools.putXTengxunT(context, refreshedToken.getAccess_token(),
							refreshedToken.getExpires_in(), refreshedToken.getOpenid(),
							refreshedToken.getOpenkey(), System.currentTimeMillis(),
							accessToken.getRefresh_token());
					oauthListener.succedOauth(from_flag);
					finish();
				}else {//刷新token错误，跳转到登录URL中重新授权
					showAuthorizePage();
				}
			}
		}.execute(frush_url);
	}

	/** 处理授权回调URL，保存token并获取用户信息 */
	@Override
	public void oauthEnd(String url) {
		// Only a URL that starts with redirect_uri and carries more characters is parsed; other
		// page loads are ignored.
		if (url.startsWith(redirect_uri) && url.length() > redirect_uri.length()) {
			TQAccessToken accessToken = Stringtools.getTQAuthorize(url);
			Log.i(TAG, "accessToken" + (accessToken.getAccess_token() != null ? " received" : " null"));
			if (accessToken.getAccess_token() != null) {
				Log.i(TAG, "腾讯微博认证成功！");
				OauthTools.putXTengxunT(context, accessToken.getAccess_token(),
						accessToken.getExpires_in(), accessToken.getOpenid(),
						accessToken.getOpenkey(), System.currentTimeMillis(),
						accessToken.getRefresh_token());
				// The listener is told before the user lookup runs, and finish() follows without
				// waiting for the thread, whose only result is a logged nickname.
				oauthListener.succedOauth(from_flag);
				new Thread() {
					public void run() {
						try {
							Log.i(TAG, TWeiboApi
									.getTUser(context, accessToken.getAccess_token(),accessToken.getOpenid())
									.getNick_name());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}.start();
				finish();
			}
		}
	}
}
