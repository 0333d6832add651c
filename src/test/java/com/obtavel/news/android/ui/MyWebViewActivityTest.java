package com.obtavel.news.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.db.table.FavoriteTable;
import com.obtavel.news.android.explore.api.ExploreAccessor;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.share.ShareChoiceActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

	/**
	 * The picks row that was clicked to open the page; its like count must follow likes made on
	 * the page.
	 */
	private View row;
	private MainActivity main;
	/**
	 * The list passed as list_load; position is the index of the opened item in it, or -1 when the
	 * extra is missing.
	 */
	private List<BaseItem> items;
	private int position;
	private MyWebViewActivity page;
	private WebView web;

	@Test
	public void loadsArticle_likeAndUnlikeUpdateTableAndPicks_shareOpensChoice_backTellsServer() throws Exception {
		// A second is taken off the start so that a like logged within the same second still
		// passes the time >= since filter.
		double since = System.currentTimeMillis() / 1000.0 - 1;
		openFromPicks();
		BaseItem item = items.get(position);
		String url = shadowOf(web).getLastLoadedUrl(), id = item.getNewsID();
		// The detail URL embeds the following item's title, so opening must have passed a list
		// holding an item after position.
		assertEquals(detailUrl(id, items.get(position + 1).getNewsTitle()), url);
		View progress = page.findViewById(R.id.load_progress);
		// The client callbacks are called directly because the Robolectric WebView loads nothing;
		// onPageStarted shows the progress view and onPageFinished hides it.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, progress.getVisibility());

		int count = item.getFavouriteCount();
		assertEquals(String.valueOf(count), text(page.findViewById(R.id.favorite_count)));
		// The loop runs with like = 1 and then 0. The first click adds a like, giving count + 1
		// and a FavoriteTable row. The second click removes it, giving count again and no row.
		for (int like = 1; like >= 0; like--) {
			page.findViewById(R.id.favorite_image).performClick();
			assertEquals(String.valueOf(count + like), text(page.findViewById(R.id.favorite_count)));
			assertEquals(like == 1, FavoriteTable.getInstance().queryItem(id) != null);
			// The list row is updated through the main looper, so it is idled before the row's
			// count is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(String.valueOf(count + like), text(row.findViewById(R.id.choice_item_like_count)));
		}
		// A third click leaves the item liked, which is the single like action the log must show
		// after Back.
		page.findViewById(R.id.favorite_image).performClick();

		page.findViewById(R.id.share).performClick();
		// Share starts ShareChoiceActivity with the item under the share_ittem extra.
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareChoiceActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(id, ((BaseItem) share.getSerializableExtra("share_ittem")).getNewsID());

		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
		// Like, unlike and like again must reach the log as exactly one entry whose action is
		// like.
		assertTrue(StandIn.idleUntil(() -> likesSince(id, since).length() > 0));
		JSONArray likes = likesSince(id, since);
		assertEquals(1, likes.length());
		assertEquals("like", likes.getJSONObject(0).getString("action"));
	}

	@Test
	public void pullUpShowsNextArticle_gotoOpensRecommendedWithServerCount_itsLikeReachesServerOnPullUp() throws Exception {
		double since = System.currentTimeMillis() / 1000.0 - 1;
		openFromPicks();
		// my_web2 is the second WebView, which takes the following article on pull-up.
		WebView web2 = (WebView) page.findViewById(R.id.my_web2);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://pullUp"));
		BaseItem next = items.get(position + 1);
		String url = shadowOf(web2).getLastLoadedUrl();
		assertEquals(detailUrl(next.getNewsID(), items.get(position + 2).getNewsTitle()), url);
		WebViewClient engine = shadowOf(web2).getWebViewClient();
		engine.onPageFinished(web2, url);
		// Two seconds let the switch from web to web2 finish before visibility and the like count
		// are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(web2.isShown() && !web.isShown());
		TextView count = (TextView) page.findViewById(R.id.favorite_count);
		assertEquals(String.valueOf(next.getFavouriteCount()), text(count));

		// The page body is fetched from StandIn at the same URL to find goto links and their nid.
		Matcher link = Pattern.compile("app://goto/[^\"]*nid=(\\d+)").matcher(StandIn.get(url));
		// the second link: the first is the article opened first, whose likes another case counts
		assertTrue(link.find() && link.find());
		assertTrue(engine.shouldOverrideUrlLoading(web2, link.group()));
		// A goto link carries no next title, so its detail URL is built with an empty one.
		assertEquals(detailUrl(link.group(1), ""), shadowOf(web2).getLastLoadedUrl());
		String serverCount = new JSONObject(StandIn.get("http://api.example/ipj/tip_fruit/tip_single_news/index.php?id="
				+ link.group(1))).getJSONObject("news").getJSONObject("userFavourite").getString("totalCount");
		// The count has no entry in items, so it must come to equal totalCount from the
		// single-news API for that nid.
		assertTrue(StandIn.idleUntil(() -> text(count).equals(serverCount)));

		page.findViewById(R.id.favorite_image).performClick();
		// The like on the recommended article only shows in the log after another pull-up.
		assertTrue(engine.shouldOverrideUrlLoading(web2, "app://pullUp"));
		assertTrue(StandIn.idleUntil(() -> likesSince(link.group(1), since).length() > 0));
	}

	@Test
	public void likeOnARecommendedArticleThenBackBeforeItsInfo_pullUpOnTheLastArticleLoadsNothing() throws Exception {
		openOne();
		WebViewClient engine = shadowOf(web).getWebViewClient();
		// With one item there is no next article: pull-up still returns true, loads nothing into
		// web2, and sends loadReset to the first page.
		assertTrue(engine.shouldOverrideUrlLoading(web, "app://pullUp"));
		assertNull(shadowOf((WebView) page.findViewById(R.id.my_web2)).getLastLoadedUrl());
		assertEquals("javascript:loadReset()", shadowOf(web).getLastLoadedUrl());

		// Liking and pressing Back right after goto, before that article's info has come back,
		// must still finish the page.
		engine.shouldOverrideUrlLoading(web, "app://goto/news?t=1&index=0&nid=10001");
		page.findViewById(R.id.favorite_image).performClick();
		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void loadErrorAndTimeoutShowTheRetryBar_tapLoadsAgain() throws Exception {
		openFromPicks();
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient engine = shadowOf(web).getWebViewClient();
		View progress = page.findViewById(R.id.load_progress);
		engine.onPageStarted(web, url, null);
		// An error reported between start and finish must leave the error layout showing rather
		// than the page.
		engine.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
		engine.onPageFinished(web, url);
		assertTrue(progress.isShown() && progress.findViewById(R.id.error_layout).isShown());
		// The next load then reports start and finish without error, so tapping the bar reloads
		// the same URL and hides the progress view.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		progress.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());

		engine.onPageStarted(web, url, null);
		// Seven seconds without a finish still show the progress layout, and one more second shows
		// the error layout, so the timeout falls between 7 and 8 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(progress.findViewById(R.id.progress_layout).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(progress.findViewById(R.id.error_layout).isShown());
	}

	@Test
	public void likeOnATopicLeavesThePicksCountsAlone() throws Exception {
		openFromPicks();
		// The row sits two levels inside a child of the picks ListView.
		ListView picks = (ListView) ((View) row.getParent()).getParent();
		String counts = likeCounts(picks);
		((ViewGroup) picks.getChildAt(0).findViewById(R.id.choice_header_viewpager)).getChildAt(0).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(MyWebViewActivity.class, topic).setup().get().findViewById(R.id.favorite_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(counts, likeCounts(picks));
	}

	@Test
	public void favouriteLookupLeavesTheSharedDatabaseOpen() {
		// The lookup must not close the database that MyApplication hands out.
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		BaseItem item = new BaseItem();
		item.setNewsID("10001");
		FavoriteTable.getInstance().insert(item);
		assertTrue(FavoriteTable.getInstance().queryItem("10001") != null);
		assertTrue(db.isOpen());
	}

	/**
	 * Starts at child 1, skipping the header at child 0; counts are joined with spaces, so a
	 * change in any row yields a different string.
	 */
	private static String likeCounts(ListView picks) {
		StringBuilder counts = new StringBuilder();
		for (int i = 1; i < picks.getChildCount(); i++) {
			counts.append(text(picks.getChildAt(i).findViewById(R.id.choice_item_like_count))).append(' ');
		}
		return counts.toString();
	}

	/** From the app's start, taps the first picks item and starts the article page with the intent sent. */
	@SuppressWarnings("unchecked")
	private void openFromPicks() throws Exception {
		StandIn.ensureRunning();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView picks = ((RefreshListView) main.findViewById(R.id.pull_to_refresh_listView)).getRefreshableView();
		assertTrue(StandIn.idleUntil(() -> {
			// The loop stops at the first child holding a choice_new_1 view; row stays set across
			// polls, so later polls end at once.
			for (int i = 0; i < picks.getChildCount() && row == null; i++) {
				row = picks.getChildAt(i).findViewById(R.id.choice_new_1);
			}
			return row != null;
		}));
		row.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		items = (List<BaseItem>) intent.getSerializableExtra("list_load");
		// The page is built from the very intent that the click started.
		position = intent.getIntExtra("item_position", -1);
		page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
		web = (WebView) page.findViewById(R.id.my_web);
	}

	/** The article page on a list of one news item. */
	private void openOne() {
		ArrayList<BaseItem> one = new ArrayList<>();
		// The list holds a single item, so there is never a next article to pull up.
		one.add(new BaseItem("10005", "独立游戏的年度佳作", null, null, null, null, null, null, 21, null));
		page = Robolectric.buildActivity(MyWebViewActivity.class, new Intent().putExtra("list_load", one)).setup().get();
		web = (WebView) page.findViewById(R.id.my_web);
	}

	/** What reached the server about likes of the item since the time given. */
	private static JSONArray likesSince(String id, double since) throws Exception {
		// Entries are kept when the id matches and the time in seconds is not before since; with
		// since 100.5, an entry at 100.7 is kept and one at 99.9 is not.
		JSONArray all = new JSONObject(StandIn.get("http://api.example/standin/log")).getJSONArray("likes"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id) && all.getJSONObject(i).getDouble("time") >= since) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static String detailUrl(String id, String nextTitle) throws Exception {
		// DETAILS_URL takes the id and the UTF-8 URL-encoded next title as its two format
		// arguments; an empty title gives an empty value.
		return String.format(ExploreAccessor.DETAILS_URL, id, URLEncoder.encode(nextTitle, "utf-8"));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
