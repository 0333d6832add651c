/*
 * Wraps Tencent Weibo's open API: it posts text or picture messages, fetches the user profile, and
 * keeps login state in the "oauth" SharedPreferences file. The posting methods read the stored
 * token through getTengxunT. They add it, with openid and fixed OAuth 2.a parameters, to a
 * NameValuePair list and send the list through NetConnect, while getTUser takes the token as
 * arguments. getQueryString and paramEncode turn such lists into percent-encoded query strings,
 * and getQueryParamsList and ParamDecode go the other way. Replies are JSON; picture posts report
 * the outcome as a toast posted through the caller's Handler, while text posts only return a
 * boolean.
 */
package com.chen.example.oauth.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.chen.example.oauth.OauthFactory;
import com.chen.example.oauth.bean.TQAccessToken;
import com.chen.example.oauth.bean.TUser;
import com.chen.example.oauth.test.UUIDGenerator;
import com.chen.example.oauth.tools.JsonAnalysis;
import com.chen.example.oauth.tools.NetConnect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TWeiboApi
{
	private static final String TAG="TWeiboApi";
	/**
	 * Filled by String.format with an endpoint path such as T_ADD_URL or T_ADD_PIC_URL to give the
	 * full request address.
	 */
	private static final String BASE_T_URL="https://open.t.qq.com/api/%s";
	
	private static final String T_ADD_URL="t/add";
	private static final String T_ADD_PIC_URL="t/add_pic";
	
	//添加带图片的微博
	public boolean updata_pic(Context context,String content,List<NameValuePair> picpath,Handler handler)throws Exception
	{
	
	// 1.组装
	
		TQAccessToken accessToken=getTengxunT(context);
		List<NameValuePair> postList=new ArrayList<NameValuePair>();
		// ---- parameters ---- //
		// --- system parameters --- //
		
		// add common paramters...
		postList.add(new BasicNameValuePair("format","json"));
		postList.add(new BasicNameValuePair("content",content));
		postList.add(new BasicNameValuePair("oauth_consumer_key",OauthFactory.client_id));
		// The token is taken from preferences without checks; when no login is stored,
		// access_token and openid are null and paramEncode sends them as empty values.
		postList.add(new BasicNameValuePair("access_token",accessToken.getAccess_token()));
		
		postList.add(new BasicNameValuePair("openid",accessToken.getOpenid()));
		// getLocalIpAddress can return null, which likewise becomes an empty clientip value.
		postList.add(new BasicNameValuePair("clientip",getLocalIpAddress()));
		postList.add(new BasicNameValuePair("oauth_version","2.a"));
		postList.add(new BasicNameValuePair("oauth_nonce", UUIDGenerator
				.generate()));
		postList.add(new BasicNameValuePair("scope", "all"));
		// Milliseconds since the epoch, not seconds.
		postList.add(new BasicNameValuePair("oauth_timestamp", 
				String.valueOf(System.currentTimeMillis())));
		
		// 2.post
		String result = postFile(context, String
				.format(BASE_T_URL, T_ADD_PIC_URL), postList, picpath);
		Log.i(TAG, "腾讯返回值："+result);
		
		// Parsing happens here, so a reply that is not JSON throws JSONException out of updata_pic
		// instead of returning false.
		return showTengxunresult(context, result,handler);
	}
	
	//解析返回值
	private boolean showTengxunresult(Context context,String result,Handler handler) throws JSONException
	{
		boolean is_send=false;
		JSONObject jsonObject=new JSONObject(result);
		// Success means msg equals "ok", and getString throws JSONException when msg is absent.
		// When msg differs and errcode is missing, no toast is shown and false is returned.
		if("ok".equals(jsonObject.getString("msg")))
		{
			showInfo(context, "发布成功", Toast.LENGTH_LONG,handler);
			is_send=true;
		}
		else
		{
			if(jsonObject.has("errcode"))
			{
				// The code is only printed; every errcode gets the same failure toast.
				int error_code = jsonObject.getInt("errcode");
				System.out.println(error_code);
				
				showInfo(context, "发布失败", Toast.LENGTH_LONG,handler);
				is_send=false;
			}
		}
		return is_send;
	}
	
	/**
	 * Posts the toast to the handler's thread, so callers can run the network call on a background
	 * thread.
	 */
	private synchronized void showInfo(Context context, final String content,
			final int time,Handler handler) {
		// handler must be non-null; the Runnable runs later on the handler's Looper, so the toast
		// can appear after this method has returned.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, content, time).show();
			}
		});
	}
	
	private String postFile(Context context,String url,List<NameValuePair> param,List<NameValuePair> files)throws Exception
	{
		// Encoding happens inside getQueryString, so values in param must not be pre-encoded or
		// they are encoded twice.
		String queryString = getQueryString(param);
		
		// The same encoded query string is appended to the URL and also passed separately. The
		// file pairs in files are passed through unchanged.
		return NetConnect.httpPostWithFile(context, url+"?"+queryString, queryString, files);
	}
	
	
	/**
	 * 发布文字消息
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 * */
	public boolean update(Context context,String format,String content) throws JSONException, UnsupportedEncodingException
	{
		TQAccessToken accessToken=getTengxunT(context);
		
		// using patterns...(httpclient)
		List<Header> headers = new ArrayList<Header>();
		// Unlike updata_pic, no oauth_consumer_key, nonce or timestamp is added; the request
		// carries the stored token, openid and the fields below.
		List<NameValuePair> postParam = new ArrayList<NameValuePair>();
		// ---- parameters ---- //
		// --- system parameters --- //
		
		postParam.add(new BasicNameValuePair("access_token", accessToken.getAccess_token()));
		postParam.add(new BasicNameValuePair("openid", accessToken.getOpenid()));
		
	
		// add common paramters...
		postParam.add(new BasicNameValuePair("format",format));
		postParam.add(new BasicNameValuePair("content", content));
		postParam.add(new BasicNameValuePair("clientip", getLocalIpAddress()));
		postParam.add(new BasicNameValuePair("oauth_version", "2.a"));
		postParam.add(new BasicNameValuePair("scope", "all"));
		
		// headers is passed empty, so this method supplies no extra header of its own.
		String result = NetConnect.postUrlExecute(String.format(BASE_T_URL, T_ADD_URL), postParam,headers, context);
		if(result!=null)
		{
			Log.i(TAG, result);
		}
		// accepted when the reply's msg is "ok", as showTengxunresult reads it
		return result!=null && "ok".equals(new JSONObject(result).optString("msg"));
		
	}
	
	
	/**
	 * Walks the interfaces in the order NetworkInterface returns them and takes the first address
	 * that is not loopback, which may be IPv6; returns null when none is found or listing fails
	 * with SocketException.
	 */
	public String getLocalIpAddress() {// 取得本机第一个非回环 ip 地址
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip=inetAddress.getHostAddress().toString();
						Log.i(TAG,"ip="+ip);
						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	/***************************************
	 * 
	 * 公共方法
	 * 
	 ****************************************/
	
	/*
	 * 取得 Query string
	 * */
	public static String getQueryString(List<NameValuePair> QueryParamsList) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : QueryParamsList) {
			sb.append('&').append(nvp.getName()).append('=').append(
					paramEncode(nvp.getValue()));
		}
		// Each pair adds a leading '&' and substring(1) drops the first one, so [a=1, b=x y] gives
		// a=1&b=x%20y. An empty list makes substring(1) throw StringIndexOutOfBoundsException.
		String queryString = sb.toString().substring(1);
		Log.i(TAG, queryString);
		return queryString;
	}
	
	/*
	 * 取出encode值
	 * */
	public static String paramEncode(String paramDecString) {
		// null and "" both encode to "", so a missing value still emits name= in the query.
		if (!hasValue(paramDecString))
			return "";
		try {
			// URLEncoder produces form encoding, and the replaces turn it into plain
			// percent-encoding: "a b*~" becomes a+b*%7E and then a%20b%2A~.
			return URLEncoder.encode(paramDecString, "UTF-8")
					.replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
					.replace("#", "%23");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this wrap only satisfies the checked exception.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/*
	 * 判断是否为空
	 * */
	public static boolean hasValue(String str) {
		return str != null && !"".equals(str);
	}

	/*
	 * 转换成list
	 * */
	public static List<NameValuePair> getQueryParamsList(String queryString) {
		// A leading ? is dropped, so both ?a=1 and a=1 parse the same way.
		if (queryString.startsWith("?")) {
			queryString = queryString.substring(1);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (queryString == null || queryString.equals(""))
			return params;
		String[] strArray = queryString.split("&");
		for (String str : strArray) {
			if (str == null || str.equals("") || str.indexOf('=') <= -1)
				continue;
			// Only the text between the first and second '=' is kept, and parts with nothing after
			// '=' are skipped because split drops trailing empties: ?x=1&y=&z&w=2=3 gives [x=1,
			// w=2].
			String[] temp = str.split("=");
			if (temp.length > 1) {
				params.add(new BasicNameValuePair(temp[0], ParamDecode(temp[1])));
			}
		}
		return params;
	}
	
	public static String ParamDecode(String paramEncString) {
		// The first pass sizes the byte array: each %XX triple counts as one byte and every other
		// char as one, so a%20b counts 3.
		int nCount = 0;
		for (int i = 0; i < paramEncString.length(); i++) {
			if (paramEncString.charAt(i) == '%')
				i += 2;
			nCount++;
		}

		byte[] byt = new byte[nCount];
		int j = 0;
		for (int i = 0; i < paramEncString.length(); i++) {
			if (paramEncString.charAt(i) != '%') {
				// A plain char is cast to byte, keeping only its low 8 bits, so input is expected
				// to be ASCII; '+' stays '+' and is not turned into a space.
				byt[j] = (byte) paramEncString.charAt(i);
				j++;
			} else {
				char high = paramEncString.charAt(i + 1);
				char low = paramEncString.charAt(i + 2);
				// The two hex digits after '%' become one byte. A '%' with fewer than two chars
				// after it throws StringIndexOutOfBoundsException, and non-hex digits throw
				// NumberFormatException.
				byt[j] = Integer.valueOf(high + "" + low, 16).byteValue();
				j++;
				i += 2;
			}
		}

		String strRet = "";
		try {
			// All bytes are decoded together, so a character encoded as several %XX bytes is
			// rebuilt as one character.
			strRet = new String(byt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strRet;
	}
	
	/**
	 * 获取腾讯用户信息
	 * */
	public static TUser getTUser(Context context,String access_token,String openid) throws ClientProtocolException, IOException, JSONException
	{
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// ---- parameters ---- //
		// --- system parameters --- //
		param.add(new BasicNameValuePair("format", "json"));
		param.add(new BasicNameValuePair("oauth_consumer_key",
				OauthFactory.client_id));
		param.add(new BasicNameValuePair("access_token", access_token));
		param.add(new BasicNameValuePair("openid", openid));
		// Unlike the posting methods, clientip is fixed to the loopback address instead of coming
		// from getLocalIpAddress.
		param.add(new BasicNameValuePair("clientip", "127.0.0.1"));
		param
				.add(new BasicNameValuePair("oauth_version", "2.a"));
		param.add(new BasicNameValuePair("oauth_nonce", UUIDGenerator
				.generate()));
		param.add(new BasicNameValuePair("scope", "all"));
		param.add(new BasicNameValuePair("oauth_timestamp", String
				.valueOf(System.currentTimeMillis())));
		String url="https://open.t.qq.com/api/user/info";
		
		String queryString = getQueryString(param);
		Log.i(TAG, queryString);
		// Sent as a GET, with every parameter, including the token, in the URL.
		String result=NetConnect.GetUrl(url+"?"+queryString, context);
		
		Log.i(TAG, result);
		TUser tuser=JsonAnalysis.jsonToTUser(result);
		
		// Only the nickname is cached, for getTNike_name to read back; a null parse result leaves
		// the stored value unchanged.
		if(tuser!=null)
		{
			SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=prferences.edit();
			editor.putString("t_nike_name", tuser.getNick_name());
			editor.commit();
		}
		return tuser;
	}
	
	/*
	 * 获取腾讯 用户登录名
	 * */
	public static String getTNike_name(Context context)
	{
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		return prferences.getString("t_nike_name", null);
	}
	
	/*
	 * 清除腾讯用户登录名
	 * */
	public static void cleanTengxunInfo(Context context)
	{
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prferences.edit();
		// Writes null or -1, the same fallbacks getTengxunT uses, so afterwards it returns a null
		// token, openid and openkey and -1 expiry and time.
		editor.putString("T_token", null);
		editor.putInt("T_expires_in", -1);
		editor.putString("T_openid", null);
		editor.putString("T_openkey", null);
		editor.putString("t_nike_name", null);
		editor.putLong("T_oauth_time", -1);
		editor.commit();
	}
	
	/*
	 * 获取腾讯认证信息
	 * */
	public static TQAccessToken getTengxunT(Context context)
	{
		// Nothing is validated here: missing keys yield null strings and -1 numbers, and expiry is
		// not compared with the stored oauth time.
		TQAccessToken accessToken=new TQAccessToken();
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		accessToken.setAccess_token(prferences.getString("T_token", null));
		accessToken.setExpires_in(prferences.getInt("T_expires_in", -1));
		accessToken.setOpenid(prferences.getString("T_openid", null));
		accessToken.setOpenkey(prferences.getString("T_openkey", null));
		accessToken.setOauth_time(prferences.getLong("T_oauth_time", -1));
		accessToken.setRefresh_token(prferences.getString("T_frush_token", null));
		return accessToken;
	}
	
}
