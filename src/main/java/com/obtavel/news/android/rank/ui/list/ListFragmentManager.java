/*
 * Keeps one app-wide pair of list fragments, month and week, inside a RankFragment's child
 * fragment manager, and switches which one is visible. init must run first: it creates both
 * fragments, adds both to the same container and, 50 ms later, hides the month one, so the week
 * list starts visible. show then reveals the requested fragment and hides the other, rebuilding a
 * fragment object if clear dropped it. Each add, show and hide is its own transaction, committed
 * with state loss allowed.
 */
package com.obtavel.news.android.rank.ui.list;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obtavel.news.android.rank.ui.RankFragment;

public class ListFragmentManager {

	/**
	 * Pairs each list kind with the tag it is added under and the class name passed to
	 * Fragment.instantiate.
	 */
	public static enum ShowEnum {
		MONTH(MonthListFragment.FRAGMENT_TAG, MonthListFragment.class.getName()), WEEK(WeekListFragment.FRAGMENT_TAG, WeekListFragment.class.getName());
		private String tag;
		private String fragmentCalss;

		private ShowEnum(String tag, String fragmentCalss) {
			this.tag = tag;
			this.fragmentCalss = fragmentCalss;
		}

		public String getTag() {
			return tag;
		}
		
		public String getFragmentCalss() {
			return fragmentCalss;
		}

	}

	/**
	 * Single shared instance, so the fragment fields below outlive any one RankFragment until
	 * clear is called.
	 */
	private static final ListFragmentManager instance = new ListFragmentManager();
	/**
	 * Container view id set by init and read by add; it is zero until init runs.
	 */
	private int mLayoutId;
	private BaseFramgent mMonthFragment;
	private BaseFramgent mWeekFragment;

	private ListFragmentManager() {

	}

	public static ListFragmentManager getInstance() {
		return instance;
	}

	public void init(final RankFragment rankFragment, int layoutId) {
		this.mLayoutId = layoutId;

		// Fragment.instantiate builds each fragment from its class name through the no-argument
		// constructor.
		mMonthFragment = (BaseFramgent) Fragment.instantiate(rankFragment.getActivity(), ShowEnum.MONTH.getFragmentCalss());
		mWeekFragment = (BaseFramgent) Fragment.instantiate(rankFragment.getActivity(), ShowEnum.WEEK.getFragmentCalss());
		add(rankFragment, mMonthFragment, ShowEnum.MONTH.getTag());
		add(rankFragment, mWeekFragment, ShowEnum.WEEK.getTag());
		
       // The Handler is bound to the calling thread's looper; the hide runs 50 ms later, after the
       // two add transactions that were queued before it.
       Handler handler =new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hide(rankFragment,mMonthFragment);
			}

		}, 50);

	}

	/**
	 * Does nothing for a null rankFragment. If clear dropped the chosen fragment, a new one is
	 * instantiated and stored but never added here, so only the other fragment gets hidden in that
	 * case.
	 */
	public void show(RankFragment rankFragment, ShowEnum showEnum) {

		if (rankFragment != null) {
			BaseFramgent showFragment = null, hideFragment = null;
			if (showEnum == ShowEnum.MONTH) {
				showFragment = mMonthFragment;
				hideFragment = mWeekFragment;
			} else if (showEnum == ShowEnum.WEEK) {
				showFragment = mWeekFragment;
				hideFragment = mMonthFragment;
			}
			if (showFragment == null) {
				showFragment = (BaseFramgent) Fragment.instantiate(rankFragment.getActivity(), showEnum.getFragmentCalss());
				if (showEnum == ShowEnum.MONTH) {
					mMonthFragment = showFragment;
				} else if (showEnum == ShowEnum.WEEK) {
					mWeekFragment = showFragment;
				}
			}
			if (showFragment.isAdded()) {
				// Skips the show transaction when the fragment is already resumed and visible.
				if (showFragment.isResumed() && !showFragment.isHidden()) {

				} else {
					show(rankFragment, showFragment);
				}
				// Only a resumed fragment is hidden, so a fragment that has not resumed yet keeps
				// its current visibility.
				if (hideFragment != null && hideFragment.isResumed()) {
					hide(rankFragment, hideFragment);
				}

			} else {
			      if (hideFragment != null && hideFragment.isResumed()) {
					hide(rankFragment, hideFragment);
				}
			}
		}
	}

	private void add(RankFragment rankFragment, BaseFramgent targetFragment, String tag) {
		FragmentManager fm = rankFragment.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(mLayoutId, targetFragment, tag);
		ft.commitAllowingStateLoss();
	}

	private void show(RankFragment rankFragment, BaseFramgent targetFragment) {
		FragmentManager fm = rankFragment.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.show(targetFragment);
		ft.commitAllowingStateLoss();
	}

	private void hide(RankFragment rankFragment, BaseFramgent targetFragment) {
		FragmentManager fm = rankFragment.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(targetFragment);
		ft.commitAllowingStateLoss();
	}

	public BaseFramgent getMonthFragment() {
		return mMonthFragment;
	}

	public BaseFramgent getWeekFragment() {
		return mWeekFragment;
	}

	/**
	 * Drops both references so the next show builds new fragment objects; fragments already added
	 * stay in their child fragment manager.
	 */
	public void clear() {
		mWeekFragment = null;
		mMonthFragment = null;
		System.gc();
	}

}
