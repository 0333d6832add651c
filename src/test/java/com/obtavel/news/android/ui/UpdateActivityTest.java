/*
 * Checks that MainActivity starts UpdateActivity once the version check through StandIn reports a
 * newer build, and that UpdateActivity's two buttons behave. OK opens the download address with
 * ACTION_VIEW and finishes. Cancel finishes without starting anything.
 */
package com.obtavel.news.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Test
	public void newerVersionOpensUpdate_okViewsDownloadAddress_cancelOnlyCloses() throws Exception {
		StandIn.ensureRunning();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A one-element array lets the anonymous Callable keep the intent it found, since a
		// captured local must be final.
		final Intent[] started = new Intent[1];
		assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is stored on the same call
				// that returns it.
				return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
			}
		}));
		assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started[0]).setup().get();
		update.findViewById(R.id.update_ok).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://lib.wap.portal.example/download/news-1.1.0.apk", view.getDataString());
		assertTrue(update.isFinishing());
		// A fresh activity from the same intent is built because the first one has already
		// finished.
		update = Robolectric.buildActivity(UpdateActivity.class, started[0]).setup().get();
		update.findViewById(R.id.update_cancel).performClick();
		assertNull(shadowOf(update).getNextStartedActivity());
		assertTrue(update.isFinishing());
	}
}
