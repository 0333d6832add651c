package com.obtavel.news.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThreeTabsAndPicksFromServer_backTwiceFinishes() throws Exception {
		StandIn.ensureRunning();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_main_content);
		assertEquals(3, tabs.getChildCount());
		assertEquals("排行", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RefreshListView picks = (RefreshListView) activity.findViewById(R.id.pull_to_refresh_listView);
				ListView list = picks.getRefreshableView();
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		}));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
