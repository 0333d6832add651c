package com.obtavel.news.android.util.net;

import com.android.volley.VolleyError;

/**
 * 封装接口
 * 获取数据
 *
 */
public interface IStringListener extends BaseListener {
	/**
	 * 
	 * @Title: setJsonStringData 
	 * @Description: 返回结果集
	 * @param stringData
	 */
	public void setJsonStringData(String stringData);
	/**
	 * 
	 * @Title: setError 
	 * @Description: 请求返回错误
	 * @param error
	 */
	public void setError(VolleyError error);
}
