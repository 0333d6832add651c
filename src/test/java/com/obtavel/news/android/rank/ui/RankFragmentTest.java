/*
 * Tests the rank tab: its week and month child lists from the server or the cache, switching
 * between them, pull-down refresh into RankTable, and article taps. start selects the tab and
 * keeps the RankFragment, list finds the child fragments by tag, and rows waits for a list to
 * fill.
 */
package com.obtavel.news.android.rank.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtavel.android.view.pullrefresh.ILoadingLayout;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.db.table.RankTable;
import com.obtavel.news.android.rank.api.IRankJsonListener;
import com.obtavel.news.android.rank.mode.RankItem;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

	private MainActivity activity;
	private RankFragment rank;

	@Test
	public void weekListFromServer_switchToMonthAndBack_pullDownRefreshes_tapOpensArticle() throws Exception {
		start();
		Fragment week = list("tag_week");
		// The tag strings are used exactly as the fragments were registered.
		Fragment month = list("tag_mounth");
		ListView weekList = rows(week, 10);
		assertEquals("街头小吃地图", title(weekList, 0));
		assertTrue(week.isVisible() && !month.isVisible());
		// Only the first three rows show the ranking badge, and the fourth does not.
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3, weekList.getChildAt(i).findViewById(R.id.rank_item_ranking).isShown());
		}

		TextView sw = (TextView) rank.getView().findViewById(R.id.rank_switch);
		sw.performClick();
		assertEquals("办公室颈椎操", title(rows(month, 15), 0));
		assertTrue(month.isVisible() && !week.isVisible());
		sw.performClick();
		assertTrue(StandIn.idleUntil(() -> week.isVisible() && !month.isVisible()));

		// pull down: the week list comes again from the server into the cache
		RankTable.getInstance().deleteByDataType(RankTable.DataType.WEEK);
		long t = SystemClock.uptimeMillis();
		// Drags down 40 px per step from y 100 to 500 over ten moves, then lifts, which pulls past
		// the header.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			week.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 100 + Math.min(i, 10) * 40, 0));
		}
		assertTrue(StandIn.idleUntil(() -> RankTable.getInstance().queryDatasByDataType(RankTable.DataType.WEEK).size() == 10));

		weekList.getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("item_position", -1));
	}

	@Test
	public void offlineShowsCachedWeekListAndClosesTheHeader() throws Exception {
		RankItem cached = new RankItem();
		cached.setNewsID("9");
		cached.setNewsTitle("缓存的排行");
		// A single cached week row. Offline, the list must show just that row, and the header must
		// end in RESET instead of staying in refresh.
		RankTable.getInstance().insert(Arrays.asList(cached), RankTable.DataType.WEEK);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		RefreshListView refresh = (RefreshListView) list("tag_week").getView();
		assertTrue(StandIn.idleUntil(() -> refresh.getHeaderLoadingLayout().getState() == ILoadingLayout.State.RESET));
		assertEquals(1, refresh.getRefreshableView().getCount());
		assertEquals("缓存的排行", title(refresh.getRefreshableView(), 0));
	}

	@Test
	public void newsWithNullShareOrLikesIsStillParsed() throws Exception {
		// An anonymous subclass reaches setJsonObjectData and listRankDatas. Both entries must
		// survive a null share and a missing like count.
		List<RankItem> news = new IRankJsonListener() {
			List<RankItem> parse(String json) throws Exception {
				setJsonObjectData(new JSONObject(json));
				return listRankDatas;
			}
		}.parse("{\"news\":[{\"newsID\":\"1\",\"share\":null},{\"newsID\":\"2\",\"userFavourite\":5}]}");
		assertEquals(2, news.size());
		assertEquals(0, news.get(1).getFavouriteCount());
	}

	@Test
	public void weekListShowsItsRowsAgainAfterDetachAndAttach() throws Exception {
		start();
		Fragment week = list("tag_week");
		rows(week, 10);
		// Detaching and attaching rebuilds the week list's view. rows then finds the new ListView
		// and waits for the 10 rows again.
		rank.getChildFragmentManager().beginTransaction().detach(week).commitNow();
		rank.getChildFragmentManager().beginTransaction().attach(week).commitNow();
		assertEquals("街头小吃地图", title(rows(week, 10), 0));
	}

	private void start() throws Exception {
		StandIn.ensureRunning();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) activity.findViewById(R.id.news_main_content)).getChildAt(1).performClick();
		rank = (RankFragment) activity.mFragments.get(1);
	}

	private Fragment list(String tag) {
		return rank.getChildFragmentManager().findFragmentByTag(tag);
	}

	private static ListView rows(Fragment list, int count) throws Exception {
		ListView lv = ((RefreshListView) list.getView()).getRefreshableView();
		// Requiring more than 3 laid-out children lets callers read the first four rows with
		// getChildAt.
		assertTrue(StandIn.idleUntil(() -> lv.getCount() == count && lv.getChildCount() > 3));
		return lv;
	}

	private static String title(ListView lv, int row) {
		return ((TextView) lv.getChildAt(row).findViewById(R.id.rank_item_title)).getText().toString();
	}
}
