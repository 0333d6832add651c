/*
 * Activity that signs in to Sina through the SsoHandler flow. onCreate reads client_id and
 * redirect_uri from the config.properties asset and starts authorization, and onActivityResult
 * passes the returning result to the handler. AuthDialogListener turns a valid result into a
 * stored token, saved through both OauthTools and AccessTokenKeeper. It then fetches the user in
 * the background and finishes with result code SHARE_SINA_SSO.
 */
package com.chen.example.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.chen.example.oauth.api.XWeiboApi;
import com.chen.example.oauth.bean.XAccessToken;
import com.chen.example.oauth.tools.AccessTokenKeeper;
import com.chen.example.oauth.tools.OauthTools;
import com.chen.example.oauth.tools.SsoHandler;
import com.chen.example.oauth.tools.Weibo;
import com.chen.example.oauth.tools.WeiboDialogError;
import com.chen.example.oauth.tools.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SinaWeiBoSso extends Activity {
	private static final String TAG = "SinaWeiBoSso";
	// 获取授权
	XAccessToken mXAccessToken;
	String client_id;
	String redirect_uri;
	public Weibo mWeibo;
	public Oauth2AccessToken accessToken;
	/**
	 * Used as the result code, not as a request code, when the activity finishes after a
	 * successful sign-in.
	 */
	public static final int SHARE_SINA_SSO = 11000;
	SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mXAccessToken = new XAccessToken();
		Properties pro = new Properties();
		try {
			InputStream is = getResources().getAssets().open("config.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		client_id = pro.getProperty("X_client_id");
		redirect_uri = pro.getProperty("X_redirect_uri");
		Log.e("cigar", "sinaweibosso yanzheng start");
		try {
			// Only a probe: a missing class is logged and the flow continues.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "com.weibo.sdk.android.sso.SsoHandler not found");
		}
		mWeibo = Weibo.getInstance(client_id, redirect_uri);
		mSsoHandler = new SsoHandler(SinaWeiBoSso.this, mWeibo);//生成认证请求
		mSsoHandler.authorize(new AuthDialogListener());//开启认证，发送认证请求
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// Forwards every result, regardless of its request code.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		Log.i("user", "oooooooooooooooooooooooo");
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String uid = values.getString("uid");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid session does nothing: there is no toast and no result, and the activity
			// stays open.
			if (accessToken.isSessionValid()) {// 验证token是否有效
				// The formatted expiry date is used only in the log line.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));
				Log.d(TAG, "get accessToken success: \r\n"
						+ "expires_in: " + expires_in
						+ "\r\n expires：" + date);
				
				mXAccessToken.setAccess_token(token);
				mXAccessToken.setUid(uid);
				// expires_in must be a decimal string; Integer.valueOf throws
				// NumberFormatException otherwise.
				mXAccessToken.setExpires_in(Integer.valueOf(expires_in));
				mXAccessToken.setOauth_time(System.currentTimeMillis());
				// A failed save is only logged; the flow still continues to AccessTokenKeeper and
				// the user lookup.
				boolean saved=OauthTools.putXinlang(SinaWeiBoSso.this, mXAccessToken,System.currentTimeMillis());
				if (!saved) {
					Log.i("SinaWeiBoSso", "save accessToken is fail");
				}
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Log.i("SinaWeiBoSso", "com.weibo.sdk.android.api.WeiboAPI not found");
				}
				AccessTokenKeeper.keepAccessToken(SinaWeiBoSso.this, accessToken);
				Toast.makeText(SinaWeiBoSso.this, "认证成功", Toast.LENGTH_SHORT).show();
				
				GetSinaInfo2 mS=new GetSinaInfo2();
				// Token first and uid second, matching the order in which doInBackground reads
				// them.
				mS.execute(new String[]{token,uid});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(SinaWeiBoSso.this,
					"认证失败" + "  ",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SinaWeiBoSso.this, "认证失败"+" ",  Toast.LENGTH_LONG)
					.show();
		}
		/**
		 * 获取新浪用户信息，完成后返回结果并关闭页面
		 */
		private class GetSinaInfo2 extends AsyncTask<String, Void, Void> {
			@Override
			protected Void doInBackground(String... params) {
				try {
					// The fetched user is discarded; any failure is only printed, and the activity
					// still finishes.
					XWeiboApi.getXUser(SinaWeiBoSso.this, params[0], params[1]);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {e.printStackTrace();
				} catch (JSONException e) {e.printStackTrace();}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Returns the intent that started this activity as the result data.
				setResult(SHARE_SINA_SSO, getIntent());
				finish();
			}
		}
	}
}
