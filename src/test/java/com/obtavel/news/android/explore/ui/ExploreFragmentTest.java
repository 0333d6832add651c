/*
 * Tests the explore tab: the channel grid from the server or the cache, and search with its count
 * line, paging, failure and retry. start selects the tab, looks up the views into fields, opens
 * the search box and gives the EditText focus. search and pullUp then act on those fields.
 */
package com.obtavel.news.android.explore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtavel.android.view.pullrefresh.ILoadingLayout;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.explore.api.ExploreData;
import com.obtavel.news.android.db.table.ChannelTagTable;
import com.obtavel.news.android.explore.mode.ChannelItem;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

	private MainActivity activity;
	private View explore;
	private GridView grid;
	private EditText edit;
	private RefreshListView refresh;
	private ListView list;

	@Test
	public void gridFromServer_searchShowsCountAndResults_pullUpForMore_tapOpensArticle() throws Exception {
		start();
		// The 9 channels shown are also written to ChannelTagTable.
		assertTrue(StandIn.idleUntil(() -> grid.getCount() == 9));
		assertEquals("我的收藏", cell(0));
		assertEquals(9, ChannelTagTable.getInstance().queryAll().size());

		// A blank keyword never reaches the server and only shows a toast. A keyword with no
		// results keeps the grid and shows the no-result view.
		search("  ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		View noResult = explore.findViewById(R.id.search_results);
		search("不存在的词xyz");
		assertTrue(StandIn.idleUntil(() -> noResult.isShown() && grid.isShown()));

		search("的");
		// The first page holds 10 of the 17 results. The pull-up below fetches the remaining 7
		// from page 1.
		assertTrue(StandIn.idleUntil(() -> list.isShown() && list.getCount() == 10));
		assertEquals("搜索结果：共17条", ((TextView) explore.findViewById(R.id.result_count)).getText().toString());
		assertFalse(grid.isShown() || noResult.isShown());
		// a failed pull-up ends the footer's loading, and the next one asks the same page
		StandIn.failRequests();
		try {
			pullUp();
			assertEquals(ILoadingLayout.State.REFRESHING, refresh.getFooterLoadingLayout().getState());
			assertTrue(StandIn.idleUntil(() -> refresh.getFooterLoadingLayout().getState() == ILoadingLayout.State.RESET));
		} finally {
			StandIn.passRequests();
		}
		pullUp();
		assertTrue(StandIn.idleUntil(() -> list.getCount() == 17));
		assertTrue(StandIn.get("http://api.example/standin/log").contains("tip_seach/index.php?v=1.0&page=1&kword=%E7%9A%84&"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("item_position", -1));
		// the article page shares the result with its picture and text
		BaseItem opened = ((List<BaseItem>) next.getSerializableExtra("list_load")).get(0);
		assertTrue(opened.getImageUrl_0().endsWith("_0.png"));
		assertTrue(opened.getShareContent().length() > 0);
	}

	@Test
	public void offlineGridShowsCachedChannels_searchErrorTurnsProgressIntoRetry() throws Exception {
		// Two cached channels with the network off. The grid must then show the table's rows and
		// not server data.
		ChannelTagTable.getInstance().insert(Arrays.asList(new ChannelItem("我的收藏"), new ChannelItem("缓存频道")));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertTrue(StandIn.idleUntil(() -> grid.getCount() == 2 && "缓存频道".equals(cell(1))));

		View progress = explore.findViewById(R.id.load_info_progress);
		View retry = explore.findViewById(R.id.error_layout);
		StandIn.failRequests();
		try {
			search("的");
			// The search must show the progress view at once and hide the grid, and the retry
			// layout only after the request fails.
			assertTrue(progress.isShown() && !grid.isShown());
			assertTrue(StandIn.idleUntil(() -> retry.isShown()));
		} finally {
			StandIn.passRequests();
		}
		// Tapping the progress view is expected to hide the retry layout and search again, now
		// with requests passing.
		progress.performClick();
		assertFalse(retry.isShown());
		assertTrue(StandIn.idleUntil(() -> list.isShown() && list.getCount() == 10));
	}

	@Test
	public void newsWithNullShareOrLikesOrTagIsStillParsed() throws Exception {
		JSONObject json = new JSONObject("{\"news\":[{\"newsID\":\"1\",\"share\":null},"
				+ "{\"newsID\":\"2\",\"userFavourite\":5,\"tags\":[null,{\"title\":\"科技\"}]}]}");
		assertEquals(2, ((List<?>) ExploreData.getSearchInfo(json).get(ExploreData.SEARCH_KEY_NEWS)).size());
		// The null first tag is skipped without failing, and the second tag keeps index 1.
		assertEquals("科技", ExploreData.getChannelSearchItemInfo(json).get(1).getTagTitle()[1]);
	}

	private void start() throws Exception {
		StandIn.ensureRunning();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) activity.findViewById(R.id.news_main_content)).getChildAt(2).performClick();
		// Index 2 of mFragments is the explore fragment's view, matching tab child 2.
		explore = activity.mFragments.get(2).getView();
		grid = (GridView) explore.findViewById(R.id.news_channel_gridview);
		edit = (EditText) explore.findViewById(R.id.news_search_edit_text);
		refresh = (RefreshListView) explore.findViewById(R.id.pull_to_refresh_listView);
		list = refresh.getRefreshableView();
		// Opens the search input; Robolectric's focus is then set by hand below.
		explore.findViewById(R.id.search_normal).performClick();
		// Robolectric keeps its own current focus
		shadowOf(activity).setCurrentFocus(edit);
	}

	private void pullUp() throws Exception {
		list.setSelection(list.getCount() - 1);
		StandIn.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Twelve events at x 100: y starts at 700 and rises 60 px per step to 100, and UP
			// (step 11) stays at 100.
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 700 - Math.min(i, 10) * 60, 0));
		}
	}

	private void search(String keyword) {
		edit.setText(keyword);
		// Fires the keyboard search action as the IME would, with no key events.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private String cell(int i) {
		// Builds a fresh cell from the adapter, so the text can be read before the grid lays out
		// its children.
		return ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString();
	}
}
