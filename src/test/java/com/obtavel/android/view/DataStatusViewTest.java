/*
 * Checks every DataStatusView.Status. LOADING shows only the progress layout. Every other status
 * shows the error layout, with the text and background drawable named after that status.
 */
package com.obtavel.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.obtavel.news.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataStatusViewTest {

	@Test
	public void eachEmptyOrErrorStatusShowsItsTextAndPicture_loadingShowsProgress() {
		Context context = RuntimeEnvironment.getApplication();
		DataStatusView view = new DataStatusView(context);
		View progress = view.findViewById(R.id.progress_layout);
		View error = view.findViewById(R.id.error_layout);
		Resources res = context.getResources();
		for (DataStatusView.Status s : DataStatusView.Status.values()) {
			view.setStatus(s);
			boolean loading = s == DataStatusView.Status.LOADING;
			assertEquals(loading ? View.VISIBLE : View.GONE, progress.getVisibility());
			assertEquals(loading ? View.GONE : View.VISIBLE, error.getVisibility());
			if (!loading) {
				// A status named X maps to the resources no_data_x; Locale.ROOT keeps the
				// lowercasing independent of the device language.
				String name = "no_data_" + s.name().toLowerCase(Locale.ROOT);
				// getIdentifier returns 0 for a missing resource, so a status without its string
				// fails here.
				assertEquals(res.getString(res.getIdentifier(name, "string", context.getPackageName())),
						((TextView) view.findViewById(R.id.error_show_text)).getText().toString());
				// The drawable is compared by the resource id Robolectric recorded when the
				// background was created.
				assertEquals(res.getIdentifier(name, "drawable", context.getPackageName()),
						shadowOf(view.findViewById(R.id.error_show_img).getBackground()).getCreatedFromResId());
			}
		}
	}
}
