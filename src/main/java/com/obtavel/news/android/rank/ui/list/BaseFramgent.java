/*
 * Shows a ranked news list in a pull-to-refresh ListView and keeps it in step with a local table
 * and other screens. Subclasses answer pull gestures and start a load with getDatasFromCache.
 * CacheTask reads cached rows off the main thread and shows them; when online, ListNetTask then
 * fetches the URL, and its listener replaces that data type's cached rows, redraws and ends the
 * refresh animation. Favourite changes made in the detail page flow back to this list, the cache,
 * the choice screen and the sibling week or month fragment.
 */
package com.obtavel.news.android.rank.ui.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obtavel.android.view.pullrefresh.PullToRefreshBase;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.ui.ChoiceFragment;
import com.obtavel.news.android.db.table.RankTable;
import com.obtavel.news.android.rank.api.IRankJsonListener;
import com.obtavel.news.android.rank.mode.RankItem;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.DensityUtil;
import com.obtavel.news.android.util.ImageLoaderUtil;
import com.obtavel.news.android.util.ScreenUtil;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;
import com.obtavel.news.android.view.refresh.RefreshHeader;
import com.obtavel.news.android.view.refresh.RefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行--周、月父类
 */
public abstract class BaseFramgent extends Fragment {

	private RefreshListView mRefreshListView;
	protected ListView mListView;
	protected ListAdapter mAdapter;
	/**
	 * The only list the adapter reads. It is recreated empty on every onCreateView, and its
	 * contents are replaced only by loadData.
	 */
	private List<RankItem> mListDatas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: preInit must create mListDatas before initView can attach a kept
		// adapter that reads it, and setListener needs the view that initView looks up.
		View rootView = inflater.inflate(R.layout.fragment_rank_list,
				container, false);
		preInit();
		initView(rootView);
		setListener();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detaching, clears Fragment's private mChildFragmentManager field through
			// reflection. If the support library lacks that field or refuses access, detach ends
			// in a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void preInit() {
		mListDatas = new ArrayList<RankItem>();
	}

	private void initView(View rootView) {
		mRefreshListView = (RefreshListView) rootView
				.findViewById(R.id.pull_to_refresh_listView);
		mListView = mRefreshListView.getRefreshableView();
		// Scroll-to-load is off while pull-up is on, so loading more needs an explicit pull, which
		// is forwarded to pullUpToRefresh.
		mRefreshListView.setScrollLoadEnabled(false);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(true);
		// Scrolls by minus the header's shown height before the refresh starts, falling back to
		// 60dp converted to pixels while RefreshHeader.LAYOUT_SHOW_HEIGHT is still 0.
		mRefreshListView
				.scrollBy(
						0,
						-((RefreshHeader.LAYOUT_SHOW_HEIGHT == 0) ? DensityUtil
								.dip2px(60.0f)
								: RefreshHeader.LAYOUT_SHOW_HEIGHT));
		mRefreshListView.setStartRefreshing();
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setFadingEdgeLength(0);
		// A recreated view gets the kept adapter, which reads the new mListDatas.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
	}

	private void setListener() {
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullDownToRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullUpToRefresh();
					}
				});
	}

	protected abstract void pullDownToRefresh();

	protected abstract void pullUpToRefresh();

	/**
	 * A null or empty list leaves the shown rows untouched, so an empty cache or empty response
	 * keeps whatever is on screen. Otherwise the contents are replaced in place, and the adapter
	 * is either created on first use or told to redraw.
	 */
	private void loadData(List<RankItem> lists) {
		if (lists != null && !lists.isEmpty()) {
			mListDatas.clear();
			mListDatas.addAll(lists);
			if (mAdapter == null) {
				mAdapter = new ListAdapter();
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 下拉刷新完成
	 */
	protected void pullDownRefreshComplete() {
		// The view is null until onCreateView has run, so a completion arriving before then is
		// ignored.
		if (mRefreshListView != null) {
			mRefreshListView.onPullDownRefreshComplete();
		}
	}

	/**
	 * 上拉加载完成
	 */
	protected void pullUpRefreshComplete() {
		if (mRefreshListView != null) {
			mRefreshListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * 从缓冲加载数据
	 * 
	 * @param url
	 * @param dataType
	 */
	protected void getDatasFromCache(String url, RankTable.DataType dataType) {
		// Entry point of a load. Once the cache has been shown, the cache task chains into
		// requestListDatas with the same url and dataType.
		new CacheTask(dataType).execute(url);
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 * @param dataType
	 */
	protected void requestListDatas(String url, RankTable.DataType dataType) {
		new ListNetTask(dataType).execute(url);
	}

	/**
	 * 从缓存中获取数据
	 * 
	 */
	private class CacheTask extends AsyncTask<String, Void, List<RankItem>> {

		private String url;
		private RankTable.DataType dataType;

		public CacheTask(RankTable.DataType dataType) {
			this.dataType = dataType;
		}

		@Override
		protected List<RankItem> doInBackground(String... params) {
			// Kept for onPostExecute, which runs on the main thread and hands the URL on to the
			// network request.
			url = params[0];
			// 获取数据
			return RankTable.getInstance()
					.queryDatasByDataType(dataType);
		}

		@Override
		protected void onPostExecute(List<RankItem> rankItems) {
			super.onPostExecute(rankItems);
			loadData(rankItems);
			// Offline, the refresh animation is closed here, because no network callback will come
			// to close it.
			if (NetConnect.hasNet()) {
				requestListDatas(url, dataType);// 开始请求
			} else {
				closeHeaderRefresh();
			}
		}
	}

	/**
	 * 网络请求
	 * 
	 */
	private class ListNetTask extends AsyncTask<String, Void, Void> {
		private RankTable.DataType dataType;

		public ListNetTask(RankTable.DataType dataType) {
			this.dataType = dataType;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Each request gets a new listener, so its listRankDatas starts empty.
			NetConnect.doGet(params[0], createNetListener(dataType));
			return null;
		}
	}

	/**
	 * 隐藏头部
	 */
	private void hideHeaderAndFooter() {
		// 隐藏头部offset
		mRefreshListView.setHasShowHeader(false);
	}

	/**
	 * 关闭头部刷新
	 */
	private void closeHeaderRefresh() {
		pullDownRefreshComplete();
	}

	/**
	 * 网络请求监听
	 */
	private IJsonListener createNetListener(final RankTable.DataType dataType) {
		IJsonListener rankJsonListener = new IRankJsonListener() {
			@Override
			public void setJsonObjectData(JSONObject jsonObject) {
				super.setJsonObjectData(jsonObject);
				// 同步新闻数据到数据库
				RankTable.getInstance().deleteByDataType(dataType);
				RankTable.getInstance().insert(listRankDatas, dataType);
				// 数据显示
				loadData(listRankDatas);
				// 关闭动画。
				closeHeaderRefresh();
			}

			@Override
			public void setError(VolleyError error) {
				super.setError(error);
				// 关闭动画。
				closeHeaderRefresh();
			}
		};
		return rankJsonListener;
	}

	/**
	 * 在详情页中点击收藏后刷新对应item
	 * 
	 * @param postion
	 * @param likeCount
	 */
	private void refreshWhenPressedFavorite(int postion, int likeCount) {
		// 更新数据集中的数据,方便快速定位
		if (postion < mListDatas.size()) {
			mListDatas.get(postion).setFavouriteCount(likeCount);
		}
		// 获取指定位置的view
		int firstVisibleItemPosition = mListView.getFirstVisiblePosition();
		int lastVisibleItemPosition = mListView.getLastVisiblePosition();
		// Only a row currently on screen is redrawn. The child index is relative to the first
		// visible row, so position 7 with first visible 5 is child 2. Off-screen rows show the
		// new count from mListDatas when they are bound again.
		if (postion >= firstVisibleItemPosition
				&& postion <= lastVisibleItemPosition) {
			// Here postion indexes this fragment's own list as the detail page reports it.
			View itemView = mListView.getChildAt(postion
					- firstVisibleItemPosition);
			// The tag check skips any child view that does not carry the adapter's Holder.
			if (itemView.getTag() instanceof ListAdapter.Holder) {
				ListAdapter.Holder holder = (ListAdapter.Holder) itemView
						.getTag();
				holder.setLickCount(likeCount);
			}
		}
	}

	/**
	 * 更新缓存中的数据
	 * 
	 * @param newsId
	 * @param favoriteCount
	 */
	private void updateCacheData(String newsId, int favoriteCount) {
		if (!TextUtils.isEmpty(newsId)) {
			// Picks the table partition from the concrete subclass; for any other subclass the
			// cache is left alone.
			RankTable.DataType dataType = null;
			if (this instanceof WeekListFragment) {
				dataType = RankTable.DataType.WEEK;
			} else if (this instanceof MonthListFragment) {
				dataType = RankTable.DataType.MONTH;
			}
			if (dataType != null) {
				// 修改缓存中收藏数
				RankTable.getInstance().updateFavouriteCount(newsId,
						favoriteCount, dataType);
			}
		}
	}

	/**
	 * 更新精选--数据及缓存数据
	 * 
	 * @param newsId
	 * @param favoriteCount
	 */
	private void updateChoiceData(String newsId, int favoriteCount) {
		// A static reference that may be null when the choice screen does not exist; in that case
		// nothing is updated there.
		if (ChoiceFragment.instance != null) {
			ChoiceFragment.instance.updateUIAndCache(newsId, favoriteCount);
		}
	}

	/**
	 * 在其他页面中改变收藏时，更新数据集中的收藏信息和ui
	 * 
	 * @param newsId
	 * @param favoriteCount
	 */
	public void updateUIAndCache(String newsId, int favoriteCount) {
		if (mListDatas != null && !mListDatas.isEmpty()) {
			// Finds the first item whose id equals newsId; -1 means the news is not in this list,
			// and nothing changes. Each item needs a non-null id, because equals is called on it.
			int position = -1;
			for (int i = 0; i < mListDatas.size(); i++) {
				if (mListDatas.get(i).getNewsID().equals(newsId)) {
					position = i;
					break;
				}
			}
			if (position >= 0) {
				refreshWhenPressedFavorite(position, favoriteCount);
				updateCacheData(newsId, favoriteCount);
			}
		}
	}

	/**
	 * 页面切换监听(排行列表跳详情页)
	 */
	private MyWebViewActivity.PageChangeListener createPageChangeListener() {
		MyWebViewActivity.PageChangeListener pageChangeListener = new MyWebViewActivity.PageChangeListener() {
			@Override
			public void requestNewDatas() {
			}

			@Override
			public void pressedFavorite(int postion, int likeCount,
					String newsId, boolean isFavorite) {
				// This fragment is updated by the position from the detail page. The sibling
				// fragment below is updated by newsId, through its updateUIAndCache lookup.
				refreshWhenPressedFavorite(postion, likeCount);
				// 更新缓存数据
				updateCacheData(newsId, likeCount);
				// 更新精选数据
				updateChoiceData(newsId, likeCount);
				// 同步更新另一个周/月排行
				if (BaseFramgent.this instanceof WeekListFragment) {
					if (ListFragmentManager.getInstance().getMonthFragment() != null) {
						ListFragmentManager.getInstance().getMonthFragment()
								.updateUIAndCache(newsId, likeCount);
					}
				} else if (BaseFramgent.this instanceof MonthListFragment) {
					if (ListFragmentManager.getInstance().getWeekFragment() != null) {
						ListFragmentManager.getInstance().getWeekFragment()
								.updateUIAndCache(newsId, likeCount);
					}
				}
			}
		};
		return pageChangeListener;
	}

	// ---------------------------------ListView----------------------------------------------------

	class ListAdapter extends BaseAdapter {

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return ((mListDatas != null && !mListDatas.isEmpty()) ? mListDatas
					.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class Holder {
			ImageView ranking;
			TextView title;
			TextView lickCount;
			ImageView img;
			View shape;

			public void setLickCount(int lickCount) {
				this.lickCount.setText(String.valueOf(lickCount));
			}
		}

		/**
		 * Row height is a fixed share of the screen width, computed once per adapter. For example,
		 * a 1080-pixel-wide screen gives (int)(1080 × 0.42222223) = 456.
		 */
		private int scaleH = (int) (ScreenUtil.getScreenWidth() * 0.42222223f);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RankItem rankItem = mListDatas.get(position);
			Holder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.rank_item, parent, false);
				holder = new Holder();
				holder.ranking = (ImageView) convertView
						.findViewById(R.id.rank_item_ranking);
				holder.title = (TextView) convertView
						.findViewById(R.id.rank_item_title);
				holder.lickCount = (TextView) convertView
						.findViewById(R.id.rank_item_like_count);
				holder.img = (ImageView) convertView
						.findViewById(R.id.rank_item_img);
				holder.shape = convertView.findViewById(R.id.rank_item_shape);
				convertView.setTag(holder);
				setItemH(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A recycled row may still show the shape from an earlier image. It is hidden on every
			// bind, and imageLoadingListener shows it again once this row's image finishes
			// loading.
			holder.shape.setVisibility(View.GONE);
			// 设置排行图标
			setRankImg(position, holder.ranking);
			holder.title.setText(rankItem.getNewsTitle());
			// 设置喜欢数
			holder.lickCount.setText(String.valueOf(rankItem
					.getFavouriteCount()));
			// 图片
			ImageLoaderUtil.loadImg(holder.img, rankItem.getImageUrl_2(),
					R.drawable.icon_tr_item_default, imageLoadingListener);
			setListener(convertView, position);
			return convertView;
		}

		/**
		 * Only positions 0 to 2 show a medal icon. Other positions hide the view, which matters
		 * because rows are recycled.
		 */
		private void setRankImg(int position, ImageView rankImg) {
			int iconRes = 0;
			if (position == 0) {
				iconRes = R.drawable.icon_rank_no1;
			} else if (position == 1) {
				iconRes = R.drawable.icon_rank_no2;
			} else if (position == 2) {
				iconRes = R.drawable.icon_rank_no3;
			}
			if (iconRes > 0) {
				rankImg.setImageResource(iconRes);
				rankImg.setVisibility(View.VISIBLE);
			} else {
				rankImg.setVisibility(View.GONE);
			}
		}

		private void setItemH(View convertView) {
			ViewGroup.LayoutParams layoutParams = convertView.findViewById(
					R.id.rank_item_layout).getLayoutParams();
			layoutParams.height = scaleH;
		}

		/**
		 * 设置事件监听
		 * 
		 * @param rootView
		 * @param position
		 */
		private void setListener(View rootView, final int position) {
			// Set again on every bind, so a recycled row opens the item at its current position.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addAnchorPoint(position);
					// The listener is set statically on the activity before it starts, so
					// favourite changes made there can reach this fragment. The list is copied
					// into an ArrayList so it can travel as a Serializable extra.
					MyWebViewActivity
							.setPageChangeListener(createPageChangeListener());
					ArrayList<RankItem> subList = new ArrayList<RankItem>();
					subList.addAll(mListDatas);
					Intent intent = new Intent(getActivity(),
							MyWebViewActivity.class);
					intent.putExtra(Constant.LIST_ITEM_POSITION, position);
					intent.putExtra(Constant.LIST_LOAD, subList);
					startActivity(intent);
				}
			});
		}

		/**
		 * 添加锚点
		 * 
		 * @param position
		 */
		private void addAnchorPoint(int position) {
			if (BaseFramgent.this instanceof WeekListFragment) {
				this.addWeekAnchorPoint(position);
			} else if (BaseFramgent.this instanceof MonthListFragment) {
				this.addMonthAnchorPoint(position);
			}
		}

		/**
		 * 周锚点
		 * 
		 * @param position
		 */
		private void addWeekAnchorPoint(int position) {
			// Only the first five weekly rows are tracked: position 0 gives "ph_zb_1" and position
			// 4 gives "ph_zb_5".
			if (position >= 0 && position < 5) {
				String anchorPoint = "ph_zb_" + (position + 1);
				AnchorPointUtil.addAnchorPoint(anchorPoint);
			}
		}

		/**
		 * 月锚点
		 * 
		 * @param position
		 */
		private void addMonthAnchorPoint(int position) {
			// Monthly tracking covers the first nine rows, from "ph_yb_1" at position 0 to
			// "ph_yb_9" at position 8.
			if (position >= 0 && position < 9) {
				String anchorPoint = "ph_yb_" + (position + 1);
				AnchorPointUtil.addAnchorPoint(anchorPoint);
			}
		}
	}

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Reaches the shape through the image view's parent, so the image and the shape must
			// share one parent in rank_item.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent.findViewById(R.id.rank_item_shape) != null) {
				parent.findViewById(R.id.rank_item_shape).setVisibility(
						View.VISIBLE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
