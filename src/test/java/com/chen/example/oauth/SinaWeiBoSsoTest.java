/*
 * Robolectric tests of SinaWeiBoSso, the activity that signs in to Sina Weibo for sharing. One
 * test signs in through the web dialog with no Weibo client installed; the other uses the client's
 * own answer. Each test ends with assertKeptAndLookedUp, which waits for the activity to finish
 * and checks its result code, the token AccessTokenKeeper kept and the user lookup in the StandIn
 * log.
 */
package com.chen.example.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.chen.example.oauth.tools.AccessTokenKeeper;
import com.chen.example.oauth.tools.SsoHandler;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.ui.share.ShareChoiceActivity;
import com.obtavel.news.android.ui.share.SinaShareActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiBoSsoTest {

	private static void assertKeptAndLookedUp(SinaWeiBoSso sso) throws Exception {
		// Sign-in finishes asynchronously, so this waits through the StandIn idling loop rather
		// than checking once.
		assertTrue(StandIn.idleUntil(() -> sso.isFinishing()));
		assertEquals(SinaWeiBoSso.SHARE_SINA_SSO, shadowOf(sso).getResultCode());
		Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(sso);
		assertTrue(kept.isSessionValid());
		assertTrue(OauthFactoryTest.log().contains("/2/users/show.json?access_token=" + kept.getToken() + "&uid=1900000001"));
	}

	@Test
	public void shareWithoutClient_webSignInKeepsTokenAndReturns11000() throws Exception {
		StandIn.ensureRunning();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView picks = ((RefreshListView) main.findViewById(R.id.pull_to_refresh_listView)).getRefreshableView();
		// The picks list fills from the server, so the click waits until its first pick row
		// exists.
		assertTrue(StandIn.idleUntil(() -> picks.findViewById(R.id.choice_new_1) != null));
		picks.findViewById(R.id.choice_new_1).performClick();
		Activity page = Robolectric.buildActivity(MyWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.share).performClick();
		Activity choice = Robolectric.buildActivity(ShareChoiceActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		choice.findViewById(R.id.share_sina).performClick();
		// With no client registered in the package manager, the Sina choice starts SinaWeiBoSso
		// for a result, and it falls back to the web dialog driven below.
		IntentForResult login = shadowOf(choice).getNextStartedActivityForResult();
		SinaWeiBoSso sso = Robolectric.buildActivity(SinaWeiBoSso.class, login.intent).setup().get();
		OauthFactoryTest.signIn(ShadowDialog.getLatestDialog());
		assertKeptAndLookedUp(sso);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		// Handing the sign-in result back to the share choice makes it go on to SinaShareActivity.
		shadowOf(choice).receiveResult(login.intent, SinaWeiBoSso.SHARE_SINA_SSO, shadowOf(sso).getResultIntent());
		assertEquals(SinaShareActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withClient_itsAnswerIsKeptAndReturns11000() throws Exception {
		StandIn.ensureRunning();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName(SsoHandler.CLIENT_PACKAGE, SsoHandler.CLIENT_ACTIVITY));
		SinaWeiBoSso sso = Robolectric.buildActivity(SinaWeiBoSso.class).setup().get();
		Intent ask = shadowOf(sso).getNextStartedActivityForResult().intent;
		assertEquals(SsoHandler.CLIENT_ACTIVITY, ask.getComponent().getClassName());
		// the client signs in at the stand-in and answers with what it got
		Uri got = Uri.parse(OauthFactoryTest.location("https://api.weibo.com/oauth2/authorize?client_id="
				+ ask.getStringExtra("appKey") + "&redirect_uri=" + ask.getStringExtra("redirectUri")).replace('#', '?'));
		Intent answer = new Intent();
		for (String key : new String[] { "access_token", "expires_in", "uid" }) {
			answer.putExtra(key, got.getQueryParameter(key));
		}
		shadowOf(sso).receiveResult(ask, Activity.RESULT_OK, answer);
		assertKeptAndLookedUp(sso);
	}
}
