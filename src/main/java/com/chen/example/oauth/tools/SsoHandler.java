/*
 * Authorizes through the installed client app, or through OauthFactory's web dialog when no
 * activity resolves. Both paths report to one WeiboAuthListener. The client path reports through
 * authorizeCallBack, which the host must call from onActivityResult. The web path rebuilds the
 * saved token into a Bundle of strings. authorize must run first, because it stores the listener.
 */
package com.chen.example.oauth.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.chen.example.oauth.OauthFactory;
import com.chen.example.oauth.WeiboAuthListener;
import com.chen.example.oauth.api.XWeiboApi;
import com.chen.example.oauth.bean.XAccessToken;

/**
 * 新浪认证：装有微博客户端时请客户端登录 (startActivityForResult，结果由 authorizeCallBack 处理)，
 * 否则打开自带的网页授权。客户端回传 access_token、expires_in、uid (字符串)，或 error。
 */
public class SsoHandler {
	public static final String CLIENT_PACKAGE = "com.sina.weibo";
	public static final String CLIENT_ACTIVITY = "com.sina.weibo.SSOActivity";
	/**
	 * authorizeCallBack ignores results that carry any other request code.
	 */
	public static final int REQUEST_CODE_SSO = 32973;
	private Activity activity;
	private Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClassName(CLIENT_PACKAGE, CLIENT_ACTIVITY);
		intent.putExtra("appKey", weibo.appKey);
		intent.putExtra("redirectUri", weibo.redirectUrl);
		// resolveActivity returns null when the client is not installed, which sends control to
		// the web flow.
		if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO);
		} else {
			authorizeWeb();
		}
	}

	/** 网页授权，成功后把保存的 token 交给 onComplete，返回键关闭时 onCancel */
	private void authorizeWeb() {
		// An array lets the anonymous listeners share a mutable flag. Success sets it, so closing
		// the dialog afterwards does not also report onCancel.
		final boolean[] done = { false };
		OauthFactory factory = OauthFactory.getInstance(activity, OauthFactory.FROM_XINLANG,
				false, new OauthListener() {
					public void succedOauth(int from) {
						done[0] = true;
						XAccessToken token = XWeiboApi.getXAccessToken(activity);
						Bundle values = new Bundle();
						values.putString("access_token", token.getAccess_token());
						values.putString("expires_in", String.valueOf(token.getExpires_in()));
						values.putString("uid", token.getUid());
						listener.onComplete(values);
					}
				});
		factory.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (!done[0]) {
					listener.onCancel();
				}
			}
		});
		factory.show();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO || listener == null) {
			return;
		}
		// RESULT_OK with data and no error succeeds. A missing error, such as a back press that
		// returns no data, or access_denied cancels. Any other error reports a WeiboDialogError.
		String error = data == null ? null : data.getStringExtra("error");
		if (resultCode == Activity.RESULT_OK && data != null && error == null) {
			listener.onComplete(data.getExtras());
		} else if (error == null || "access_denied".equals(error)) {
			listener.onCancel();
		} else {
			listener.onError(new WeiboDialogError(error));
		}
	}
}
