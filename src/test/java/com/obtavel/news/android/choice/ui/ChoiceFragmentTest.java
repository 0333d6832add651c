/*
 * Tests the picks tab against the server: the topic pager, paging by pull-up until the end footer,
 * article taps, reading from the cache when offline, and the RefreshListView pull gestures. Each
 * test goes through start, which fills the picks and list fields. The wait helpers then poll row
 * counts together with scrollY == 0, so header and footer slides have settled before the next
 * step.
 */
package com.obtavel.news.android.choice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtavel.android.view.pullrefresh.ILoadingLayout.State;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.choice.api.IChoiceJsonListener;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.db.table.ChoiceTable;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Picks tab (job 2) and the pull gestures of its RefreshListView (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class ChoiceFragmentTest {

	/**
	 * Query fragment searched for in the server's request log, followed by the page number.
	 */
	private static final String PAGE = "tip_fruit_selected/index.php?v=1.0&page=";
	/**
	 * Set by start, and set again after a detach and attach, because the fragment then makes a new
	 * view.
	 */
	private RefreshListView picks;
	private ListView list;

	@Test
	public void picksShowServerTopicsAndNews_pageToTheEnd_tapOpensArticle_nextStartFromCache() throws Exception {
		// The counts asserted below fit one header row followed by rows of two news each: 1 + 5×2
		// = 10 news for 6 rows, and 1 + 15×2 = 30 for 16.
		MainActivity activity = start(6);
		View header = list.getChildAt(0);
		ViewPager topics = (ViewPager) header.findViewById(R.id.choice_header_viewpager);
		RadioGroup dots = (RadioGroup) header.findViewById(R.id.choice_header_points);
		assertEquals(4, topics.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertEquals("十款家常菜的快手做法", text(topics, R.id.choice_header_item_title));
		// Advancing the looper clock by 4 s lets the topic cycle move the pager from item 0 to
		// item 1 and check the matching dot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, topics.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		View row = list.getChildAt(1).findViewById(R.id.choice_new_1);
		assertEquals("新款折叠屏手机上手体验", text(row, R.id.choice_item_title));
		// like counts change with other runs against the shared stand-in
		assertTrue(text(row, R.id.choice_item_like_count).matches("\\d+"));
		assertEquals("科技", text(row, R.id.tag1));
		// The first page went into the cache as 10 news and 4 topics.
		assertEquals(10, ChoiceTable.getInstance().queryNewsByDataType(ChoiceTable.DataType.NEWS).size());
		assertEquals(4, ChoiceTable.getInstance().queryNewsByDataType(ChoiceTable.DataType.TOPIC).size());

		pullUp();
		assertEquals(State.REFRESHING, picks.getFooterLoadingLayout().getState());
		waitMoreRowsThan(6);
		TextView footer = (TextView) picks.getFooterLoadingLayout().findViewById(R.id.footer_text);
		// Pulls up again, at most 5 times, until the footer shows the end text.
		for (int i = 0; i < 5 && !footer.getText().toString().equals("没有更多了"); i++) {
			pullUp();
			waitFooterDone();
		}
		assertEquals(16, list.getCount());
		// A pull after the end must leave the footer visible with the end text instead of loading
		// again.
		pullUp();
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("没有更多了", footer.getText().toString());
		String log = StandIn.get("http://lib.wap.news.example/standin/log");
		assertTrue(log.contains(PAGE + "1") && log.contains(PAGE + "3"));
		waitFooterDone();

		// The second news of the last row is news 29 of the 30 loaded, and the whole loaded list
		// travels with the intent.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.choice_new_2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(29, intent.getIntExtra("item_position", -1));
		assertEquals(30, ((List<?>) intent.getSerializableExtra("list_load")).size());

		// next start without network: topics and all pages come from the cache
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(16);
		assertEquals(4, ((ViewPager) list.getChildAt(0).findViewById(R.id.choice_header_viewpager)).getAdapter().getCount());
	}

	@Test
	public void pullDownPastHeaderRefreshes_shortPullSlidesBack_pullUpAtEndLoads() throws Exception {
		start(6);
		pullUp();
		assertEquals(State.REFRESHING, picks.getFooterLoadingLayout().getState());
		waitMoreRowsThan(6);
		waitFooterDone();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A 100 px drag is too short to trigger a refresh, so the header stays RESET and slides
		// back to scrollY 0. The 200 px drag below goes past the header and refreshes.
		drag(picks, 100, 200, 10);
		assertEquals(State.RESET, picks.getHeaderLoadingLayout().getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, picks.getScrollY());
		drag(picks, 100, 300, 20);
		assertEquals(State.REFRESHING, picks.getHeaderLoadingLayout().getState());
		// the screen's listener asked page 0 again, which replaces the two pages
		waitRows(6);
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picks.getHeaderLoadingLayout().getState() == State.RESET && picks.getScrollY() == 0;
			}
		}));
	}

	@Test
	public void newsWithNullShareOrLikesIsStillParsed() throws Exception {
		// An anonymous subclass gives access to setJsonObjectData and listNews. Both entries must
		// survive a null share and a missing like count.
		List<ChoiceItem> news = new IChoiceJsonListener() {
			List<ChoiceItem> parse(String json) throws Exception {
				setJsonObjectData(new JSONObject(json));
				return listNews;
			}
		}.parse("{\"news\":[{\"newsID\":\"1\",\"share\":null},{\"newsID\":\"2\",\"userFavourite\":5}]}");
		assertEquals(2, news.size());
		assertEquals(0, news.get(1).getFavouriteCount());
	}

	@Test
	public void detachAndAttachShowsNewsAndTopicsAgain_pullUpAsksPage1() throws Exception {
		MainActivity activity = start(6);
		pullUp();
		waitMoreRowsThan(6);
		waitFooterDone();
		ChoiceFragment fragment = ChoiceFragment.instance;
		// Detach destroys the fragment's view, and attach creates a new one, which is why picks
		// and list are looked up again.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		picks = (RefreshListView) fragment.getView().findViewById(R.id.pull_to_refresh_listView);
		list = picks.getRefreshableView();
		waitRows(6);
		assertEquals(4, ((ViewPager) list.getChildAt(0).findViewById(R.id.choice_header_viewpager)).getAdapter().getCount());
		pullUp();
		waitMoreRowsThan(6);
		// Adapter row 6 is the first row after the 6 shown again, so its title shows which page
		// the pull-up brought.
		assertEquals("家用轿车保养清单", text(list.getAdapter().getView(6, null, list), R.id.choice_item_title));
	}

	@Test
	public void topicCycleStopsWhenThePagerLeavesTheWindowAndResumesWhenBack() throws Exception {
		start(6);
		ViewPager topics = (ViewPager) list.getChildAt(0).findViewById(R.id.choice_header_viewpager);
		ViewGroup parent = (ViewGroup) topics.getParent();
		// Off the window the cycle must not advance for 5 s. Once the pager is back it moves
		// exactly one item within 3 s.
		parent.removeView(topics);
		int shown = topics.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, topics.getCurrentItem());
		parent.addView(topics);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown + 1, topics.getCurrentItem());
	}

	private MainActivity start(int rows) throws Exception {
		StandIn.ensureRunning();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		picks = (RefreshListView) ChoiceFragment.instance.getView().findViewById(R.id.pull_to_refresh_listView);
		list = picks.getRefreshableView();
		waitRows(rows);
		return activity;
	}

	private void waitRows(final int rows) throws Exception {
		boolean ok = StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// scrollY 0 also requires that any header or footer slide has ended, not only that
				// the rows have arrived.
				return list.getCount() == rows && picks.getScrollY() == 0;
			}
		});
		assertTrue("rows " + list.getCount() + " scroll " + picks.getScrollY() + " footer " + picks.getFooterLoadingLayout().getState(), ok);
	}

	/** Waits for the next page; the scroll preload may bring one more page with it. */
	private void waitMoreRowsThan(final int rows) throws Exception {
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > rows && picks.getScrollY() == 0;
			}
		}));
	}

	/** Scrolls to the last row and drags up past the footer. */
	private void pullUp() throws Exception {
		// Selecting the last row and idling lays it out at the bottom, so the upward drag starts
		// at the list's end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(picks, 300, 100, 20);
	}

	private void waitFooterDone() throws Exception {
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picks.getFooterLoadingLayout().getState() == State.RESET && picks.getScrollY() == 0;
			}
		}));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Sends DOWN, then steps of MOVE at 10 ms apart, then UP, all at the horizontal center. For
	 * 100 to 300 in 20 steps, each MOVE adds 10 px, and step 10 is at y 200.
	 */
	private static void drag(View v, float fromY, float toY, int steps) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= steps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
