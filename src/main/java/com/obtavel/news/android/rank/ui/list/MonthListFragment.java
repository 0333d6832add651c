/*
 * Month ranking list: once its view exists it fills from cached month data, a pull-down requests
 * fresh data from the month URL, and a pull-up only ends the refresh without loading anything.
 */
package com.obtavel.news.android.rank.ui.list;

import android.os.Bundle;
import android.view.View;

import com.obtavel.news.android.db.table.RankTable;
import com.obtavel.news.android.rank.api.RankApi;

public class MonthListFragment extends BaseFramgent {
	/**
	 * Tag that ListFragmentManager adds this fragment under.
	 */
	public static final String FRAGMENT_TAG = "tag_mounth";

	@Override
	protected void pullDownToRefresh() {
		requestListDatas(RankApi.MONTH_URL, RankTable.DataType.MONTH);
	}

	@Override
	protected void pullUpToRefresh() {
		pullUpRefreshComplete();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDatasFromCache(RankApi.MONTH_URL, RankTable.DataType.MONTH);
	}

}
