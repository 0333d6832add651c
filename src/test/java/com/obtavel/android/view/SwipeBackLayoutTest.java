/*
 * Opens an article from the main picks list and drives swipe gestures on its window. A short, slow
 * swipe must leave the article open and a fast, long one must finish it. A like tapped before the
 * finishing swipe must reach the StandIn log with the article's news id.
 */
package com.obtavel.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.MainActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Swipe back (job 14) on the article page opened from the picks tab. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackLayoutTest {

	@Test
	public void swipeFromLeftEdgeFinishesArticle_shortSwipeDoesNot() throws Exception {
		StandIn.ensureRunning();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((RefreshListView) main.findViewById(R.id.pull_to_refresh_listView)).getRefreshableView();
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for more than two rows makes sure row 1, which is clicked next, exists.
				return list.getCount() > 2;
			}
		}));
		list.getChildAt(1).findViewById(R.id.choice_new_1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The news id is read from the same list and position the article opened with, so the like
		// can be matched later.
		final String id = ((List<BaseItem>) intent.getSerializableExtra("list_load"))
				.get(intent.getIntExtra("item_position", -1)).getNewsID();
		// In seconds and one second early, so a like logged within the same second still passes
		// the time check.
		final double since = System.currentTimeMillis() / 1000.0 - 1;
		Activity article = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
		View decor = article.getWindow().getDecorView();
		// slow and shorter than a third of the width: slides back
		swipe(decor, 80, 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(article.isFinishing());
		// a like made on the page reaches the server when it is swiped away
		article.findViewById(R.id.favorite_image).performClick();
		// 200 pixels in 220 ms is fast enough to finish the article, where 80 pixels over 2200 ms
		// was not.
		swipe(decor, 200, 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(article.isFinishing());
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONArray likes = new JSONObject(StandIn.get("http://api.example/standin/log")).getJSONArray("likes");
				for (int i = 0; i < likes.length(); i++) {
					JSONObject like = likes.getJSONObject(i);
					if (like.getString("id").equals(id) && like.getDouble("time") >= since) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	private static void swipe(View v, int dx, long msPerStep) {
		long t = SystemClock.uptimeMillis();
		// Starting at x = 5 puts the touch at the left edge, where the swipe-back gesture begins.
		float x = 5, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps of dx / 10 with integer division: dx 80 gives x = 13, 21, and so on
			// up to 85.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * msPerStep, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		// The up event lands one step after the last move, at the full distance.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * msPerStep, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
