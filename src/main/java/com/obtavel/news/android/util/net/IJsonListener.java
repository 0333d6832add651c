package com.obtavel.news.android.util.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 封装接口
 * 获取数据
 *
 */
public interface IJsonListener extends BaseListener {
	/**
	 * 
	 * @Title: setJsonObjectData 
	 * @Description: 返回结果集
	 * @param response
	 */
	public void setJsonObjectData(JSONObject response);
	/**
	 * 
	 * @Title: setError 
	 * @Description: 请求返回错误
	 * @param error
	 */
	public void setError(VolleyError error);
}
