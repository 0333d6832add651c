/*
 * Sina sign-in: reads the X_ settings from the config.properties asset, builds the sign-in URL,
 * and treats a stored token as valid while its lifetime has not elapsed. isEffective returns only
 * FORCE or OK. When a redirect carries a token, oauthEnd saves it, looks up the user in the
 * background, then tells the listener and closes.
 */
package com.chen.example.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.chen.example.oauth.api.XWeiboApi;
import com.chen.example.oauth.bean.XAccessToken;
import com.chen.example.oauth.tools.OauthListener;
import com.chen.example.oauth.tools.OauthTools;
import com.chen.example.oauth.tools.Stringtools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 新浪微薄授权对象，根据config信息获取授权URL及各项参数，并可强制重新授权，如果更新token的话授权，失败则重新调用登录URL
 */
public class OauthXinlang extends OauthFactory {
	private static final String TAG = "XOauth";

	public OauthXinlang(Context context, int from, boolean isRestart,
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
		try {
			InputStream is = context.getResources().getAssets()
					.open("config.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		authhorize_url = pro.getProperty("X_AUTHORIZE_URL");
		client_id = pro.getProperty("X_client_id");
		response_type = pro.getProperty("X_response_type");
		redirect_uri = pro.getProperty("X_redirect_uri");
		display = pro.getProperty("X_display");
		client_secret = pro.getProperty("X_client_secret");
		// 构造请求地址
		url = String.format(authhorize_url, client_id, response_type,
				redirect_uri, display,isRestart);
	}

	@Override
	protected int isEffective(boolean isRestart) {
		int isEffective = Constants.FORCE;
		if (isRestart) {
			finish();
		} else {
			XAccessToken accessToken = XWeiboApi.getXAccessToken(context);
			int expires_time = 0;
			long oauth_time = 0;
			// An expires_in of zero or less means no stored token, so the result stays FORCE.
			if (accessToken.getExpires_in() > 0) {
				expires_time = accessToken.getExpires_in();
				oauth_time = accessToken.getOauth_time();
				long current_time = System.currentTimeMillis();
				// Seconds elapsed since the save, compared with expires_in in seconds; for
				// example, a token saved 3600 s ago with expires_in 7200 gives OK.
				long difference_time = (current_time - oauth_time) / 1000;
				Log.i(TAG, difference_time + "  " + expires_time);
				if (difference_time < expires_time) {
					isEffective = Constants.OK;
				}
			}
		}
		return isEffective;
	}

	@Override
	public void refresh() {
		// 新浪微薄无refresh_token，过期后重新打开授权对话框
		new AsyncTask<Void, Void, XAccessToken>() {
			@Override
			protected XAccessToken doInBackground(Void... params) {
				// Nothing is fetched here, so onPostExecute always gets null, opens a new forced
				// Sina dialog and then closes this one.
				return null;
			}

			@Override
			protected void onPostExecute(XAccessToken result) {
				super.onPostExecute(result);
				if (result != null) {
					OauthTools.putXinlang(context, result,
							System.currentTimeMillis());
					oauthListener.succedOauth(from_flag);
				} else {
					OauthFactory factory = OauthFactory.getInstance(context,
							OauthXinlang.FROM_XINLANG, true, oauthListener);
					factory.show();
				}
				// finish() runs on both branches, after the new dialog has been shown.
				finish();
			}

		}.execute();
	}

	@Override
	public void oauthEnd(String url) {
		// A URL containing error_code=21330 closes the dialog without saving anything or calling
		// the listener.
		if(url.contains("error_code=21330")){
			finish();
		}else if (url.startsWith(redirect_uri) && url.length() > redirect_uri.length()) {
			final XAccessToken authorizeBean = Stringtools
					.getXinLangAuthorize(url);
			Log.i(TAG, "accessToken" + (authorizeBean.getAccess_token() != null ? " received" : " null"));
			if (authorizeBean.getAccess_token() != null) {
				Log.i(TAG, "get access token is success");
				// Saved before the user lookup, so the token is stored even if that lookup throws.
				OauthTools.putXinlang(context, authorizeBean,
						System.currentTimeMillis());// 保存新浪授权信息
				// 用户信息的获取
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Log.i("AuthView", XWeiboApi.getXUser(context, authorizeBean.getAccess_token(),
									authorizeBean.getUid()).getScreen_name());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs after the lookup whether it succeeded or threw, so the listener
						// always hears of a saved token.
						oauthListener.succedOauth(from_flag);
						finish();
					}
				}.execute();
			}
		}
	}

}
