/*
 * After a button click, widens an EditText by 5 pixels roughly every millisecond until its width
 * reaches screenW, which preinit sets to 500. Each step posts the next one from inside its own
 * Runnable and logs the width.
 */
package com.obtavel.news.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obtavel.news.android.R;

public class TestActivity extends Activity {

	private int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		preinit();
		final EditText text = (EditText) findViewById(R.id.tetx);
		Button btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {

			private Handler handler = new Handler();

			@Override
			public void onClick(View v) {
				start();

			}

			private void start() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// getWidth gives the laid-out width, which can lag the new layout params
						// until the next layout pass; each click also starts another chain on the
						// same handler.
						if (text.getWidth() < screenW) {
							ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
							layoutParams.width = text.getWidth() + 5;
							text.setLayoutParams(layoutParams);
							Log.e("111111qq:", "" + text.getWidth());
							start();
						}

					}
				}, 1);

			}
		});
	}

	private void preinit() {
		screenW = 500;
	}
}
