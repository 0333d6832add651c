/*
 * Main screen with three pages, choice, rank and explore, in a ViewPager tied to a bottom
 * RadioGroup of tab buttons. Selecting a page checks the button whose tag is that index, and
 * checking a button moves the pager to it. The activity also asks for a second Back press within 3
 * seconds before closing, animates the bottom bar in and out, and on destroy clears the shared
 * list fragments and calls the application's exit. Analytics events are sent on pause, resume and
 * each page switch.
 */
package com.obtavel.news.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.ui.ChoiceFragment;
import com.obtavel.news.android.explore.ui.ExploreFragment;
import com.obtavel.news.android.rank.ui.RankFragment;
import com.obtavel.news.android.rank.ui.list.ListFragmentManager;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.Toastutil;
import com.obtavel.news.android.util.net.NetConnect;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	private ViewPager newsViewPage;
	private RadioGroup newsMainContent;
	private String[] newsMainIndex;
	private ImageView newsMainLine;
	private ProgressBar newsProgressBar;
	/**
	 * Keeps two pages on each side of the current one, so with three pages every fragment stays
	 * alive.
	 */
	private static final int DEFAULT_OFFSCREEN_PAGES = 2;
	/**
	 * Page fragments by position, filled by the adapter both for new fragments and for ones the
	 * fragment manager restored.
	 */
	public HashMap<Integer, Fragment> mFragments;
	private static final int NEWS_CHOICENESS = 0;
	private static final int NEWS_RANK = 1;
	private static final int NEWS_EXPLORE = 2;
	/**
	 * Current page index; onResume rechecks its button because onStart rebuilds every button
	 * unchecked.
	 */
	public int selectPagerId;
	private int screenWidth;
	/**
	 * Guards showBottom and hideBottom so no new bar animation starts while one is running.
	 */
	private boolean isRunningAniamtion = false;
	private Handler handler = new Handler();
	/**
	 * True for 3000 ms after the first Back press; resetExitRunnable clears it.
	 */
	private boolean isExit = false;
	private Toast toast;
	private Runnable resetExitRunnable = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initData();
		showNoNetContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed: the first press shows a toast and arms isExit, a second within
		// 3 seconds cancels the toast and the pending reset, then finishes. Other keys return
		// false for default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				handler.postDelayed(resetExitRunnable, 3000);
			} else {
				toast.cancel();
				handler.removeCallbacks(resetExitRunnable);
				finish();
			}
		} else {
			result = false;
		}
		return result;
	}

	private void initData() {
		// Page titles; the array length sets both the page count and the number of bottom buttons,
		// and indexes 0 to 2 match the page constants.
		newsMainIndex = getApplication().getResources().getStringArray(R.array.new_choiceness_main_index);
		mFragments = new HashMap<Integer, Fragment>();
		FragmentPagerAdapter fragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager());
		newsViewPage.setAdapter(fragmentPagerAdapter);
	}

	public void initView() {
		newsViewPage = (ViewPager) findViewById(R.id.news_view_page);
		newsMainContent = (RadioGroup) findViewById(R.id.news_main_content);
		newsProgressBar = (ProgressBar) findViewById(R.id.news_main_progressbar);
		newsMainLine = (ImageView) findViewById(R.id.dividing_line);
		newsViewPage.setOnPageChangeListener(this);
		newsViewPage.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, later split into three equal button widths.
		screenWidth = dm.widthPixels;
	}

	/**
	 * 提示没有网络
	 */
	private void showNoNetContent() {
		// Shows the no-network toast once at creation when there is no connection.
		if (!NetConnect.hasNet()) {
			Toastutil.showInfo(this, NetConnect.NET_MODE_NO);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 填充底部按钮
		newsMainContent.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < newsMainIndex.length; i++) {
			String name = newsMainIndex[i];
			RadioButton rb = null;
			// Indexes 0 and 1 get their own layouts; every other index uses the explore layout.
			if (i == NEWS_CHOICENESS) {
				rb = (RadioButton) inflater.inflate(R.layout.news_main_choice_item, newsMainContent, false);
			} else if (i == NEWS_RANK) {
				rb = (RadioButton) inflater.inflate(R.layout.news_main_rang_item, newsMainContent, false);
			} else {
				rb = (RadioButton) inflater.inflate(R.layout.news_main_explore_item, newsMainContent, false);
			}
			rb.setText(name);
			rb.setTag(i);
			rb.setOnCheckedChangeListener(this);
			// Each button is a third of the screen wide; e.g. 1080 pixels gives 360 per button,
			// and 1000 gives 333 after integer division.
			rb.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT));
			rb.setSingleLine();
			newsMainContent.addView(rb);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checking the button fires onCheckedChanged, which moves the pager back to selectPagerId.
		RadioButton rb = (RadioButton) newsMainContent.findViewWithTag(selectPagerId);
		if (rb != null) {
			rb.setChecked(true);
		}
		newsProgressBar.setVisibility(View.GONE);
	}

	class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

		public NewsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Also records fragments the fragment manager restored, for which getItem is not called.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case NEWS_CHOICENESS:
				fragment = new ChoiceFragment();
				break;
			case NEWS_RANK:
				fragment = new RankFragment();
				break;
			case NEWS_EXPLORE:
				fragment = new ExploreFragment();
				break;
			// Positions above 2 give null and are not stored in mFragments.
			default:
				break;
			}
			if (fragment != null) {
				mFragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return newsMainIndex.length;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Boxed position matches the Integer tag set in onStart; checking it fires
		// onCheckedChanged, which asks the pager for the page already shown.
		RadioButton rb = (RadioButton) newsMainContent.findViewWithTag(position);
		rb.setChecked(true);
		selectPagerId = position;
		showBottom();
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden only when the rank page is selected.
		if (position == NEWS_RANK) {
			View view = getWindow().peekDecorView();
			if (view != null) {
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		// One analytics anchor for any switch, then one per page.
		AnchorPointUtil.addAnchorPoint("android_qh");
		switch (position) {
		case NEWS_CHOICENESS:
			AnchorPointUtil.addAnchorPoint("android_qh_1");
			break;

		case NEWS_RANK:
			AnchorPointUtil.addAnchorPoint("android_qh_2");
			break;

		case NEWS_EXPLORE:
			AnchorPointUtil.addAnchorPoint("android_qh_3");
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Only the checked event moves the pager, without smooth scrolling; the unchecked event of
		// the previous button is ignored.
		if (isChecked) {
			newsViewPage.setCurrentItem((Integer) button.getTag(), false);
		}
	}

	public void showBottom() {
		// Runs only when the bar is not visible and no animation is running; the bar turns visible
		// as the animation starts and the divider line only once it ends.
		if (!isRunningAniamtion && newsMainContent.getVisibility() != View.VISIBLE) {
			Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_show);
			showAnimation.setDuration(200);
			isRunningAniamtion = true;
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					newsMainContent.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isRunningAniamtion = false;
					newsMainLine.setVisibility(View.VISIBLE);
				}
			});
			newsMainContent.clearAnimation();
			newsMainContent.startAnimation(showAnimation);
		}
	}

	public void hideBottom() {
		// Mirror of showBottom: the divider hides as the animation starts and the bar is set GONE
		// only when it ends, which also frees isRunningAniamtion.
		if (!isRunningAniamtion && newsMainContent.getVisibility() == View.VISIBLE) {
			Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_hide);
			hideAnimation.setDuration(200);
			isRunningAniamtion = true;
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					newsMainLine.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					newsMainContent.setVisibility(View.GONE);
					isRunningAniamtion = false;
				}
			});
			newsMainContent.clearAnimation();
			newsMainContent.startAnimation(hideAnimation);
		}
	}

	/**
	 * Clears the shared list fragment references before the application-level exit.
	 */
	private void exit() {
		ListFragmentManager.getInstance().clear();
		MyApplication.getInstance().exit();
	}
}
