/*
 * Robolectric tests of the OauthFactory sign-in dialog for Sina Weibo and Tencent Weibo against
 * the StandIn server. show opens the dialog with a callback that records each finished sign-in in
 * done, and signIn plays the web engine through the redirect. The tests then check the kept
 * tokens, the stored user names and the server's request log. The static helpers log, location and
 * signIn are also used by other oauth tests.
 */
package com.chen.example.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chen.example.oauth.api.TWeiboApi;
import com.chen.example.oauth.api.XWeiboApi;
import com.obtavel.news.android.StandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OauthFactoryTest {
	static final String T_AUTHORIZE = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_T_APP_KEY";
	/**
	 * Each finished sign-in adds its from code here, so the list's size counts completions within
	 * one test.
	 */
	final List<Integer> done = new ArrayList<Integer>();
	final Context app = RuntimeEnvironment.getApplication();

	public static String log() throws Exception {
		return StandIn.get("http://api.example/standin/log");
	}

	/** Where the stand-in's sign-in page sends the browser. */
	public static String location(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With redirects not followed, the Location header of the first response is what comes
		// back; getHeaderField is what sends the request.
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	/** Plays the web engine: starts the page the dialog loads, fetches it and follows the redirect it gives. */
	static void signIn(Dialog dialog) throws Exception {
		WebView web = (WebView) dialog.findViewById(R.id.outhweb);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		String to = location(shadowOf(web).getLastLoadedUrl());
		// When shouldOverrideUrlLoading does not claim the redirect, the target is reported as a
		// started page, so the client sees the redirect either way.
		if (!client.shouldOverrideUrlLoading(web, to)) {
			client.onPageStarted(web, to, null);
		}
	}

	private OauthFactory show(int from, boolean restart) throws Exception {
		StandIn.ensureRunning();
		OauthFactory dialog = OauthFactory.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), from,
				restart, from2 -> done.add(from2));
		dialog.show();
		// Idling the main looper runs the work the dialog posted on show, such as loading its
		// first page.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String loaded(Dialog dialog) {
		return shadowOf((WebView) dialog.findViewById(R.id.outhweb)).getLastLoadedUrl();
	}

	@Test
	public void weiboSignInKeptAndUserLookedUp_thenValidTokenSucceedsWithoutPage() throws Exception {
		OauthFactory dialog = show(OauthFactory.FROM_XINLANG, false);
		signIn(dialog);
		assertTrue(StandIn.idleUntil(() -> done.size() == 1));
		assertFalse(dialog.isShowing());
		assertEquals("测试用户", XWeiboApi.getXinScreen_name(app));
		assertTrue(log().contains("/2/users/show.json?access_token=" + XWeiboApi.getXAccessToken(app).getAccess_token() + "&uid=1900000001"));

		dialog = show(OauthFactory.FROM_XINLANG, false);
		// With a valid kept token the second show completes at once: done grows, no page loads and
		// the dialog is not left showing.
		assertEquals(2, done.size());
		assertNull(loaded(dialog));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tencentSignIn_expiredTokenRefreshedAtStandIn_forcedOrUnknownRefreshLoadsSignIn() throws Exception {
		OauthFactory dialog = show(OauthFactory.FROM_T_QQ, false);
		signIn(dialog);
		assertFalse(dialog.isShowing());
		String first = TWeiboApi.getTengxunT(app).getAccess_token();
		assertTrue(StandIn.idleUntil(() -> "腾讯测试用户".equals(TWeiboApi.getTNike_name(app))));

		// Backdating the saved sign-in time to 1000 makes the kept token count as expired, so the
		// next show refreshes it at the server instead of loading a page.
		app.getSharedPreferences(Constants.OAUTH, 0).edit().putLong(Constants.T_OAUTH_TIME, 1000).commit();
		dialog = show(OauthFactory.FROM_T_QQ, false);
		assertTrue(StandIn.idleUntil(() -> done.size() == 2));
		assertNull(loaded(dialog));
		assertFalse(dialog.isShowing());
		String second = TWeiboApi.getTengxunT(app).getAccess_token();
		assertNotEquals(first, second);
		assertTrue(log().contains("\"event\": \"refreshed\", \"token\": \"" + second));

		// restart true loads the authorize page even though the refreshed token is still valid.
		assertTrue(loaded(show(OauthFactory.FROM_T_QQ, true)).startsWith(T_AUTHORIZE));
		app.getSharedPreferences(Constants.OAUTH, 0).edit().putLong(Constants.T_OAUTH_TIME, 1000)
				.putString(Constants.T_FRUSH, "unknown").commit();
		OauthFactory refused = show(OauthFactory.FROM_T_QQ, false);
		assertTrue(StandIn.idleUntil(() -> loaded(refused) != null && loaded(refused).startsWith(T_AUTHORIZE)));
		assertEquals(2, done.size());
	}
}
