/*
 * Two image helpers for sharing: getBitmapFromUrl downloads and decodes a picture over HTTP, and
 * saveSinaShareImgFile writes a bitmap as JPEG into one fixed file under the app's files directory
 * and returns its path. Both release what they open through close, which logs a failing close and
 * swallows it.
 */
package com.obtavel.news.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obtavel.news.android.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	private static final String SINA_SHARE_IMG = "sina_share_img.jpg";

	/**
	 * 下载并解码图片；地址为空或下载失败时返回 null。Call off the main thread.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 seconds, so a stalled server ends the call with an IOException
			// and a null result instead of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			// decodeStream itself returns null when the bytes are not an image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存新浪分享图片到应用私有目录，返回文件路径；失败时返回 null。
	 */
	public static String saveSinaShareImgFile(Bitmap bitmap) {
		// The name is fixed, so each save replaces the previous share image.
		File file = new File(MyApplication.getInstance().getFilesDir(),
				SINA_SHARE_IMG);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
