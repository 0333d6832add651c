/*
 * Starts the app's launcher activity under Robolectric and waits until its list fills from the
 * server that StandIn starts. It then prints the visible texts and saves a PNG of the screen. The
 * @Test method only drives the run and asserts nothing. listRows is the wait condition, and
 * printTexts walks the same view tree afterwards.
 */
package com.obtavel.news.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (not a test): `mvn test -Dtest=AppStart` runs the app from its manifest under Robolectric against the
 * stand-in server, waits for the picks tab, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.ensureRunning();
		// The launcher activity is read from the manifest's launch intent, not named in code, so
		// the run follows whatever the manifest declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		final View decor = activity.getWindow().getDecorView();
		// idleUntil gives up after 20 s and returns false rather than failing, so the print and
		// screenshot still happen with whatever loaded.
		boolean loaded = StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listRows(decor) > 2;
			}
		});
		System.out.println("picks loaded from the server: " + loaded);
		printTexts(decor);
		// The qualifiers fix the window at 360x640 dp at xhdpi, which is twice the dp size, so the
		// bitmap is 720x1280 px.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The standin.root property defaults to the working directory.
		File png = new File(System.getProperty("standin.root", "."), "target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Depth-first search that returns the largest adapter count among shown ListViews. Hidden
	 * lists, such as those on other tabs, count as zero.
	 */
	private static int listRows(View view) {
		if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
			return ((ListView) view).getAdapter().getCount();
		}
		int rows = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows = Math.max(rows, listRows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rows;
	}

	private static void printTexts(View view) {
		// Skips whole subtrees that are hidden or have no part on screen, so pages scrolled out of
		// a pager are not printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
