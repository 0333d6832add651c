/*
 * Clicks the button on TestActivity and checks that the field found by R.id.tetx widens gradually
 * rather than at once. After 100 ms of main-looper time it must be wider than at the start yet
 * under 500 px. After ten more seconds it must be exactly 500 px.
 */
package com.obtavel.news.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.obtavel.news.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void buttonWidensFieldStepByStepTo500px() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.tetx);
		int start = text.getWidth();
		activity.findViewById(R.id.btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(start > 0 && text.getWidth() > start && text.getWidth() < 500);
		// Ten seconds leave the widening ample time to reach its final width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(500, text.getWidth());
	}
}
