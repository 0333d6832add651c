/*
 * Sends HTTP requests through one shared Volley queue and reports the device's connection type.
 * Each request method first checks its URL and listener with isEmpty. It then builds a
 * StringRequest or JsonObjectRequest whose success and error callbacks forward to the caller's
 * IStringListener or IJsonListener, turns off response caching and adds the request to the queue.
 * The JSON variants also pass the URL to ZolStatisticsUtil.statisticsRequest after queuing.
 * getNetType maps the active network to the NET_MODE constants, and hasNet builds on it using the
 * application instance as its context.
 */
package com.obtavel.news.android.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.util.ZolStatisticsUtil;

import org.json.JSONObject;

/**
 * 网络请求与网络状态工具
 *
 */
public class NetConnect {
	private static final String TAG = "NetConnect"; // 输出类名
	
	/**
	 * Created once when the class loads, from the application instance, so every caller shares
	 * this one queue; MyApplication.getInstance() must already return a context before NetConnect
	 * is first used.
	 */
	private static final RequestQueue queue = Volley.newRequestQueue(MyApplication.getInstance());
	/**
	 * 无网络
	 */
	public final static int NET_MODE_NO = 0;
	/**
	 * WiFi
	 */
	public final static int NET_MODE_WIFI = 1;
	/**
	 * 移动网络
	 */
	public final static int NET_MODE_MOBILE = 2;
	/**
	 * 不确定
	 */
	public final static int NET_MODE_UNKNOW = 3;
	/**
	 * 不能得到网络
	 */
	public final static int NET_MODE_OFF = 4;

	/**
	 * 是否为空
	 * 
	 * @param urls
	 *            请求地址
	 * @param listener
	 *            传递监听器
	 * @return 为空：true 、不为空：false
	 */
	private static boolean isEmpty(String urls, BaseListener listener) {
		boolean flag = false;
		// A null or empty URL, or a null listener, makes the caller skip the request entirely, so
		// the listener receives neither data nor an error.
		if (TextUtils.isEmpty(urls) || listener == null) {
			flag = true;
		} 
		return flag;
	}

	/**
	 * 
	 * @Title: doGet
	 * @Description: getUrl
	 * @param url
	 * @param listener
	 *            IStringListener
	 */
	public static void doGet(String url, final IStringListener listener) {
		if (!isEmpty(url, listener)) {
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// An empty body is dropped here: the listener gets neither setJsonStringData
					// nor setError, so anything waiting on it stays as it was.
					if (!TextUtils.isEmpty(response)) {
						listener.setJsonStringData(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, error.toString());
					listener.setError(error);
				}
			});
			// With caching off, Volley neither serves this response from nor stores it in its
			// cache, so each call goes to the network.
			request.setShouldCache(false);
			queue.add(request);

		}
	}
	
	/**
	 * 
	 * @Title: doGetByStatistics
	 * @Description: 统计地址
	 * @param url
	 * @param listener
	 */
	public static void doGetByStatistics(String url, final IStringListener listener) {
		if (!isEmpty(url, listener)) {
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Unlike doGet, the body is forwarded even when it is empty, so this listener
					// must handle an empty string.
					listener.setJsonStringData(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, error.toString());
					listener.setError(error);
				}
			});
			request.setShouldCache(false);
			queue.add(request);

		}
	}
	
	/**
	 * 
	 * @Title: doPost 
	 * @Description: postUrl
	 * @param postUrl
	 * @param listener IStringListener
	 */
	public static void doPost(String postUrl, final IStringListener listener) {
		if (!isEmpty(postUrl, listener)) {
			StringRequest request = new StringRequest(Request.Method.POST,postUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {
						listener.setJsonStringData(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, error.toString());
					listener.setError(error);
				}
			});
			request.setShouldCache(false);
			queue.add(request);

		}
	}
	/**
	 * 
	 * @Title: doGet 
	 * @Description: getUrl
	 * @param url
	 * @param listent
	 */
	public static void doGet(String url, final IJsonListener listent) {
		if (!isEmpty(url, listent)) {
			// With a null request body Volley sends a GET; a body that does not parse as a JSON
			// object reaches the error listener instead.
			JsonObjectRequest bojectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						listent.setJsonObjectData(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listent.setError(error);
				}
			});
			bojectRequest.setShouldCache(false);
			queue.add(bojectRequest);
			// Runs right after queuing, so it happens whether or not the request later succeeds.
			ZolStatisticsUtil.statisticsRequest(url);
		}
	}

	/**
	 * 
	 * @Title: doPost 
	 * @Description: postUrl
	 * @param postUrl
	 * @param listent
	 */
	public static void doPost(String postUrl, final IJsonListener listent) {
			// Sends a POST with no body; a response that is not a JSON object is reported through
			// setError.
			JsonObjectRequest bojectRequest = new JsonObjectRequest(Request.Method.POST, postUrl,null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						listent.setJsonObjectData(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listent.setError(error);
				}
			});
			bojectRequest.setShouldCache(false);
			queue.add(bojectRequest);
			ZolStatisticsUtil.statisticsRequest(postUrl);
	}

	/**
	 * 获取当前网络类型
	 * @param context
	 * @return NET_MODE_NO、NET_MODE_WIFI、NET_MODE_MOBILE 或 NET_MODE_UNKNOW
	 */
	public static int getNetType(Context context) {
		int ret = NET_MODE_NO;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ntworkInfo = cm.getActiveNetworkInfo();
		// No active network gives NET_MODE_NO; any type other than Wi-Fi or mobile, such as
		// Ethernet, gives NET_MODE_UNKNOW, so only values 0 to 3 come back.
		if (ntworkInfo != null) {
			int netType = ntworkInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				ret = NET_MODE_WIFI;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				ret = NET_MODE_MOBILE;
			} else {
				ret = NET_MODE_UNKNOW;
			}
		}
		return ret;
	}
	/**
	 * 是否有网络
	 */
	public static boolean hasNet( ) {
		boolean flag = false;
		// Every mode except NET_MODE_NO counts as connected, including NET_MODE_UNKNOW.
		if (NetConnect.getNetType(MyApplication.getInstance()) == NetConnect.NET_MODE_NO) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
}
