/*
 * Feeds the search results list. clearList, setList and addData change the adapter's own row list
 * and notify the view. getView binds each SearchItem's title, favourite count and image into a row
 * that keeps its views in a ViewHolder. Images load through ImageLoaderUtil with
 * ChannelSearchAdapter's shared listener.
 */
package com.obtavel.news.android.explore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavel.news.android.R;
import com.obtavel.news.android.explore.mode.SearchItem;
import com.obtavel.news.android.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表。Keeps its own copy of the rows, so the caller's list may change freely.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchItem> mList;

	public SearchResultAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<SearchItem>();
	}

	public void clearList() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addData(List<SearchItem> list) {
		if (list != null) {
			// Appends for paging, so rows already shown keep their positions.
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void setList(List<SearchItem> list) {
		if (list != null) {
			// Copying here is what lets addData append later without touching the caller's list.
			mList = new ArrayList<SearchItem>(list);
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
		// The id is just the position, so ids are not stable across clearList or setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row carries its holder in the tag, so the findViewById lookups run only
			// once per inflated row.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_result_item, parent, false);
			holder.resultImage = (ImageView) convertView
					.findViewById(R.id.result_item_image);
			holder.resultName = (TextView) convertView
					.findViewById(R.id.result_item_name);
			holder.favoriteCount = (TextView) convertView
					.findViewById(R.id.favorite_count);
			holder.shape = convertView.findViewById(R.id.seach_item_shape);
			convertView.setTag(holder);
		}
		SearchItem item = mList.get(position);
		holder.resultName.setText(item.getNewsTitle());
		holder.favoriteCount(item.getFavouriteCount());
		// 遮罩在图片加载完成后才显示，复用的行先隐藏
		holder.shape.setVisibility(View.GONE);
		ImageLoaderUtil.loadImg(holder.resultImage, item.getImageUrl_2(),
				R.drawable.icon_tr_item_default, ChannelSearchAdapter.imageLoadingListener);
		return convertView;
	}

	/** ChannelSearchAdapter's row, with the overlay that shows once the image has loaded. */
	public static class ViewHolder extends ChannelSearchAdapter.ViewHolder {
		View shape;
	}
}
