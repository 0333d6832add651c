/*
 * Callback fired once authorization finishes, told which provider it was for.
 */
package com.chen.example.oauth.tools;

/** 授权结果的监听，from 为 OauthFactory.FROM_XINLANG 或 FROM_T_QQ */
public interface OauthListener {
	void succedOauth(int from);
}
