/*
 * Checks the statistics the app sends. A Robolectric shadow replaces MobclickAgent.onEvent so that
 * event ids land in a static list. The other cases read StandIn's log for hits tagged with a
 * unique IMEI per run. stats counts the entries in the log's stats section that hold a value and
 * that IMEI, which is how start, request and background hits are counted.
 */
package com.obtavel.news.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZolStatisticsUtilTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class ZolStatisticsUtilTest {

	/** The analytics SDK's entry point, recording the events it is given. */
	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent {
		/**
		 * The list is static and shared across tests; the tab test clears it after setup so that
		 * only its own events are compared.
		 */
		static final List<String> EVENTS = new ArrayList<String>();

		@Implementation
		public static void onEvent(Context context, String id) {
			EVENTS.add(id);
		}
	}

	@Test
	public void tabTapSendsAnchorsToAnalytics() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared after building the activity so that events sent during startup are not counted.
		ShadowMobclickAgent.EVENTS.clear();
		((RadioGroup) main.findViewById(R.id.news_main_content)).getChildAt(2).performClick();
		// Tapping the tab at index 2 sends the general tab event and then one suffixed _3.
		assertEquals(Arrays.asList("android_qh", "android_qh_3"), ShadowMobclickAgent.EVENTS);
	}

	@Test
	public void startAndJsonRequestHitsFromStart_backgroundOnHomeKeyOnly() throws Exception {
		StandIn.ensureRunning();
		final String imei = MyApplication.mobileIMEI = "pf-stat-" + System.nanoTime();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Start and version must each be hit exactly once, and the picks request at least
				// once.
				return stats("\"START\"", imei) == 1 && stats("tip_version", imei) == 1
						&& stats("tip_fruit_selected", imei) > 0;
			}
		}));
		// Only homekey may count as going to the background, so after both broadcasts exactly one
		// BACKGROUND entry must exist.
		for (String reason : new String[] { "recentapps", "homekey" }) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		}
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return stats("\"BACKGROUND\"", imei) > 0;
			}
		}));
		assertEquals(1, stats("\"BACKGROUND\"", imei));
	}

	@Test
	public void requestHitKeepsTheWholeAddressInItsUrlValue() throws Exception {
		StandIn.ensureRunning();
		String imei = MyApplication.mobileIMEI = "pf-hit-" + System.nanoTime();
		String address = "http://lib.wap.news.example/ipj/tip_fruit/tip_fruit_selected/index.php?v=1.0&page=1&vs=and";
		ZolStatisticsUtil.statisticsRequest(address);
		// The captured url value ends at the first & or quote, so the address must be
		// percent-encoded for its own & to survive; decoding must give back the whole address.
		Pattern hit = Pattern.compile("pvhitzol\\.gif\\?[^\"]*&url=([^&\"]*)[^\"]*UserIMEI=" + imei + "\"");
		assertTrue(StandIn.idleUntil(() -> hit.matcher(StandIn.get("http://lib.wap.news.example/standin/log")).find()));
		Matcher m = hit.matcher(StandIn.get("http://lib.wap.news.example/standin/log"));
		assertTrue(m.find());
		assertEquals(address, URLDecoder.decode(m.group(1), "UTF-8"));
	}

	/** Entries of the stand-in's statistics log that hold the value and this test's IMEI. */
	private static int stats(String value, String imei) throws Exception {
		String log = StandIn.get("http://lib.wap.news.example/standin/log");
		// The search starts at the stats key so that matches elsewhere in the log are not counted,
		// and [^{}] keeps the value and the IMEI within one entry.
		Matcher m = Pattern.compile(value + "[^{}]*\"imei\": \"" + imei + "\"")
				.matcher(log.substring(log.indexOf("\"stats\"")));
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}
}
