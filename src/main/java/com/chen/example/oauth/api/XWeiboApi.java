/*
 * Wraps Sina Weibo's v2 API: it posts a text status or a status with an image file, fetches the
 * user profile, and keeps token and profile in the "oauth" SharedPreferences file. update and
 * upload send through NetConnect and pass any non-null reply to showXinLangresult, which judges
 * success from the JSON and posts a toast through the caller's Handler. paramToUpload and
 * imageContentToUpload write multipart/form-data parts with the shared BOUNDARY constants. Only
 * imageContentToUpload writes the closing boundary, so a body using both must write the text parts
 * first. cleanXinlangInfo logs the session out remotely before wiping stored values.
 */
package com.chen.example.oauth.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.chen.example.oauth.Oauth2AccessToken;
import com.chen.example.oauth.OauthFactory;
import com.chen.example.oauth.bean.XAccessToken;
import com.chen.example.oauth.bean.XUser;
import com.chen.example.oauth.tools.JsonAnalysis;
import com.chen.example.oauth.tools.LogoutAPI;
import com.chen.example.oauth.tools.NetConnect;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XWeiboApi 
{

	private static final String TAG="XWeiboApi";
	// 新浪微博相关参数
	private static final String X_BASE_URL = "https://api.weibo.com/2/";
	/**
	 * Appended to X_BASE_URL to form the request address.
	 */
	private static final String X_UPDATE = "statuses/update.json";
	private static final String X_UPLOAD = "statuses/upload.json";
	// 数据交互格式
	public static final String BOUNDARY = "7cd4a6d158c";
    /**
     * With BOUNDARY 7cd4a6d158c, each part starts with --7cd4a6d158c and the body ends with
     * --7cd4a6d158c--; the value must not occur inside any part's content.
     */
    public static final String MP_BOUNDARY = "--" + BOUNDARY;
    public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
        
        
	/*
	 * 获取新浪认证信息
	 * */
	public static XAccessToken getXAccessToken(Context context)
	{
		// Missing keys give null strings and -1 numbers; no expiry check is made here.
		XAccessToken accessToken=new XAccessToken();
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		accessToken.setAccess_token(prferences.getString("x_token", null));
		accessToken.setExpires_in(prferences.getInt("x_expires_in", -1));
		accessToken.setUid(prferences.getString("x_uid", null));
		accessToken.setOauth_time(prferences.getLong("x_oauth_time", -1));
		return accessToken;
	}
	
	//发送微博消息并且带图片
	public boolean upload(Context context,String status,String file,String access_token,String appkey,Handler handler) throws JSONException, IOException
	{
		boolean flag=false;
		// f is built only for a non-null path, so the null check has to come first; each rejection
		// shows a toast and returns false without sending a request.
		File f=file!=null?new File(file):null;
		if(file==null)
		{
			showInfo(context, "文件不存在", Toast.LENGTH_LONG,handler);
		}
		else if(!f.isFile())
		{
			// A path that does not exist also fails isFile and gets this message.
			showInfo(context, "发送的不是文件", Toast.LENGTH_LONG,handler);
		}
		else if(f.length()>5120000)
		{
			// Files longer than 5,120,000 bytes by File.length are refused.
			showInfo(context, "文件超过5M", Toast.LENGTH_LONG,handler);
		}
		else
		{
			Log.i(TAG, file);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("source", appkey));
			params.add(new BasicNameValuePair("status", status));
			Log.i(TAG, file);
			// The token goes into the URL unencoded, while source and status travel as params and
			// the file is handed over by path.
			String result=NetConnect.postFileExecute(X_BASE_URL+X_UPLOAD+"?access_token="+access_token, params, file, context);
			Log.i(TAG, String.valueOf(result));
			if(result!=null)
			 flag=showXinLangresult(context, result,handler);
		}
		
		// A null reply returns false without any toast.
		return flag;
	}
	
	/*
	 * 新浪微博发布文字
	 * */
	public boolean update(Context context,String status,String access_token,Handler handler) throws JSONException, UnsupportedEncodingException
	{
		boolean flag=false;
		List<Header> headers=new ArrayList<Header>();
		// Text posts are form-encoded, with the token in the body rather than in the URL as upload
		// does.
		Header header=new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
		headers.add(header);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("status", status));
		String result=NetConnect.postUrlExecute(X_BASE_URL+X_UPDATE, params, headers, context);
		
		if(result!=null)
			flag=showXinLangresult(context, result,handler);
		
		return flag;
	}
	
	//解析看返回值
	private boolean showXinLangresult(Context context,String result,Handler handler) throws JSONException
	{
		boolean is_send=false;
		JSONObject jsonObject=new JSONObject(result);
		// A reply containing created_at is taken as the posted status and counts as success;
		// anything else is a failure.
		if(jsonObject.has("created_at"))
		{
			showInfo(context, "发布成功", Toast.LENGTH_LONG,handler);
			is_send=true;
		}
		else
		{
			// When neither created_at nor error_code is present, no toast is shown and false is
			// returned.
			if(jsonObject.has("error_code"))
			{
				int error_code = jsonObject.getInt("error_code");
				System.out.println(error_code);
				// Only prints; the message for this code comes from the switch below.
				if(error_code==20019)
				{
					System.out.println(true);
				}
				
				// Known codes get their own toast text and any other code gets the generic failure
				// toast; every branch leaves is_send false.
				switch (error_code) {// 错误代码
				case 20003:
					showInfo(context, "账号异常,请检查", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20016:
					showInfo(context, "发布失败,发布内容过于频繁", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20017:
					showInfo(context, "发布失败,提交相似的信息", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20018:
					showInfo(context, "发布失败,包含非法网址", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20019:
					showInfo(context, "发布失败,提交相同的信息", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20020:
					showInfo(context, "发布失败,包含广告信息", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20021:
					showInfo(context, "发布失败,包含非法内容", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 20022:
					showInfo(context, "发布失败,此IP地址上的行为异常", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				case 100024:
					showInfo(context, "发布失败,请求频次超过上限", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				default:
					showInfo(context, "发布失败", Toast.LENGTH_LONG,handler);
					is_send=false;
					break;
				}
			}
		}
		return is_send;
	}
	
	/**
	 * Toasts must be created on the handler's thread, because requests run off the main thread.
	 */
	private synchronized void showInfo(Context context, final String content,
			final int time,Handler handler) {
		// The Runnable is queued on the handler's Looper, so the toast appears after this returns;
		// handler must be non-null.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, content, time).show();
			}
		});
	}
	
	/***********************************
	 * 
	 * 发送带图片的请求所需要的方法
	 * 
	 ************************************/
	
	//得到参数子流
	public static void paramToUpload(OutputStream baos,
            List<NameValuePair> params) {
		String key;
		
		// Each pair becomes one part: boundary line, content-disposition naming the field, blank
		// line, then the raw, unencoded value and CRLF. No closing boundary is written here.
		for (int loc = 0; loc < params.size(); loc++) {
			NameValuePair nameValuePair=params.get(loc);
			key=nameValuePair.getName();
		
			StringBuilder temp = new StringBuilder(10);
			temp.setLength(0);
			temp.append(MP_BOUNDARY).append("\r\n");
			temp.append("content-disposition: form-data; name=\"").append(key)
					.append("\"\r\n").append("\r\n");
			temp.append(nameValuePair.getValue()).append("\r\n");
			Log.i(TAG, temp.toString());
			// getBytes uses the platform default charset, so non-ASCII values are sent in that
			// encoding.
			byte[] res = temp.toString().getBytes();// 第一条分割 包含有数据 参数 分割标志
			
			try {
				// A failed write is only printed and the loop moves on, so later parts can follow
				// an incomplete one.
				baos.write(res);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//得到图片子流
	public static void imageContentToUpload(OutputStream out, Bitmap imgpath) {
		BufferedInputStream bis = null;
		StringBuilder temp = new StringBuilder();
		// Field name pic and file name news_image are fixed, and the type is image/png to match
		// the compression below.
		temp.append(MP_BOUNDARY).append("\r\n");
		temp.append("Content-Disposition: form-data; name=\"pic\"; filename=\"")
				.append("news_image").append("\"\r\n");
		String filetype="image/png";
		temp.append("Content-Type: ").append(filetype).append("\r\n\r\n");
		Log.i(TAG, temp.toString());
		byte[] res = temp.toString().getBytes();// 第一条分割 包含有数据 参数 分割标志

		try {
			out.write(res);
			// The Bitmap is encoded straight into out as PNG; PNG is lossless, so the quality
			// value 75 has no effect.
			imgpath.compress(Bitmap.CompressFormat.PNG, 75, out);
			out.write("\r\n".getBytes());
			// The image data ends with CRLF and another CRLF precedes the closing boundary, so
			// this must be the last part written to out; out itself is left open.
			out.write(("\r\n" + END_MP_BOUNDARY).getBytes());// 标志结束
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/*
	 * 获取新浪用户信息
	 * */
	public static XUser getXUser(Context context,String access_token,String uid) throws ClientProtocolException, IOException, JSONException
	{
		// Token and uid are placed into the URL without encoding and sent as a GET.
		String url="https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";
		
		String result=NetConnect.GetUrl(String.format(url, access_token,uid), context);
		XUser xuser=JsonAnalysis.jsonToXUser(result);
		
		// For a parsed user, screen name and picture URL are cached for getXinScreen_name and
		// getXinImageUrl, and authlogin=1 goes to a separate Login preferences file; a null user
		// changes nothing.
		if(xuser!=null)
		{
			//保存用户名和头像地址
			SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=prferences.edit();
			editor.putString("x_screen_name", xuser.getScreen_name());
			editor.putString("x_image_url", xuser.getPicUrl());
			editor.commit();
			
			//保存登录状态
			SharedPreferences loginPreferences=context.getSharedPreferences("Login", Context.MODE_PRIVATE);
			SharedPreferences.Editor loginEditor=loginPreferences.edit();
			loginEditor.putInt("authlogin", 1);
			loginEditor.commit();
		}
		return xuser;
	}
	/*
	 * 新浪用户登录名
	 * */
	public static String getXinScreen_name(Context context)
	{
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		return prferences.getString("x_screen_name", null);
	}
	
	public static String getXinImageUrl(Context context)
	{
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		return prferences.getString("x_image_url", null);
	}
	
	
	//清除新浪信息
	public static void cleanXinlangInfo(Context context)
	{
		//新浪注销
		XAccessToken xAccessToken=getXAccessToken(context);
		// An expiry of -1 from getXAccessToken becomes the string "-1". Remote logout runs only
		// when Oauth2AccessToken reports the session valid, and it gets a null listener, so its
		// outcome is not observed.
		Oauth2AccessToken oauth2AccessToken=new Oauth2AccessToken(
				xAccessToken.getAccess_token(),String.valueOf(xAccessToken.getExpires_in()));
		if(oauth2AccessToken!=null&&oauth2AccessToken.isSessionValid())
		{
			LogoutAPI mLogoutAPI = new LogoutAPI(oauth2AccessToken);
			mLogoutAPI.logout(null);
		}
		
		// Local values are cleared whether or not the remote logout ran. They are set to the null
		// and -1 fallbacks getXAccessToken reads, so it then returns a null token and uid and -1
		// expiry and time.
		SharedPreferences prferences=context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prferences.edit();
		editor.putString("x_token", null);
		editor.putInt("x_expires_in", -1);
		editor.putString("x_uid", null);
		editor.putString("x_screen_name", null);
		editor.putLong("x_oauth_time", -1);
		editor.putString("x_image_url", null);
		editor.commit();
	}
	
	//应用分配的appkey
	public static String getAppkey()
	{
		// The same client id that TWeiboApi sends as oauth_consumer_key.
		return OauthFactory.client_id;
	}
	
	
}
