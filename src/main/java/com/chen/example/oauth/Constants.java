/*
 * Shared constants for the sign-in dialogs: string keys for the X_ and T_ token fields, the status
 * codes that isEffective returns and OauthFactory.onCreate dispatches on, and two static fields
 * shared by every instance.
 */
package com.chen.example.oauth;

import android.os.Handler;

/***
 * 配置信息
 */
public class Constants {
	public static final String OAUTH = "oauth";
	public static final String X_EXPIRES_IN = "x_expires_in";
	public static final String X_UID = "x_uid";
	public static final String X_SCREEN_NAME = "x_screen_name";
	public static final String X_OAUTH_TIME = "x_oauth_time";
	public static final String X_IMAGE_URL = "x_image_url";
	public static final String X_TOKEN = "x_token";
	
	public static final String T_TOKEN = "T_token";//第一步授权信息
	public static final String T_EXPIRES_IN = "T_expires_in";
	public static final String T_OAUTH_TIME = "T_oauth_time";
	public static final String T_OPEN_ID = "T_openid";
	public static final String T_OPEN_KEY = "T_openkey";
	public static final String T_NIKE_NAME = "t_nike_name";
	public static final String T_FRUSH = "T_frush_token";//刷新token的信息
	public static Handler handler;//通知关闭dialog，验证完成Handler
	/**
	 * Set to true by OauthFactory.onKeyDown when the back key reaches a dialog.
	 */
	public static boolean sinaLicense=false;//用来标记webview是否是按了回退键
	public static final int OK=1;//验证状态检测，没过期
	public static final int PAST=2;//验证状态检测，过期，更新
	public static final int FORCE=0;//验证检测，第一次验证
}
