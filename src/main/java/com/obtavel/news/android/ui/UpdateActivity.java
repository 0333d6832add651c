/*
 * Update prompt that reads a download URL from its intent, sizes its box from the screen size and,
 * on OK, opens that URL with a view intent. Either button closes the screen. Page start and end
 * events for analytics are sent around resume and pause.
 */
package com.obtavel.news.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.R;
import com.obtavel.news.android.util.ScreenUtil;

/**
 * App更新界面，目前功能为打开浏览器下载apk
 */
public class UpdateActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra holding the download URL read by preInit.
	 */
	public static final String KEY_UPDATE_URL = "update_url";

	// [start]view references
	private View mRootView;
	private TextView mBtnOk, mBtnCancel;

	// [end]view references

	// [start]variables
	private String mAppUpdateUrl;

	// [end]variables

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		preInit();// 初始化变量
		initView();
		setListener();// 设置监听
	}

	@Override
	protected void onPause() {//友盟统计
		super.onPause();
		MobclickAgent.onPageEnd("AppUpdate"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {//友盟统计
		super.onResume();
		MobclickAgent.onPageStart("AppUpdate"); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_ok:
			jumpBrowserToDownload();// 跳转到浏览器进行app下载
			break;
		case R.id.update_cancel:
			break;
		default:
			break;
		}
		// finish runs after every click, so OK and cancel both close the screen.
		finish();
	}

	private void preInit() {
		Intent intent = getIntent();
		// Without the extra, mAppUpdateUrl stays null and OK only closes the screen.
		if (intent.hasExtra(KEY_UPDATE_URL)) {
			mAppUpdateUrl = intent.getStringExtra(KEY_UPDATE_URL);
		}
	}

	private void initView() {
		mRootView = findViewById(R.id.update_layout);
		mBtnOk = (TextView) findViewById(R.id.update_ok);
		mBtnCancel = (TextView) findViewById(R.id.update_cancel);
		// 根据屏幕适配变量
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
		// Box is about 68.6% of screen width and 21.4% of its height, truncated; e.g. a 1000 by
		// 2000 screen gives 686 by 428 pixels.
		layoutParams.width = (int) (ScreenUtil.getScreenWidth() * 0.6861111f);
		layoutParams.height = (int) (ScreenUtil.getScreenHeight() * 0.2140625f);
		// Centering works through FrameLayout params, as the cast of the root layout params
		// requires.
		layoutParams.gravity = Gravity.CENTER;
		View lineHorizontal = findViewById(R.id.update_btn_layout);
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lineHorizontal
				.getLayoutParams();
		// Button row is about 7.03% of screen height; for a 2000-pixel screen, 140.625 truncates
		// to 140.
		layoutParams1.height = (int) (ScreenUtil.getScreenHeight() * 0.0703125f);
	}

	private void setListener() {
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	private void jumpBrowserToDownload() {
		// A null or empty URL opens nothing; any other string is parsed without checks and passed
		// to startActivity.
		if (!TextUtils.isEmpty(mAppUpdateUrl)) {
			Uri uri = Uri.parse(mAppUpdateUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
