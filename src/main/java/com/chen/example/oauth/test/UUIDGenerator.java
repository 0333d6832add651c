/*
 * Produces a random UUID with its hyphens removed: 32 hex characters on each call.
 */
package com.chen.example.oauth.test;

import java.util.UUID;

/** 请求用的随机串 (oauth_nonce) */
public class UUIDGenerator {
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
