/*
 * Tests the channel screen opened from an explore grid cell. It covers paging a tag channel from
 * the server by pull-up, recovery after a failed request, and the favourites channel read from
 * FavoriteTable. tapCell turns the grid tap's intent into a real ChannelSearchActivity. requests
 * counts page requests in the server log before and after each pull-up.
 */
package com.obtavel.news.android.explore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtavel.android.view.pullrefresh.ILoadingLayout;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.db.table.FavoriteTable;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChannelSearchActivityTest {

	/**
	 * The %% pairs escape the encoded label for String.format, so only %d takes the page number.
	 */
	private static final String PAGE = "GET api.example/ipj/tip_fruit/tip_lable_list/index.php?v=1.0&page=%d&lable_name=%%E7%%A7%%91%%E6%%8A%%80";

	@Test
	public void channelShowsServerNewsPagesOnPullUpOpensArticleAndCloses() throws Exception {
		ChannelSearchActivity channel = tapCell(startOnExploreTab(), 1);
		assertEquals("科技", text(channel.findViewById(R.id.channel_title)));
		RefreshListView refresh = (RefreshListView) channel.findViewById(R.id.channel_search_result_list);
		ListView list = refresh.getRefreshableView();
		assertTrue(rows(list, 10));
		assertEquals(View.GONE, channel.findViewById(R.id.channel_search_load_info_progress).getVisibility());
		assertEquals("新款折叠屏手机上手体验", text(list.getChildAt(0).findViewById(R.id.result_item_name)));
		assertTrue(text(list.getChildAt(0).findViewById(R.id.favorite_count)).matches("\\d+"));

		// page 1 holds the last two news of the channel, page 2 none
		int before = requests(1);
		// Page 1 should add 2 rows (10 to 12) with exactly one request. Page 2 brings nothing, so
		// the footer shows the end text and the count stays 12.
		pullUpAtRow(refresh, 9);
		assertTrue(rows(list, 12));
		assertEquals(before + 1, requests(1));
		before = requests(2);
		pullUpAtRow(refresh, 11);
		TextView footer = (TextView) refresh.getFooterLoadingLayout().findViewById(R.id.footer_text);
		assertTrue(StandIn.idleUntil(() -> text(footer).equals("没有更多了")));
		assertEquals(before + 1, requests(2));
		assertEquals(12, list.getAdapter().getCount());

		// The intent's item_position follows the position argument of the click, here 2, not the
		// child view tapped.
		list.performItemClick(list.getChildAt(0), 2, 2);
		assertEquals(2, shadowOf(channel).getNextStartedActivity().getIntExtra("item_position", -1));
		channel.findViewById(R.id.back_image_view).performClick();
		assertTrue(channel.isFinishing());
	}

	@Test
	public void failedPullUpEndsTheFooter_nextPullUpLoadsThatPage() throws Exception {
		ChannelSearchActivity channel = tapCell(startOnExploreTab(), 1);
		RefreshListView refresh = (RefreshListView) channel.findViewById(R.id.channel_search_result_list);
		ListView list = refresh.getRefreshableView();
		assertTrue(rows(list, 10));
		StandIn.failRequests();
		// The finally block clears the JVM-wide proxy even when an assert fails, so later tests
		// still reach the server.
		try {
			pullUpAtRow(refresh, 9);
			assertTrue(StandIn.idleUntil(() -> refresh.getFooterLoadingLayout().getState() == ILoadingLayout.State.RESET));
		} finally {
			StandIn.passRequests();
		}
		// After the failure the same page is asked for again and brings the list to 12.
		pullUpAtRow(refresh, 9);
		assertTrue(rows(list, 12));
	}

	@Test
	public void favouritesChannelShowsTheTableOrItsEmptyView_unlikeInTheArticleRemovesTheRow() throws Exception {
		MainActivity main = startOnExploreTab();
		ChannelSearchActivity channel = tapCell(main, 0);
		assertEquals("我的收藏", text(channel.findViewById(R.id.channel_title)));
		assertTrue(emptyViewShown(channel));
		channel.finish();

		// The row starts at 21 likes. Unliking in the article shows 20, empties the table
		// (queryAll returns null then), and the channel list drops to 0 rows with its empty view.
		FavoriteTable.getInstance().insert(new BaseItem("10005", "独立游戏的年度佳作", null, null, null, null, null, null, 21, null));
		channel = tapCell(main, 0);
		ListView list = ((RefreshListView) channel.findViewById(R.id.channel_search_result_list)).getRefreshableView();
		assertTrue(rows(list, 1));
		assertEquals("独立游戏的年度佳作", text(list.getChildAt(0).findViewById(R.id.result_item_name)));
		assertEquals(View.GONE, channel.findViewById(R.id.search_no_result).getVisibility());
		assertEquals(View.GONE, channel.findViewById(R.id.channel_search_load_info_progress).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		MyWebViewActivity article = Robolectric.buildActivity(MyWebViewActivity.class,
				shadowOf(channel).getNextStartedActivity()).setup().get();
		article.findViewById(R.id.favorite_image).performClick();
		assertEquals("20", text(article.findViewById(R.id.favorite_count)));
		assertNull(FavoriteTable.getInstance().queryAll());
		assertTrue(rows(list, 0));
		assertTrue(emptyViewShown(channel));
	}

	private static MainActivity startOnExploreTab() throws Exception {
		StandIn.ensureRunning();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.news_main_content)).getChildAt(2).performClick();
		return main;
	}

	/** Taps the explore grid cell and starts the channel screen with the intent sent. */
	private static ChannelSearchActivity tapCell(MainActivity main, int position) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.news_channel_gridview);
		// Grid cells appear only after the channel list loads, so the wait is for more than one
		// child.
		assertTrue(StandIn.idleUntil(() -> grid.getChildCount() > 1));
		grid.performItemClick(grid.getChildAt(position), position, position);
		return Robolectric.buildActivity(ChannelSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static boolean emptyViewShown(ChannelSearchActivity a) throws Exception {
		return StandIn.idleUntil(() -> a.findViewById(R.id.search_no_result).isShown()
				&& !a.findViewById(R.id.channel_search_load_info_progress).isShown());
	}

	private static boolean rows(ListView list, int n) throws Exception {
		// For n > 0, the list must also have laid-out children so that getChildAt(0) works. For n
		// == 0, an empty list is enough.
		return StandIn.idleUntil(() -> list.getAdapter().getCount() == n && (n == 0 || list.getChildCount() > 0));
	}

	private static int requests(int page) throws Exception {
		// split with limit -1 gives one more piece than there are matches. Callers compare counts
		// before and after, so the extra one cancels out. For example, a log with two page-1
		// requests gives 3.
		return StandIn.get("http://api.example/standin/log").split(Pattern.quote(String.format(PAGE, page)), -1).length;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Shows the row at the bottom, then drags the list up past its footer as a finger would. */
	private static void pullUpAtRow(RefreshListView v, int row) throws Exception {
		ListView list = v.getRefreshableView();
		list.setSelection(row);
		StandIn.idleUntil(() -> list.getLastVisiblePosition() == row);
		long t = SystemClock.uptimeMillis();
		// Starts 20 px above the bottom. Steps 1 to 12 move 40 px each, 480 px in all, and UP
		// (step 13) stays at step 12's position.
		float x = v.getWidth() / 2, y = v.getHeight() - 20;
		for (int i = 0; i <= 13; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y - Math.min(i, 12) * 40, 0));
		}
	}
}
