/*
 * Drives MainActivity through Robolectric and covers four things: the tab bar, the picks list
 * filled through StandIn, the repeated Back press needed to finish, and the toast shown with no
 * network. The exit case installs a SecurityManager so that a System.exit call surfaces as
 * ExitTrapped. It then reads StandIn's log for an EXIT entry tagged with a per-run IMEI.
 */
package com.obtavel.news.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.view.refresh.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThreeTabsAndPicksFromServer_backTwiceWithin3sFinishes() throws Exception {
		StandIn.ensureRunning();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_main_content);
		assertEquals(3, tabs.getChildCount());
		assertEquals("排行", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		// idleUntil must report true, so the picks list has to reach more than two adapter entries
		// before the Back presses start.
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RefreshListView picks = (RefreshListView) activity.findViewById(R.id.pull_to_refresh_listView);
				ListView list = picks.getRefreshableView();
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		}));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only warns with a toast and does not finish.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// At 3.1 s the three-second window has passed, so the next press counts as a first press
		// again and must not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		// This press falls within the window of the previous one, so it finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("网络未连接", text.getText().toString());
	}

	@Test
	public void leavingSendsExitThenEndsProcess() throws Exception {
		StandIn.ensureRunning();
		// A unique IMEI per run tells this test's EXIT entry apart from other entries in the same
		// log.
		String imei = MyApplication.mobileIMEI = "pf-exit-" + System.nanoTime();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Leave after the picks and their topics have loaded, as a reader does.
		final MainActivity activity = controller.get();
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = ((RefreshListView) activity.findViewById(R.id.pull_to_refresh_listView)).getRefreshableView();
				// The header view count is also awaited, so the topics header is in place before
				// the activity is torn down.
				return list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getHeaderViewsCount() > 0;
			}
		}));
		boolean exited = false;
		// checkPermission is left empty so that installing this manager and every other check
		// pass; only exit is turned into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops the exit from ending the test JVM and unwinds to the catch
				// below instead.
				throw new ExitTrapped();
			}
		});
		try {
			controller.pause().stop().destroy();
			// The always-false condition keeps idleUntil running queued work, so an exit posted
			// after destroy still happens inside this try block.
			StandIn.idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return false;
				}
			});
		} catch (ExitTrapped e) {
			exited = true;
		} finally {
			// The manager is removed in finally, so later code never has its exits turned into
			// exceptions, even when this block fails.
			System.setSecurityManager(null);
		}
		// Both the trapped exit and a Process kill of this pid are required.
		assertTrue(exited && ShadowProcess.wasKilled(android.os.Process.myPid()));
		String log = StandIn.get("http://lib.wap.news.example/standin/log");
		// The pattern needs "EXIT" and the quoted IMEI within one JSON object, because [^{}]
		// cannot cross a brace.
		assertTrue(Pattern.compile("\"EXIT\"[^{}]*\"" + imei + "\"").matcher(log).find());
	}

	/**
	 * Subclassing SecurityException lets the catch take only the exit thrown by the manager and
	 * let other security failures propagate.
	 */
	private static class ExitTrapped extends SecurityException {
	}
}
