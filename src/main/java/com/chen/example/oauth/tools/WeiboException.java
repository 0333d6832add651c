/*
 * A checked exception carrying only a message; LogoutAPI wraps IOException messages in it.
 */
package com.chen.example.oauth.tools;

/** 微博请求的异常 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
