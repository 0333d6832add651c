/*
 * Shows channel names in a grid. setList swaps in the caller's list and refreshes the grid, and
 * getView binds each ChannelItem's name into a recycled cell.
 */
package com.obtavel.news.android.explore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtavel.news.android.R;
import com.obtavel.news.android.explore.mode.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 探索页频道格子，一格一个频道名。
 */
public class NewsChannelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelItem> mList;

	public NewsChannelAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<ChannelItem>();
	}

	/**
	 * A null list is ignored, so the grid keeps its channels.
	 */
	public void setList(List<ChannelItem> list) {
		if (list != null) {
			// The caller's list is kept, not copied, so later changes to it appear once the
			// adapter is notified again.
			mList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_channel_item, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getChannelname());
		return convertView;
	}
}
