/*
 * Backs a list of search results. Each row shows a title, a favourite count unless the channel
 * position is 0, and a thumbnail. Rows reuse inflated views through a ViewHolder kept in the view
 * tag. addData appends to mList and setData replaces it, and both refresh the list. One static
 * image listener, shared by every row, reveals an overlay once a thumbnail has loaded.
 */
package com.obtavel.news.android.explore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obtavel.news.android.R;
import com.obtavel.news.android.explore.mode.ChannelSearchItem;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Only tested against 0 in getView to decide whether the count is shown.
	 */
	private int channelposition;
	private List<ChannelSearchItem> mList;

	public ChannelSearchAdapter(Context context,int channelPosition) {
		mContext = context;
		this.channelposition = channelPosition;
		mList = new ArrayList<ChannelSearchItem>();
	}

	/**
	 * Does not call notifyDataSetChanged, so the list keeps drawing old rows until the next
	 * addData or setData.
	 */
	public void clearData() {
		mList.clear();
	}

	public void addData(List<ChannelSearchItem> list) {
		// A null list is ignored; mList itself is set in the constructor.
		if (null != mList && null != list) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void setData(List<ChannelSearchItem> list) {
		if (null != mList && null != list) {
			// Keeps the caller's list object, so later changes the caller makes to it show up
			// here.
			mList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; an out-of-range position throws IndexOutOfBoundsException.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view already carries its holder in the tag; otherwise the row is inflated and
		// its views are looked up once and cached.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_result_item, parent, false);
			holder.resultImage = (ImageView) convertView
					.findViewById(R.id.result_item_image);
			holder.resultName = (TextView) convertView
					.findViewById(R.id.result_item_name);
			holder.favoriteCount = (TextView) convertView.findViewById(R.id.favorite_count);
			convertView.setTag(holder);
		}

		// Past the end of the list, the recycled view is returned with its previous contents.
		if (position < mList.size()) {
			// The favourites channel holds the BaseItems of the favourites table.
			BaseItem item = mList.get(position);
			holder.resultName.setText(item.getNewsTitle());
			// The text is cleared explicitly because a recycled row could still hold a count from
			// another channel.
			if (channelposition == 0) {
				holder.favoriteCount.setText("");
			}else {
				holder.favoriteCount.setText(String.valueOf(item
						.getFavouriteCount()));
			}


			// Uses the item's third image URL as the thumbnail, with a default drawable shown
			// until it loads.
			ImageLoaderUtil.loadImg(holder.resultImage, item.getImageUrl_2(),
					R.drawable.icon_tr_item_default, imageLoadingListener);

		}
		return convertView;
	}

	// 图片加载完成后显示遮罩 (SearchResultAdapter's rows too)
	static ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// view is the row's ImageView. Its parent is searched for the overlay, which becomes
			// visible only after the image arrives; rows without it are left unchanged.
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg.findViewById(R.id.seach_item_shape) != null) {
				vg.findViewById(R.id.seach_item_shape).setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Holds the row's views so getView can skip findViewById on reuse. favoriteCount(int) lets
	 * code holding a holder set the count text directly.
	 */
	public static class ViewHolder {
		ImageView resultImage;
		TextView resultName;
		TextView favoriteCount;

		public void favoriteCount(int val) {
			favoriteCount.setText(String.valueOf(val));
		}
	}

}
