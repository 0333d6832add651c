/*
 * Splits key=value&... text into a map with UTF-8 URL-decoded values, then copies the known keys
 * into XAccessToken or TQAccessToken. A callback URL supplies the text after its first #, or after
 * its first ? when there is no #.
 */
package com.chen.example.oauth.tools;

import com.chen.example.oauth.bean.TQAccessToken;
import com.chen.example.oauth.bean.XAccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** 从授权回调地址或刷新结果中取出 token 信息 */
public class Stringtools {

	/** 新浪回调地址：#或?后的 access_token、expires_in、uid */
	public static XAccessToken getXinLangAuthorize(String url) {
		Map<String, String> map = parse(query(url));
		XAccessToken token = new XAccessToken();
		token.setAccess_token(map.get("access_token"));
		// A missing expires_in gives 0; a non-numeric one throws NumberFormatException.
		token.setExpires_in(toInt(map.get("expires_in")));
		token.setUid(map.get("uid"));
		return token;
	}

	/** 腾讯回调地址 */
	public static TQAccessToken getTQAuthorize(String url) {
		return toTQ(parse(query(url)));
	}

	/** 腾讯刷新 token 的返回 (key=value&...)，无 access_token 时为 null */
	public static TQAccessToken getTQAuthorizeFromFrush(String result) {
		// result must be non-null; trim drops surrounding whitespace such as a trailing newline.
		Map<String, String> map = parse(result.trim());
		return map.get("access_token") == null ? null : toTQ(map);
	}

	private static TQAccessToken toTQ(Map<String, String> map) {
		TQAccessToken token = new TQAccessToken();
		token.setAccess_token(map.get("access_token"));
		token.setExpires_in(toInt(map.get("expires_in")));
		token.setOpenid(map.get("openid"));
		token.setOpenkey(map.get("openkey"));
		token.setRefresh_token(map.get("refresh_token"));
		return token;
	}

	private static String query(String url) {
		int i = url.indexOf('#');
		if (i < 0) {
			i = url.indexOf('?');
		}
		// With no # or ?, the query is empty, so parse returns an empty map and every field ends
		// up null or 0.
		return i < 0 ? "" : url.substring(i + 1);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			// Pairs without = or with an empty key are skipped, and a repeated key keeps its last
			// value. For example, a=1&b=x%20y gives a to 1 and b to "x y".
			if (i > 0) {
				try {
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	private static int toInt(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}
}
