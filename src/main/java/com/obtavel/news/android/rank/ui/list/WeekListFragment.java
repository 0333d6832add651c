/*
 * Week ranking list: once its view exists it fills from cached week data, a pull-down requests
 * fresh data from the week URL, and a pull-up only ends the refresh without loading anything.
 */
package com.obtavel.news.android.rank.ui.list;

import android.os.Bundle;
import android.view.View;

import com.obtavel.news.android.db.table.RankTable;
import com.obtavel.news.android.rank.api.RankApi;

public class WeekListFragment extends BaseFramgent {
	/**
	 * Tag that ListFragmentManager adds this fragment under.
	 */
	public static final String FRAGMENT_TAG = "tag_week";
	@Override
	protected void pullDownToRefresh() {
		requestListDatas(RankApi.WEEK_URL, RankTable.DataType.WEEK);
	}
	
	@Override
	protected void pullUpToRefresh() {
		pullUpRefreshComplete();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDatasFromCache(RankApi.WEEK_URL,RankTable.DataType.WEEK);
	}
}
