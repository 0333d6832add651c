/*
 * Exercises XWeiboApi and TWeiboApi end to end against the StandIn server, with tokens it issued.
 * Each posting test stores a token the way a sign-in would, posts text and a picture, and checks
 * the server's post log and the toasts. It then signs out and checks that posting fails. The last
 * test checks TWeiboApi's query string encoding both ways.
 */
package com.chen.example.oauth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.chen.example.oauth.OauthFactoryTest;
import com.chen.example.oauth.bean.TQAccessToken;
import com.chen.example.oauth.tools.OauthTools;
import com.chen.example.oauth.tools.Stringtools;
import com.obtavel.news.android.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** XWeiboApi and TWeiboApi against the stand-in, with tokens it issued. */
@RunWith(RobolectricTestRunner.class)
public class WeiboApiTest {
	final Context app = RuntimeEnvironment.getApplication();
	final Handler main = new Handler(Looper.getMainLooper());

	/** The last post the stand-in took with this token. */
	private static JSONObject lastPost(String token) throws Exception {
		JSONArray posts = new JSONObject(OauthFactoryTest.log()).getJSONArray("posts");
		// Scans from the newest post backwards. With no post for this token, the index drops below
		// zero and getJSONObject throws, failing the test.
		for (int i = posts.length() - 1;; i--) {
			if (token.equals(posts.getJSONObject(i).getString("token"))) {
				return posts.getJSONObject(i);
			}
		}
	}

	private String picture() throws Exception {
		File file = new File(app.getCacheDir(), "news.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 PNG is enough for the upload paths, which only need a real picture file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static String toast() {
		// The APIs show toasts through a main-looper Handler, so the queued posts run before the
		// latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void weiboPostsWithKeptToken_logoutRevokesIt_thenServerErrorReported() throws Exception {
		StandIn.ensureRunning();
		// Parses the token out of the authorize redirect's Location and stores it with the current
		// time, as a finished sign-in would.
		OauthTools.putXinlang(app, Stringtools.getXinLangAuthorize(OauthFactoryTest.location(
				"https://api.weibo.com/oauth2/authorize?redirect_uri=https://api.weibo.com/oauth2/default.html")),
				System.currentTimeMillis());
		String token = XWeiboApi.getXAccessToken(app).getAccess_token();
		XWeiboApi api = new XWeiboApi();
		assertTrue(api.update(app, "《新闻》 http://a.example/1?x=1&y=2", token, main));
		assertEquals("发布成功", toast());
		// The status comes back unchanged, so the Chinese characters, spaces, '&' and '?' in the
		// text survive the encoding.
		assertEquals("《新闻》 http://a.example/1?x=1&y=2", lastPost(token).getString("status"));
		assertTrue(api.upload(app, "《图》", picture(), token, "YOUR_X_APP_KEY", main));
		assertTrue(lastPost(token).getBoolean("pic"));

		XWeiboApi.cleanXinlangInfo(app);
		assertNull(XWeiboApi.getXAccessToken(app).getAccess_token());
		// Revoking at the server runs in the background after the local token is cleared, so the
		// test waits for the log entry.
		assertTrue(StandIn.idleUntil(() -> OauthFactoryTest.log().contains("\"event\": \"revoked\", \"token\": \"" + token)));
		// The old token string is passed directly, so this failure comes from the server refusing
		// a revoked token.
		assertFalse(api.update(app, "after logout", token, main));
		assertEquals("发布失败", toast());
	}

	@Test
	public void tencentPostsWithKeptToken_userLookedUp_logoutClears() throws Exception {
		StandIn.ensureRunning();
		TQAccessToken t = Stringtools.getTQAuthorize(OauthFactoryTest.location(
				"https://open.t.qq.com/cgi-bin/oauth2/authorize?redirect_uri=https://www.example.com/oauth/tqq"));
		OauthTools.putXTengxunT(app, t.getAccess_token(), t.getExpires_in(), t.getOpenid(), t.getOpenkey(),
				System.currentTimeMillis(), t.getRefresh_token());
		TWeiboApi api = new TWeiboApi();
		assertTrue(api.update(app, "json", "腾讯 文字"));
		assertEquals("腾讯 文字", lastPost(t.getAccess_token()).getString("status"));
		assertTrue(api.updata_pic(app, "腾讯 图片", Arrays.<NameValuePair>asList(new BasicNameValuePair("pic", picture())), main));
		assertTrue(lastPost(t.getAccess_token()).getBoolean("pic"));
		assertEquals("腾讯测试用户", TWeiboApi.getTUser(app, t.getAccess_token(), t.getOpenid()).getNick_name());

		TWeiboApi.cleanTengxunInfo(app);
		assertNull(TWeiboApi.getTengxunT(app).getAccess_token());
		assertNull(TWeiboApi.getTNike_name(app));
		// update takes no token here, so after cleanTengxunInfo it has no kept token to post with
		// and fails.
		assertFalse(api.update(app, "json", "signed out"));
	}

	@Test
	public void tencentQueryStringEncodesAndDecodesBack() {
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("content", "中文 a+b*c~d#e&f=g%"),
				new BasicNameValuePair("format", "json"));
		String query = TWeiboApi.getQueryString(params);
		// Spaces become %20 rather than '+'; '+', '*', '#', '&', '=' and '%' are escaped while '~'
		// stays. Parsing the query back with a leading '?' gives pairs equal by name and value.
		assertEquals("content=%E4%B8%AD%E6%96%87%20a%2Bb%2Ac~d%23e%26f%3Dg%25&format=json", query);
		assertEquals(params, TWeiboApi.getQueryParamsList("?" + query));
	}
}
