/*
 * A chooser screen over a translucent background that offers three share targets, two WeChat
 * options and Sina Weibo, with icons that slide up one after another. Tapping a WeChat icon hands
 * the item from the launching intent to WXEntryActivity along with the chosen target's state, then
 * closes. Tapping the Sina icon goes straight to SinaShareActivity when ShareUtil reports
 * authorization, or first starts SinaWeiBoSso for a result and continues from onActivityResult.
 * Tapping the background plays the reverse drop animation and finishes once it has run. The
 * animators depend on screenHeight, so preInit must run before showAnimation.
 */
package com.obtavel.news.android.ui.share;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.chen.example.oauth.SinaWeiBoSso;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.R;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.BaseActivity;
import com.obtavel.news.android.util.ScreenUtil;
import com.obtavel.news.android.util.ShareUtil;
import com.obtavel.news.android.wxapi.WXEntryActivity;

/**
 * 分享方式choice页面
 */
public class ShareChoiceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 跳转到ShareChoice页必须获取的参数key，通过此key来获取item
	 */
	public static final String SHARE_ITEM = "share_ittem";

	private View mRootView;
	private ImageView mShareSina, mShareWXFriends, mShareWXGroup;

	/**
	 * These hold whichever animators were built last; cacenlAnim replaces the slide-in set with
	 * drop animators, and its delayed runnables read the fields when they fire.
	 */
	private ObjectAnimator sina, wxFriends, wxGroup;

	private int screenHeight;

	private BaseItem mShareItem;

	/**
	 * Built on the main thread with the activity, so the posted runnables update views on the UI
	 * thread.
	 */
	Handler mhandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_choice);

		preInit();
		initView();
		setListener();

		showAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareChoice");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShareChoice");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11000 is the request code shareSina uses for the SSO login, so only that result can lead
		// on to the Sina share screen.
		if (requestCode == 11000) {
			if (ShareUtil.isOauth2Access()) {
				startSinaWeiBoAcitivity();
			}
		}
		// The chooser closes whatever the result code, so a failed or cancelled login simply ends
		// the flow.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wx_friends:
			shareWX(WXEntryActivity.WXShare.FRIENDS);
			break;
		case R.id.share_sina:
			shareSina();
			break;
		case R.id.share_wx_group:
			shareWX(WXEntryActivity.WXShare.GROUP);
			break;
		// The root background shares this listener, so a tap outside the three icons arrives here
		// and starts the exit animation.
		case R.id.share_choice:
			cacenlAnim();
		default:
			break;
		}
	}

	private void preInit() {
		screenHeight = ScreenUtil.getScreenHeight();

		// The extra may be absent, leaving the item null; both share paths then do nothing and the
		// chooser stays open.
		mShareItem = (BaseItem) getIntent().getSerializableExtra(SHARE_ITEM);
	}

	private void initView() {
		mRootView = findViewById(R.id.share_choice);
		mShareWXFriends = (ImageView) findViewById(R.id.share_wx_friends);
		mShareSina = (ImageView) findViewById(R.id.share_sina);
		mShareWXGroup = (ImageView) findViewById(R.id.share_wx_group);

		// An alpha of 178 out of 255 leaves the background about 70 percent opaque.
		mRootView.getBackground().setAlpha(178);
	}

	/**
	 * 设置三个动画效果
	 */
	private void showAnimation() {
		wxFriends = setAnimationTranslateIn(mShareWXFriends);
		sina = setAnimationTranslateIn(mShareSina);
		wxGroup = setAnimationTranslateIn(mShareWXGroup);

		// Each icon becomes visible as its animator starts, so it first appears at the offset
		// below its place.
		mShareWXFriends.setVisibility(View.VISIBLE);
		wxFriends.start();
		// Start offsets of 0, 100 and 160 ms stagger the three 500 ms rises; the last one lands at
		// 660 ms.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mShareSina.setVisibility(View.VISIBLE);
				sina.start();
			}
		}, 100);

		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mShareWXGroup.setVisibility(View.VISIBLE);
				wxGroup.start();
			}
		}, 160);
	}

	/**
	 * 点击分享选项背景退出的动画
	 */
	public void cacenlAnim() {
		wxFriends = setAnimationTranslateOut(mShareWXFriends);
		sina = setAnimationTranslateOut(mShareSina);
		wxGroup = setAnimationTranslateOut(mShareWXGroup);

		wxFriends.start();

		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sina.start();
			}
		}, 100);

		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wxGroup.start();
			}
		}, 160);

		// 500 + 330 = 830 ms, which is later than the last drop ends (160 + 500 = 660 ms), so all
		// three icons have fallen before the activity closes.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500 + 330);
	}

	/**
	 * 动画下落时候的动画
	 * 
	 * @param target 执行动画的控件
	 * @return 下落动画
	 */
	public ObjectAnimator setAnimationTranslateOut(ImageView target) {
		// With integer division, a 1920 px screen gives a drop from 0 to 1920 / 2 + 100 = 1060 px
		// below the layout position; accelerating makes the icon speed up as it falls.
		ObjectAnimator mAnimatorTranslateOut = ObjectAnimator.ofFloat(target,
				"translationY", 0, screenHeight / 2 + 100);
		mAnimatorTranslateOut.setDuration(500);
		mAnimatorTranslateOut.setInterpolator(new AccelerateInterpolator());
		return mAnimatorTranslateOut;

	}

	/**
	 * 显示时从下方移入的动画效果
	 * 
	 * @param target 执行动画的控件
	 * @return 移入动画
	 */
	public ObjectAnimator setAnimationTranslateIn(ImageView target) {
		// The icon starts half a screen below its layout spot (960 px on a 1920 px screen) and
		// slows as it reaches offset 0.
		ObjectAnimator mAnimatorTranslateIn = ObjectAnimator.ofFloat(target,
				"translationY", screenHeight / 2, 0);
		mAnimatorTranslateIn.setDuration(500);
		mAnimatorTranslateIn.setInterpolator(new DecelerateInterpolator());
		return mAnimatorTranslateIn;

	}

	/**
	 * 添加点击监听
	 */
	private void setListener() {
		mRootView.setOnClickListener(this);
		mShareSina.setOnClickListener(this);
		mShareWXFriends.setOnClickListener(this);
		mShareWXGroup.setOnClickListener(this);
	}

	private void shareSina() {
		if (ShareUtil.isOauth2Access()) {
			startSinaWeiBoAcitivity();
		} else {
			Intent intent = new Intent(this, SinaWeiBoSso.class);
			startActivityForResult(intent, 11000);
		}
	}

	private void startSinaWeiBoAcitivity() {
		// Without an item nothing is started and the chooser is not closed.
		if (mShareItem != null) {
			Intent intent = new Intent(this, SinaShareActivity.class);
			intent.putExtra(SinaShareActivity.SHARE_ITEM, mShareItem);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * wx分享
	 * 
	 * @param wxShare 分享到好友或朋友圈
	 */
	private void shareWX(WXEntryActivity.WXShare wxShare) {
		if (mShareItem != null) {
			Intent intent = new Intent(this, WXEntryActivity.class);
			intent.putExtra(WXEntryActivity.SHARE_ITEM, mShareItem);
			// The chosen target's state is passed under the shared key from Constant.
			intent.putExtra(Constant.SEND_IS_TIMELINE, wxShare.getState());
			startActivity(intent);
			finish();
		}
	}
}
