/*
 * Runs an explore screen that shows a grid of channels and a keyword search with paged results.
 * Each start loads cached channels off the main thread and shows them. When a network type is
 * reported, it then requests channels; the response replaces the grid, keeps at most nine entries
 * and is written back to the cache. A keyboard search resets page to 0, shows a progress view and
 * runs a task whose response callback fills the result list, while pulling up advances page and
 * appends. Both kinds of request get their callback from one listener factory, which records the
 * last request kind so a tap on the progress view can retry a search.
 */
package com.obtavel.news.android.explore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.android.view.pullrefresh.PullToRefreshBase;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.db.table.ChannelTable;
import com.obtavel.news.android.db.table.ChannelTagTable;
import com.obtavel.news.android.explore.adapter.NewsChannelAdapter;
import com.obtavel.news.android.explore.adapter.SearchResultAdapter;
import com.obtavel.news.android.explore.api.ExploreAccessor;
import com.obtavel.news.android.explore.api.ExploreData;
import com.obtavel.news.android.explore.mode.ChannelItem;
import com.obtavel.news.android.explore.mode.ExploreContent;
import com.obtavel.news.android.explore.mode.SearchItem;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.FavoriteUtil;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;
import com.obtavel.news.android.view.CustomProgressBar;
import com.obtavel.news.android.view.refresh.RefreshFooter;
import com.obtavel.news.android.view.refresh.RefreshListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExploreFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Tags passed to creatJsonObjectListener that pick which response branch runs; the chosen one
	 * is also kept in lastListenerTag.
	 */
	private final static int CHANNEL_INFO = 0;
	private final static int SEARCH_INFO = 1;
	/**
	 * Upper bound on channels kept from a network response; the grid and result click handlers
	 * record tracking points for positions 0 to 8 only.
	 */
	private final static int CHANNEL_MAX_COUNT = 9;
	/**
	 * Character offset where the formatted search_result string is assumed to hold the count; for
	 * count "12" the colour span covers characters 6 to 8.
	 */
	private final static int SHOW_SEARCH_COUNT_START_POSITION = 6;

	private View view;
	private LinearLayout searchlayout;
	private RelativeLayout searchNormal;
	private EditText newsSearchText;
	private ImageView newsSearcClearhButton;
	private Button newsSearchCancel;
	private GridView newsChannelGridView;
	private RelativeLayout newsSearchResults;
	private NewsChannelAdapter channelAdapter;
	private List<ChannelItem> channelItemList;

	/**
	 * Zero-based search page: set to 0 before a keyboard search, incremented before a pull-up
	 * request and decremented if that request fails; hideView and showSearchRults treat 0 as a
	 * first page.
	 */
	private int page = 0;
	/**
	 * Trimmed query stored by clickSearch and reused by SearchTask and pull-up, so later pages use
	 * the same query even if the text field has changed.
	 */
	private String searchString;
	/**
	 * Items behind result taps and favourite refreshes; stays null until a first-page response
	 * with items arrives, is replaced by each non-empty first page and grows on pull-up.
	 */
	private List<SearchItem> searchList;
	private SearchResultAdapter searchResultAdapter;

	private ListView mListView;
	private RefreshListView mRefreshListView;

	private TextView resultCount;
	private View searchResultBody;

	private RelativeLayout loadImage;

	/**
	 * Last search task started by clickSearch, kept so a new search is skipped while this one is
	 * still RUNNING.
	 */
	private SearchTask searchTask;
	private CustomProgressBar loadInfoProgress;
	private InputMethodManager imm;

	/**
	 * Set when a listener is built, that is at request time rather than response time, and read by
	 * the progress-view retry.
	 */
	private int lastListenerTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the fragment reloads the cache and, when online,
		// fetches channels again; onCreateView has already created channelAdapter by then.
		new CacheTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView builds the widgets and channelAdapter, initSearchResultView
		// builds mRefreshListView, and setListener must come after it because it registers on that
		// list.
		view = inflater.inflate(R.layout.explore_main, null, false);
		initView();
		initSearchResultView();
		setListener();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	/**
	 * 取缓存数据
	 */

	public class CacheTask extends AsyncTask<Object, Object, List> {

		@Override
		protected List doInBackground(Object[] objects) {
			// A null result from the table is replaced by a one-entry list holding the localized
			// favourite channel name; an empty list is passed on unchanged.
			List<ChannelItem> list = ChannelTagTable.getInstance().queryAll();
			if (list == null) {
				list = new ArrayList<ChannelItem>();
				String tannelName = MyApplication.getInstance().getResources().getString(
						R.string.channel_favourite);
				list.add(new ChannelItem(tannelName));
			}
			return list;
		}

		@Override
		protected void onPostExecute(List list) {
			// Runs on the main thread; the stored list is what grid taps use to map a position to
			// a channel name.
			channelItemList = list;
			channelAdapter.setList(list);
			// Channels are fetched from the network only after the cached list is shown, and only
			// when a connection type is reported (not NET_MODE_NO). Offline, the cached or default list
			// stays.
			if (NetConnect.getNetType(MyApplication.getInstance()) != NetConnect.NET_MODE_NO) {
				new GetChannelDate().execute();
			}
			super.onPostExecute(list);
		}
	}

	/**
	 * 更新频道缓存数据
	 */
	public class updateCacheDataTask extends AsyncTask<List, Object, Object> {

		@Override
		protected List doInBackground(List[] lists) {
			// Any call through execute(channelItemList) passes a non-null array; the rows written
			// come from the channelItemList field as it is when this runs, not from the argument.
			// ChannelTable is then cleared in every case.
			if (lists != null) {
				ChannelTagTable.getInstance().deleteAll();
				ChannelTagTable.getInstance().insert(channelItemList);

			}
			ChannelTable.getInstance().deleteAll();
			return null;
		}
	}

	/**
	 * 初始化搜索结果页面View
	 */
	private void initSearchResultView() {
		searchResultBody = view.findViewById(R.id.search_result_body);
		resultCount = (TextView) view.findViewById(R.id.result_count);
		initRefreView();
	}

	/**
	 * 设置搜索结果数量
	 * 
	 * @param count
	 */
	public void setResultCount(String count) {
		// Builds the count label from the search_result template and colours the count's
		// characters; it needs the fragment attached because it calls getActivity.
		SpannableString msp = new SpannableString(String.format(getActivity()
				.getString(R.string.search_result), count));
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.result_count_number)), SHOW_SEARCH_COUNT_START_POSITION,
				count.length() + SHOW_SEARCH_COUNT_START_POSITION,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		resultCount.setText(msp);
	}

	/**
	 * 初始化搜索结果
	 */
	public void initRefreView() {
		mRefreshListView = (RefreshListView) view
				.findViewById(R.id.pull_to_refresh_listView);
		// Only pull-up loading is enabled, with scroll loading and pull-down refresh off, so
		// further pages arrive only through onPullUpToRefresh.
		mListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setScrollLoadEnabled(false);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setPullRefreshEnabled(false);
		mListView.setDivider(null);
		mListView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.result_list_divider_height));
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(R.color.transparent);
		searchResultAdapter = new SearchResultAdapter(getActivity());
		mListView.setAdapter(searchResultAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化信息设置监听器
	 */
	private void setListener() {

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down refresh is disabled, so any pull-down state is ended at once.
						mRefreshListView.onPullDownRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request. A LOADING_UP listener appends
						// the response, and setError steps the page back. The request is sent from
						// the calling thread rather than through an AsyncTask.
						page++;
						ExploreAccessor.getSearchList(
								creatJsonObjectListener(SEARCH_INFO,
										ExploreContent.LoadingType.LOADING_UP),
								page, searchString);
					}
				});
	}

	private void initData() {

	}

	/**
	 * 判断触摸是否在指定的View之外
	 * 
	 * @param view
	 * @param ev
	 * @return
	 */
	private boolean isTouchOutsideView(View view, MotionEvent ev) {
		// Compares raw screen coordinates with the view's on-screen bounds, and edges count as
		// inside. For example, with the view at (0,100) and 300 by 200 in size, a touch at y=350
		// is outside.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
				|| ev.getRawY() > (y + view.getHeight())) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		searchNormal = (RelativeLayout) view.findViewById(R.id.search_normal);
		searchNormal.setOnClickListener(this);
		searchlayout = (LinearLayout) view.findViewById(R.id.search_layout);
		newsSearchText = (EditText) view
				.findViewById(R.id.news_search_edit_text);
		newsSearchText.addTextChangedListener(new SearchEditTextChange());
		newsSearcClearhButton = (ImageView) view
				.findViewById(R.id.news_search_clear);
		newsSearchCancel = (Button) view.findViewById(R.id.news_search_cancel);
		newsSearcClearhButton.setOnClickListener(this);
		newsSearchCancel.setOnClickListener(this);
		newsChannelGridView = (GridView) view
				.findViewById(R.id.news_channel_gridview);
		newsSearchResults = (RelativeLayout) view
				.findViewById(R.id.search_results);
		loadInfoProgress = (CustomProgressBar) view
				.findViewById(R.id.load_info_progress);
		loadInfoProgress.setOnClickListener(this);

		channelAdapter = new NewsChannelAdapter(getActivity());
		newsChannelGridView.setAdapter(channelAdapter);
		// A grid tap records a tracking point chosen by position and by whether the no-result
		// notice is showing, then opens ChannelSearchActivity only if the position has a channel
		// in channelItemList.
		newsChannelGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (newsSearchResults.getVisibility() == View.VISIBLE) {
							switch (position) {
							case 0:
								AnchorPointUtil.addAnchorPoint("ss_wg_1");
								break;
							case 1:
								AnchorPointUtil.addAnchorPoint("ss_wg_2");
								break;
							case 2:
								AnchorPointUtil.addAnchorPoint("ss_wg_3");
								break;
							case 3:
								AnchorPointUtil.addAnchorPoint("ss_wg_4");
								break;
							case 4:
								AnchorPointUtil.addAnchorPoint("ss_wg_5");
								break;
							case 5:
								AnchorPointUtil.addAnchorPoint("ss_wg_6");
								break;
							case 6:
								AnchorPointUtil.addAnchorPoint("ss_wg_7");
								break;
							case 7:
								AnchorPointUtil.addAnchorPoint("ss_wg_8");
								break;
							case 8:
								AnchorPointUtil.addAnchorPoint("ss_wg_9");
								break;
							}
						} else {
							switch (position) {
							case 0:
								AnchorPointUtil.addAnchorPoint("ts_bq_1");
								break;
							case 1:
								AnchorPointUtil.addAnchorPoint("ts_bq_2");
								break;
							case 2:
								AnchorPointUtil.addAnchorPoint("ts_bq_3");
								break;
							case 3:
								AnchorPointUtil.addAnchorPoint("ts_bq_4");
								break;
							case 4:
								AnchorPointUtil.addAnchorPoint("ts_bq_5");
								break;
							case 5:
								AnchorPointUtil.addAnchorPoint("ts_bq_6");
								break;
							case 6:
								AnchorPointUtil.addAnchorPoint("ts_bq_7");
								break;
							case 7:
								AnchorPointUtil.addAnchorPoint("ts_bq_8");
								break;
							case 8:
								AnchorPointUtil.addAnchorPoint("ts_bq_9");
								break;
							}
						}
						if (getActivity() != null && channelItemList != null
								&& channelItemList.size() > position) {
							Intent i = new Intent(getActivity(),
									ChannelSearchActivity.class);
							i.putExtra(ExploreContent.CHANNEL_POSITION, position);
							i.putExtra(ExploreContent.CHANNEL_NAME, channelItemList
									.get(position).getChannelname());
							startActivity(i);
						}
					}
				});

		newsSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action with a focused view starts a search. Page is
						// reset so the response counts as a first page, and the no-result notice
						// is hidden first. Returning false leaves the editor's default handling in
						// place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (getActivity().getCurrentFocus() != null) {
								if (imm.isActive()) {
									hideSoftInput();
								}
								page = 0;
								if (newsSearchResults.getVisibility() == View.VISIBLE) {
									newsSearchResults.setVisibility(View.GONE);
								}
								clickSearch();
								AnchorPointUtil.addAnchorPoint("ts_ss");
							}
						}

						return false;
					}
				});

		// While the grid is visible, a touch handled here outside the grid returns the bar to its
		// collapsed state; returning false leaves the touch unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (newsChannelGridView.getVisibility() == View.VISIBLE) {
					if (isTouchOutsideView(newsChannelGridView, motionEvent)) {
						searchNormalLayout();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化搜索页面内部布局
	 */
	public void searchNormalLayout() {
		// Restores the initial layout: collapsed search bar and channel grid visible, with
		// results, notice, cancel button, progress view and keyboard hidden.
		searchResultBody.setVisibility(View.GONE);
		newsChannelGridView.setVisibility(View.VISIBLE);
		newsSearchResults.setVisibility(View.GONE);
		searchlayout.setVisibility(View.GONE);
		searchNormal.setVisibility(View.VISIBLE);
		newsSearchCancel.setVisibility(View.GONE);
		loadInfoProgress.setVisibility(View.GONE);
		hideSoftInput();
	}

	/**
	 * 隐藏控制
	 */
	public void hideView() {
		// Shows the loading view only for a first page; a later page keeps the current list on
		// screen and relies on the pull-up footer.
		if (page == 0) {
			searchResultBody.setVisibility(View.GONE);
			newsChannelGridView.setVisibility(View.GONE);
			loadInfoProgress.setVisibility(View.VISIBLE);
			loadInfoProgress.setStatus(CustomProgressBar.Status.LOADING);
		}
	}

	/**
	 * 搜索结果展示，无结果时显示无结果提示，否则显示列表
	 */
	private void showSearchRults() {
		// An empty adapter on the first page shows the no-result notice with the grid. Otherwise
		// the result list is shown, and only on the first page are grid, notice and progress
		// hidden.
		if (searchResultAdapter.getCount() == 0 && page == 0) {
			searchResultBody.setVisibility(View.GONE);
			newsSearchResults.setVisibility(View.VISIBLE);
			newsChannelGridView.setVisibility(View.VISIBLE);
			loadInfoProgress.setVisibility(View.GONE);
		} else {
			if (searchResultBody.getVisibility() != View.VISIBLE) {
				searchResultBody.setVisibility(View.VISIBLE);
			}
			if (page == 0) {
				newsChannelGridView.setVisibility(View.GONE);
				newsSearchResults.setVisibility(View.GONE);
				loadInfoProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 频道加载请求
	 */
	class GetChannelDate extends AsyncTask<Object, Object, List<String>> {
		@Override
		protected List<String> doInBackground(Object... params) {
			try {
				// An IOException is only logged; the grid keeps the cached or default list.
				ExploreAccessor.getChannel(creatJsonObjectListener(CHANNEL_INFO,
						ExploreContent.LoadingType.LOADING_RESET));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 搜索请求
	 */
	public class SearchTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... object) {
			// Reads page and searchString when it runs and uses LOADING_RESET, so the response
			// replaces the current results.
			ExploreAccessor.getSearchList(creatJsonObjectListener(SEARCH_INFO,
					ExploreContent.LoadingType.LOADING_RESET), page,
					searchString);
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_normal:
			/**
			 * 点击初始状态搜索栏布局响应事件
			 */
			searchlayout.setVisibility(View.VISIBLE);
			searchNormal.setVisibility(View.GONE);
			newsSearchCancel.setVisibility(View.VISIBLE);
			newsSearchText.requestFocus();
			showSoftInput();
			break;
		case R.id.news_search_cancel:
			/**
			 * 点击取消，恢复搜索页面初始布局
			 */
			searchNormalLayout();
			break;
		case R.id.news_search_clear:
			/**
			 * 点击清空搜索内容，自动弹出键盘
			 */
			newsSearchText.setText("");
			newsSearchText.requestFocus();
			showSoftInput();
			break;
		case R.id.load_info_progress:
			// Retries only when the last listener built was for a search. It starts a new
			// SearchTask with the current page and searchString, bypassing clickSearch, so the
			// adapter is not cleared first.
			if (lastListenerTag == SEARCH_INFO) {
				loadInfoProgress.setStatus(CustomProgressBar.Status.LOADING);
				new SearchTask().execute();
			}
			break;
		}
	}

	private void showSoftInput() {
		if (newsSearchText != null) {
			imm.showSoftInput(newsSearchText, InputMethodManager.SHOW_FORCED);// 显示键盘

		}
	}

	private void hideSoftInput() {
		if (newsSearchText != null) {// 隐藏键盘
			// The edit text's window token identifies the window whose keyboard is hidden.
			IBinder token = newsSearchText.getWindowToken();
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * 无内容则不进行搜索
	 */
	private void clickSearch() {
		// A whitespace-only query trims to empty, so the field is cleared and a toast is shown.
		// Otherwise the adapter is emptied and the loading view shown; if the previous task is
		// still RUNNING, no new request is sent.
		searchString = newsSearchText.getText().toString().trim();
		if (TextUtils.isEmpty(searchString)) {
			newsSearchText.setText("");
			Toast.makeText(getActivity(), R.string.search_text_null,
					Toast.LENGTH_SHORT).show();
		} else {
			searchResultAdapter.clearList();
			hideView();
			if (searchTask == null
					|| searchTask.getStatus() != AsyncTask.Status.RUNNING) {
				searchTask = new SearchTask();
				searchTask.execute();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Records a tracking point for the first ten result positions; later positions record
		// nothing.
		switch (position) {
		case 0:
			AnchorPointUtil.addAnchorPoint("ss_jg_1");
			break;
		case 1:
			AnchorPointUtil.addAnchorPoint("ss_jg_2");
			break;
		case 2:
			AnchorPointUtil.addAnchorPoint("ss_jg_3");
			break;
		case 3:
			AnchorPointUtil.addAnchorPoint("ss_jg_4");
			break;
		case 4:
			AnchorPointUtil.addAnchorPoint("ss_jg_5");
			break;
		case 5:
			AnchorPointUtil.addAnchorPoint("ss_jg_6");
			break;
		case 6:
			AnchorPointUtil.addAnchorPoint("ss_jg_7");
			break;
		case 7:
			AnchorPointUtil.addAnchorPoint("ss_jg_8");
			break;
		case 8:
			AnchorPointUtil.addAnchorPoint("ss_jg_9");
			break;
		case 9:
			AnchorPointUtil.addAnchorPoint("ss_jg_10");
			break;
		}
		if (getActivity() != null && searchList != null
				&& searchList.size() > position) {
			// The listener is registered on MyWebViewActivity before it starts, so favourite
			// presses there update counts here. The viewer gets a favourite-aware list built from
			// searchList and the tapped position, but only when that position exists in
			// searchList.
			MyWebViewActivity
					.setPageChangeListener(createFavouriteCountChangeListener());
			ArrayList<BaseItem> list = FavoriteUtil
					.getSearchItemFavoriteList(searchList);
			Intent i = new Intent(getActivity(), MyWebViewActivity.class);
			i.putExtra(Constant.LIST_LOAD, list);
			i.putExtra(Constant.LIST_ITEM_POSITION, position);
			startActivity(i);
		}

	}

	/**
	 * 点击收藏刷新数量回调监听器
	 * 
	 * @return PageChangeListener
	 */
	private MyWebViewActivity.PageChangeListener createFavouriteCountChangeListener() {
		MyWebViewActivity.PageChangeListener changeListener = new MyWebViewActivity.PageChangeListener() {

			// Empty, so a request for more data from the viewer loads nothing here.
			@Override
			public void requestNewDatas() {

			}

			@Override
			public void pressedFavorite(int position, int favoriteCount,
					String newsId, boolean isFavourite) {
				refreshWhenPressedFavorite(position, favoriteCount);
			}
		};
		return changeListener;
	}

	/**
	 * 刷新收藏数量
	 * 
	 * @param position
	 * @param count
	 */
	public void refreshWhenPressedFavorite(int position, int count) {
		// The model count always changes; only a row that is on screen is redrawn. For example,
		// with the first visible row at 5 and position 7, child index 2 is updated directly.
		searchList.get(position).setFavouriteCount(count);
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		if ((position >= firstVisiblePosition)
				&& (position <= lastVisiblePosition)) {
			View itemView = mListView.getChildAt(position
					- firstVisiblePosition);
			// Rows whose tag is not a ViewHolder are skipped, and notifyDataSetChanged then
			// rebinds the visible rows from the updated model.
			if (itemView.getTag() instanceof SearchResultAdapter.ViewHolder) {
				SearchResultAdapter.ViewHolder holder = (SearchResultAdapter.ViewHolder) itemView
						.getTag();
				holder.favoriteCount(count);
			}
			searchResultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page-timing calls are paired under the same page name: end on pause and start on
		// resume. The keyboard is also hidden on pause.
		hideSoftInput();
		MobclickAgent.onPageEnd("MainExplore");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainExplore");
	}

	/**
	 * 网络Json数据回调，分为0，Channel,1，Search.
	 * 
	 * @param tag
	 * @return IJsonListener
	 */
	public IJsonListener creatJsonObjectListener(final int tag,
			final ExploreContent.LoadingType loadingType) {
		// Recorded as soon as the listener is created, before any response arrives.
		lastListenerTag = tag;
		IJsonListener jsonObjectListener = new IJsonListener() {
			@Override
			public void setJsonObjectData(JSONObject object) {
				switch (tag) {
				case CHANNEL_INFO:
					// The parsed list may be null. A longer list is cut to its first nine entries
					// with subList, which is a view over the parsed list, then shown and written
					// to the cache in the background.
					channelItemList = ExploreData.getChannelInfos(object);
					if (channelItemList != null
							&& channelItemList.size() > CHANNEL_MAX_COUNT) {
						channelItemList = channelItemList.subList(0,
								CHANNEL_MAX_COUNT);
					}
					channelAdapter.setList(channelItemList);
					new updateCacheDataTask().execute(channelItemList);
					break;
				case SEARCH_INFO:
					Map<String, Object> maps = ExploreData
							.getSearchInfo(object);
					// With a null map or no news key nothing else runs, not even showSearchRults,
					// so a loading view stays as it is.
					if (maps != null && maps.containsKey(ExploreData.SEARCH_KEY_NEWS)) {
						List<SearchItem> list = (List<SearchItem>) maps
								.get(ExploreData.SEARCH_KEY_NEWS);
						// Pull-up: a non-empty page is appended and the whole list handed to the
						// adapter with the footer back to loading, while an empty or null page
						// sets the no-more footer. The footer's loading ends in both cases.
						if (loadingType == ExploreContent.LoadingType.LOADING_UP) {
							if (list != null && list.size() > 0) {
								searchList.addAll(list);
								searchResultAdapter.setList(searchList);
								mRefreshListView
										.setFooterText(RefreshFooter.FooterEnum.LOADIND_LOADING);
							} else {
								mRefreshListView
										.setFooterText(RefreshFooter.FooterEnum.LOADING_NO_MORE);
							}
							mRefreshListView.onPullUpRefreshComplete();
						} else if (loadingType == ExploreContent.LoadingType.LOADING_RESET) {
							// First page: a non-empty list replaces searchList and the adapter
							// contents. An empty one leaves the adapter as it was, which after
							// clickSearch means empty, so showSearchRults shows the notice. The
							// count label changes only for a non-empty count string.
							if (list != null && list.size() > 0) {
								searchList = list;
								searchResultAdapter.clearList();
								searchResultAdapter.addData(searchList);
							}

							if (maps.containsKey(ExploreData.SEARCH_KEY_NEWS_COUNT)) {
								String count = (String) maps
										.get(ExploreData.SEARCH_KEY_NEWS_COUNT);
								if (count != null && !count.isEmpty()) {
									setResultCount(count);
								}
							}
						}
						showSearchRults();
					}
					break;
				}

			}

			@Override
			public void setError(VolleyError error) {
				// Only search failures switch the progress view to its error state, which a tap
				// then retries; channel failures leave the grid unchanged.
				if (tag == SEARCH_INFO) {
					loadInfoProgress
							.setStatus(CustomProgressBar.Status.ERROR);
				}
				// A failed pull-up ends the footer's loading and steps back the page it advanced.
				if (loadingType == ExploreContent.LoadingType.LOADING_UP) {
					page--;
					mRefreshListView.onPullUpRefreshComplete();
				}
				error.printStackTrace();
			}
		};
		return jsonObjectListener;
	}

	class SearchEditTextChange implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			// The clear button shows only while there is text, and emptying the field also hides
			// the no-result notice.
			if (edit.length() > 0) {
				newsSearcClearhButton.setVisibility(View.VISIBLE);
			} else {
				newsSearcClearhButton.setVisibility(View.GONE);
				newsSearchResults.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Uses reflection to set the support Fragment's private mChildFragmentManager field to
			// null after detach. A missing or inaccessible field is rethrown as a
			// RuntimeException.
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
}
