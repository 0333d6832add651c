/*
 * Covers sharing from the article page. choiceIntent walks from MainActivity through the first
 * picks item and the article's share button to the intent for ShareChoiceActivity. choice builds
 * that activity and lets its buttons slide in. Weibo sharing needs a kept token, which
 * keepWeiboToken takes from the authorize redirect and stores with AccessTokenKeeper. What reached
 * Weibo is read from StandIn's posts log and matched by that token.
 */
package com.obtavel.news.android.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chen.example.oauth.Oauth2AccessToken;
import com.chen.example.oauth.SinaWeiBoSso;
import com.chen.example.oauth.tools.AccessTokenKeeper;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/** From the app's start: the first picks item opens the article page, whose share button sends this intent. */
	public static Intent choiceIntent() throws Exception {
		StandIn.ensureRunning();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(StandIn.idleUntil(() -> main.findViewById(R.id.choice_new_1) != null));
		main.findViewById(R.id.choice_new_1).performClick();
		MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.share).performClick();
		Intent choice = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareChoiceActivity.class.getName(), choice.getComponent().getClassName());
		return choice;
	}

	/** Signs in at the stand-in Weibo and keeps the token as the login would. */
	public static String keepWeiboToken() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.weibo.com/oauth2/authorize?client_id=k"
				+ "&response_type=token&redirect_uri=https://api.weibo.com/oauth2/default.html").openConnection();
		// Redirects are not followed, so the Location header can be read; the token sits in its
		// fragment after '#'.
		c.setInstanceFollowRedirects(false);
		String fragment = c.getHeaderField("Location").split("#")[1];
		// The regexes pull access_token and expires_in out of the fragment; when a key is absent,
		// replaceAll leaves the whole fragment.
		String token = fragment.replaceAll(".*access_token=(\\w+).*", "$1");
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(),
				new Oauth2AccessToken(token, fragment.replaceAll(".*expires_in=(\\d+).*", "$1")));
		return token;
	}

	private static ShareChoiceActivity choice(Intent intent) {
		ShareChoiceActivity a = Robolectric.buildActivity(ShareChoiceActivity.class, intent).setup().get();
		// 700 ms of looper time let the slide-in end, so the buttons' translationY is 0 when
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		return a;
	}

	@Test
	public void buttonsSlideIn_weiboLogsInFirst_wechatOpensEntry_backgroundCloses() throws Exception {
		Intent intent = choiceIntent();
		ShareChoiceActivity a = choice(intent);
		for (int id : new int[] { R.id.share_wx_friends, R.id.share_sina, R.id.share_wx_group }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
			assertEquals(0f, a.findViewById(id).getTranslationY(), 0f);
		}
		// With no token kept, tapping Weibo first starts SinaWeiBoSso for a result; after a token
		// is kept, the result goes on to SinaShareActivity.
		a.findViewById(R.id.share_sina).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SinaWeiBoSso.class.getName(), login.intent.getComponent().getClassName());
		keepWeiboToken();
		shadowOf(a).receiveResult(login.intent, 11000, null);
		Intent sina = shadowOf(a).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), sina.getComponent().getClassName());

		for (int id : new int[] { R.id.share_wx_friends, R.id.share_wx_group }) {
			// A new choice activity is built for each button because the previous one may already
			// have left.
			a = choice(intent);
			a.findViewById(id).performClick();
			Intent wx = shadowOf(a).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
			// Only the group button sets SEND_IS_TIMELINE to true; the friends button sends false.
			assertEquals(id == R.id.share_wx_group, wx.getBooleanExtra(Constant.SEND_IS_TIMELINE, false));
		}

		a = choice(intent);
		a.findViewById(R.id.share_choice).performClick();
		// Tapping the background must not finish the activity at 700 ms but must by 900 ms, so the
		// close waits on a slide-out that ends in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(a.isFinishing());
	}

	@Test
	public void weiboShareWithAndWithoutPicture_reachesWeibo_failsWithoutToken() throws Exception {
		Intent choice = choiceIntent();
		String token = keepWeiboToken();
		ShareChoiceActivity c = choice(choice);
		c.findViewById(R.id.share_sina).performClick();
		Intent intent = shadowOf(c).getNextStartedActivity();
		BaseItem item = (BaseItem) intent.getSerializableExtra(SinaShareActivity.SHARE_ITEM);
		// The default share text is the share title inside 《》, then the share URL, each followed
		// by a newline.
		String text = "《" + item.getShareTitle() + "》\n" + item.getShareUrl() + "\n";

		final SinaShareActivity a = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		assertEquals(text, text(a, R.id.share_default));
		assertEquals("还可以输入63字", text(a, R.id.content_limit));
		// The picture is loaded in the background, and the progress view must be gone once it
		// shows.
		assertTrue(StandIn.idleUntil(() -> ((ImageView) a.findViewById(R.id.share_img)).getDrawable() != null));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		// A 64-character entry of 63 zeros and a 7 is one past the limit: the counter goes from 63
		// to 0, and the post keeps only the first 63 characters.
		String mine = String.format("%064d", 7);
		((EditText) a.findViewById(R.id.content_default)).setText(mine);
		assertEquals("还可以输入0字", text(a, R.id.content_limit));
		send(a, "分享成功");

		// An empty image URL makes the second post go out without a picture.
		item.setImageUrl_0("");
		send(Robolectric.buildActivity(SinaShareActivity.class, intent.putExtra(SinaShareActivity.SHARE_ITEM, item))
				.setup().get(), "分享成功");
		JSONArray posts = new JSONObject(StandIn.get("http://lib.wap.news.example/standin/log")).getJSONArray("posts");
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject p = posts.getJSONObject(i);
			if (token.equals(p.getString("token"))) {
				sent.add(p.getBoolean("pic") + " " + p.getString("status"));
			}
		}
		// Posts with this token are read back in order as the pic flag and status. The first has a
		// picture and holds the cut entry, then //, then the default text. The second has no
		// picture and holds the default text alone.
		assertEquals(Arrays.asList("true " + mine.substring(0, 63) + "//" + text, "false " + text), sent);

		// An empty Oauth2AccessToken replaces the kept one, so the send must fail and show the
		// failure toast.
		AccessTokenKeeper.keepAccessToken(a, new Oauth2AccessToken());
		send(Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get(), "分享失败");
	}

	private static String text(SinaShareActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the activity finishes after Send, then checks the latest toast against the
	 * expected text.
	 */
	private static void send(final SinaShareActivity a, String toast) throws Exception {
		a.findViewById(R.id.send).performClick();
		assertTrue(StandIn.idleUntil(() -> a.isFinishing()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
