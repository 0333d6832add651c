/*
 * Base screen for the app: removes the title bar and keeps the network-change receiver registered
 * only between onStart and onStop. Subclasses get helpers to allow sliding to close and to play
 * slide-in or slide-out transitions.
 */
package com.obtavel.news.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.receiver.NetworkBroadcastReceiver;

public class BaseActivity extends FragmentActivity {

	private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉activity的默认title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature is requested before super.onCreate and before any content is set,
		// which Android requires for window features.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		registerReceiver();
	}

	/**
	 * Reuses one receiver instance across start and stop cycles; the filter matches only the
	 * connectivity-change action.
	 */
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NetworkBroadcastReceiver.CONNECTIVITY_CHANGE);
		if (mNetworkBroadcastReceiver == null) {
			mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
		}
		registerReceiver(mNetworkBroadcastReceiver, intentFilter);
	}

	public void unregisterReceiver() {
		if (mNetworkBroadcastReceiver != null) {
			unregisterReceiver(mNetworkBroadcastReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterReceiver();
	}

	/**
	 * 将该Activity设置成可滑动关闭
	 */
	protected void addSlidingFinish() {
		MyApplication.getInstance().setSlidingFinish(this);
	}

	/**
	 * 增加activity切换动画
	 */
	protected void addActInAnimation() {
		// overridePendingTransition affects the transition just started or finished, so call this
		// right after startActivity; the new screen enters from the right while the old one leaves
		// to the left.
		overridePendingTransition(R.anim.renew_in_from_right, R.anim.renew_out_to_left);
	}

	/**
	 * 增加activity切换动画
	 */
	protected void addActOutAnimaiton() {
		// Mirror of the entry animation, for use right after finish: the previous screen enters
		// from the left while this one leaves to the right.
		overridePendingTransition(R.anim.renew_in_from_left, R.anim.renew_out_to_right);
	}
}
