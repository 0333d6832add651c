/*
 * Extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
package com.chen.example.oauth.tools;

/** 认证失败的错误 */
public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
