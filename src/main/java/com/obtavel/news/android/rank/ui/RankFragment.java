/*
 * Hosts the rank screen. onCreateView wires the title and the switch button, and onViewCreated
 * hands the list container to the shared ListFragmentManager. Each click flips mShowing between
 * WEEK and MONTH, updates both labels, logs an anchor point and asks the manager to show that
 * list. Page start and end are reported to Umeng analytics in onResume and onPause.
 */
package com.obtavel.news.android.rank.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.R;
import com.obtavel.news.android.rank.ui.list.ListFragmentManager;
import com.obtavel.news.android.rank.ui.list.ListFragmentManager.ShowEnum;
import com.obtavel.news.android.util.AnchorPointUtil;

import java.lang.reflect.Field;

/**
 * 排行：周、月两个列表，标题栏的按钮在两者间切换（周排行先显示）
 */
public class RankFragment extends Fragment implements View.OnClickListener {

	private TextView mTitle;
	private TextView mSwitch;
	/**
	 * Starts at WEEK, matching the first list shown; onClick reads it to pick which way to switch.
	 */
	private ShowEnum mShowing = ShowEnum.WEEK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rank, container,
				false);
		mTitle = (TextView) rootView.findViewById(R.id.rank_title);
		mSwitch = (TextView) rootView.findViewById(R.id.rank_switch);
		mSwitch.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so rank_list_container exists when the manager attaches its
		// list.
		ListFragmentManager.getInstance().init(this, R.id.rank_list_container);
	}

	@Override
	public void onClick(View v) {
		if (mShowing == ShowEnum.WEEK) {
			AnchorPointUtil.addAnchorPoint(AnchorPointUtil.RANK_SWITCH_WEEK_TO_MONTH);
			mShowing = ShowEnum.MONTH;
			mTitle.setText(R.string.rank_title_month);
			// The switch button always names the other period, so it reads week while the month
			// list shows.
			mSwitch.setText(R.string.rank_title_week);
		} else {
			AnchorPointUtil.addAnchorPoint(AnchorPointUtil.RANK_SWITCH_MONTH_TO_WEEK);
			mShowing = ShowEnum.WEEK;
			mTitle.setText(R.string.rank_title_week);
			mSwitch.setText(R.string.rank_title_month);
		}
		ListFragmentManager.getInstance().show(this, mShowing);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainRank");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainRank");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Clears the support Fragment's private mChildFragmentManager field by reflection
			// after detach. If the field does not exist, the NoSuchFieldException is rethrown as a
			// RuntimeException and crashes the detach.
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
