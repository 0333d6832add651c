/*
 * Helpers for the share flow: Sina Weibo token checks and posts through XWeiboApi using the token
 * AccessTokenKeeper kept, a check for an installed app by package name, and PNG encoding of
 * bitmaps.
 */
package com.obtavel.news.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chen.example.oauth.Oauth2AccessToken;
import com.chen.example.oauth.api.XWeiboApi;
import com.chen.example.oauth.tools.AccessTokenKeeper;
import com.obtavel.news.android.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class ShareUtil {

	/**
	 * 保存的新浪微博 token 是否有效
	 */
	public static boolean isOauth2Access() {
		Oauth2AccessToken token = AccessTokenKeeper
				.readAccessToken(MyApplication.getInstance());
		return token.isSessionValid();
	}

	/**
	 * 发送到新浪微博，有图片文件时带图发送。Runs off the main thread; toasts go through a
	 * main-thread Handler. Returns whether Weibo accepted the post.
	 */
	public static boolean shareToSina(String text, String imagePath) {
		Context context = MyApplication.getInstance();
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(context);
		if (!token.isSessionValid()) {
			return false;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		XWeiboApi api = new XWeiboApi();
		try {
			// Uploads with the picture only when the path names an existing regular file. An empty
			// path, a missing file or a directory falls back to a text-only update.
			if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
				return api.upload(context, text, imagePath, token.getToken(),
						XWeiboApi.getAppkey(), handler);
			}
			return api.update(context, text, token.getToken(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// JSON and IO failures are printed and reported as false, the same as an invalid token.
		return false;
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean hasAppWhithPackage(String packageName) {
		try {
			MyApplication.getInstance().getPackageManager()
					.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 微信缩略图的字节（PNG）
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality argument, so 100 changes nothing.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling comes after compress, since a recycled bitmap cannot be compressed.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
