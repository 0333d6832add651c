/*
 * Shows up to two tag labels in a row inflated from ui_tag. setTagDatas hides both labels, then
 * shows the first one or two non-empty tags; any further tags are ignored.
 */
package com.obtavel.news.android.choice.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.news.android.R;

public class TagView extends LinearLayout {

	private TextView mTag1;
	private TextView mTag2;

	public TagView(Context context) {
		super(context);
		initView(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is inflated without a parent and then added, so its root becomes this view's
		// only child.
		View v = View.inflate(context, R.layout.ui_tag, null);
		mTag1 = (TextView) v.findViewById(R.id.tag1);
		mTag2 = (TextView) v.findViewById(R.id.tag2);
		addView(v);
	}

	public void setTagDatas(String[] listTags) {
		// Resetting first means a reused view keeps no labels from its previous data.
		reset();
		if (listTags != null) {
			int tagSize = listTags.length;
			if (tagSize == 1) {
				// isEmpty treats null as empty, so null entries from the parser stay hidden; for
				// example, {"a", ""} shows only the first label.
				if (!TextUtils.isEmpty(listTags[0])) {
					mTag1.setText(listTags[0]);
					mTag1.setVisibility(View.VISIBLE);
				}
			} else if (tagSize >= 2) {
				if (!TextUtils.isEmpty(listTags[0])) {
					mTag1.setText(listTags[0]);
					mTag1.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(listTags[1])) {
					mTag2.setText(listTags[1]);
					mTag2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void reset() {
		mTag1.setText("");
		mTag2.setText("");
		mTag1.setVisibility(View.GONE);
		mTag2.setVisibility(View.GONE);
	}
}
