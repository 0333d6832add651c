/*
 * Checks how the app reacts to connectivity broadcasts. The top helper fakes which activity heads
 * the running task list, sends CONNECTIVITY_ACTION and drains the main looper so the receiver has
 * run before any assertion. The test first reports Wi-Fi as connected with MainActivity on top,
 * then removes the active network. While another app's component heads the task list, no toast may
 * appear. Once MainActivity is back on top, the latest toast must carry the not-connected text.
 */
package com.obtavel.news.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavel.news.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {

	@Test
	public void onTopWifiToNoneShowsOffToast_firstBroadcastAndOtherAppOnTopShowNone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The toasts shown so far are counted so that the later equality ignores any toast raised
		// while the activity was built.
		int toasts = ShadowToast.shownToastCount();
		// This first broadcast comes while Wi-Fi is up, and the count check below proves it raises
		// no toast.
		top(main, main.getComponentName());
		shadowOf(cm).setActiveNetworkInfo(null);
		// The network is gone, but a foreign component is on top, so this broadcast must leave the
		// toast count unchanged.
		top(main, new ComponentName("com.other.app", "com.other.app.Main"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		top(main, main.getComponentName());
		// The toast uses a custom view whose first child is the TextView holding the message.
		TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("网络未连接", text.getText().toString());
	}

	private static void top(MainActivity main, ComponentName topActivity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = topActivity;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Robolectric queues the broadcast on the main looper, so idling it is what makes the
		// receiver run before top returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
