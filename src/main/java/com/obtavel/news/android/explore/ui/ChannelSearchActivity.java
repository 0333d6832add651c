/*
 * Shows the items of one channel named by the starting intent, or the stored favorites when the
 * channel position extra is 0, and opens a tapped item in MyWebViewActivity. On create, a
 * background task reads cached rows from the favorites table or the channel table and shows them.
 * In channel mode it then asks the network for page 0 when a connection exists, and each pull-up
 * asks for the next page. Network replies go through a listener built for one load type: a reset
 * replaces the list and the adapter contents, a pull-up appends, and both rewrite the channel
 * cache with a copy of the whole list. The list field is shared by the cache task, these
 * listeners, item clicks and the favorite callback that the web view reports back through.
 */
package com.obtavel.news.android.explore.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.android.view.pullrefresh.PullToRefreshBase;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.ui.ChoiceFragment;
import com.obtavel.news.android.db.table.ChannelTable;
import com.obtavel.news.android.db.table.FavoriteTable;
import com.obtavel.news.android.explore.adapter.ChannelSearchAdapter;
import com.obtavel.news.android.explore.api.ExploreAccessor;
import com.obtavel.news.android.explore.api.ExploreData;
import com.obtavel.news.android.explore.mode.ChannelSearchItem;
import com.obtavel.news.android.explore.mode.ExploreContent;
import com.obtavel.news.android.rank.ui.list.ListFragmentManager;
import com.obtavel.news.android.ui.BaseActivity;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;
import com.obtavel.news.android.view.CustomProgressBar;
import com.obtavel.news.android.view.refresh.RefreshFooter;
import com.obtavel.news.android.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backView;

    // 标题
    private TextView channelText;
    /**
     * Items currently shown. GetCachehDataTask fills it first on a background thread; network
     * replies and favorite changes then replace or extend it, and a tap passes it whole to
     * MyWebViewActivity.
     */
    private ArrayList<ChannelSearchItem> list;
        /** 滚动视图 **/
    private RefreshListView mRefreshListView;
    /** listview内嵌控价 **/
    private ListView mListView;

    /** adapter **/
    private ChannelSearchAdapter channelSearchAdapter;

    // 加載i菊花图
    private CustomProgressBar loadInfoProgress;

    private Intent mIntent;

    // 顶栏
    private RelativeLayout channelSearchHead;

    /**
     * Last page asked of the server, starting at 0. A pull-up raises it before its request and a
     * failed pull-up lowers it again, so the progress view only changes state while it is still 0.
     */
    private int page = 0;
    // 判断是否上拉加载
    private boolean isPullUpRefresh = false;

    private View mRootView;
    /**
     * Channel name from the intent, used both as the request key and as the key of the cached rows
     * in ChannelTable.
     */
    private String ChannelName;
    /**
     * Position from the intent, default 0. A value of 0 switches the screen to favorites mode,
     * which reads FavoriteTable instead of the channel cache and makes no network request.
     */
    private int channelposition;

    /**
     * Empty-state view, shown only in favorites mode when no favorites remain.
     */
    private RelativeLayout noResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlidingFinish();

        addActInAnimation();

        mRootView = getLayoutInflater().inflate(R.layout.channel_search_list, null);

        setContentView(mRootView);

        // initView must run first: it reads channelposition, which initData passes to the adapter
        // and the cache task reads, and it creates mListView, which initData and setListener use.
        initView();
        initData();
        setListener();
        // The cache task is started last, after the adapter exists, because its onPostExecute adds
        // rows to the adapter.
        isPullUpRefresh = false;
        // 加载缓存数据
        new GetCachehDataTask().execute();

    }

    /**
     * 设置数据
     */
    private void initData() {
        // The adapter is created once; a later call only redraws it.
        if (channelSearchAdapter == null) {
            channelSearchAdapter = new ChannelSearchAdapter(this,channelposition);
            mListView.setAdapter(channelSearchAdapter);
        } else {
            channelSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChannelSearch");
        MobclickAgent.onPause(this);
    }

    @SuppressWarnings("unchecked")
    public IJsonListener creatStringListener(final ExploreContent.LoadingType loadingType) {
        IJsonListener listener = new IJsonListener() {

            @Override
            public void setJsonObjectData(JSONObject jsonObject) {

                if (jsonObject != null) {
                    // A null JSON object is ignored entirely: no data change, the footer is not
                    // completed and the progress view is left as it is.
                    ArrayList<ChannelSearchItem> channelSearchList = (ArrayList) ExploreData
                            .getChannelSearchItemInfo(jsonObject);

                    if (loadingType == ExploreContent.LoadingType.LOADING_RESET) {// 刷新，重新获取数据
                        // A reset is applied only when the list field is non-null; if the cache
                        // query returned null, the fresh page is not shown.
                        if (list != null && channelSearchList != null) {
                            list = channelSearchList;
                            channelSearchAdapter.clearData();
                            channelSearchAdapter.addData(list);
                            // The cache task receives a copy, so later changes to list on the UI
                            // thread do not alter what it writes.
                            new updateCacheDataTask().execute(new ArrayList<ChannelSearchItem>(list));
                        }
                    } else if (loadingType == ExploreContent.LoadingType.LOADING_UP) {// 向上滚动
                        // An empty or null page means the server has no more items, and the footer
                        // says so.
                        if (channelSearchList != null && channelSearchList.size() > 0) {
                            list.addAll(channelSearchList);
                            channelSearchAdapter.addData(channelSearchList);
                            // 更新缓存
                            new updateCacheDataTask().execute(new ArrayList<ChannelSearchItem>(list));
                            mRefreshListView
                                    .setFooterText(RefreshFooter.FooterEnum.LOADIND_LOADING);
                        } else {
                            mRefreshListView
                                    .setFooterText(RefreshFooter.FooterEnum.LOADING_NO_MORE);
                        }
                        mRefreshListView.onPullUpRefreshComplete();
                    }
                    // page is still 0 only for the first load, so the progress view goes once the
                    // first page arrives.
                    if (page == 0) {
                        loadInfoProgress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void setError(VolleyError error) {
                // A failed pull-up ends its footer and the page is asked for again next time; a
                // failed first page turns the progress view into its retry state.
                if (loadingType == ExploreContent.LoadingType.LOADING_UP) {
                    page = page - 1;
                    mRefreshListView.onPullUpRefreshComplete();
                } else if (page == 0) {
                    loadInfoProgress.setStatus(CustomProgressBar.Status.ERROR);
                }
                error.printStackTrace();
            }

        };
        return listener;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        channelSearchHead = (RelativeLayout)findViewById(R.id.channel_search_head);
        backView = (ImageView) mRootView.findViewById(R.id.back_image_view);
        channelText = (TextView) mRootView.findViewById(R.id.channel_title);
        loadInfoProgress = (CustomProgressBar) findViewById(R.id.channel_search_load_info_progress);
        loadInfoProgress.setOnClickListener(this);
        // Without an intent the title is blank, ChannelName stays null and channelposition stays
        // 0, so the screen runs in favorites mode.
        mIntent = getIntent();
        if (mIntent != null) {
            ChannelName = mIntent.getStringExtra(ExploreContent.CHANNEL_NAME);
            channelText.setText(ChannelName);
            channelposition = mIntent.getIntExtra(ExploreContent.CHANNEL_POSITION,0);
        } else {
            channelText.setText("");
        }
        backView.setOnClickListener(this);
        initRefreshLisView();
        noResult = (RelativeLayout)findViewById(R.id.search_no_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the header background fully opaque on each resume.
        channelSearchHead .getBackground().setAlpha(255);
        MobclickAgent.onPageStart("ChannelSearch");
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out of the screen, the back image and the back key included, goes through here
        // and runs the exit animation.
        addActOutAnimaiton();
    }

    /**
     * 初始化滚动条控件
     */
    private void initRefreshLisView() {
        mRefreshListView = (RefreshListView)mRootView.findViewById(R.id.channel_search_result_list);

        mListView = mRefreshListView.getRefreshableView();

        // Pull-up is the only paging trigger: loading on scroll is off and the header indicator is
        // hidden.
        mRefreshListView.setScrollLoadEnabled(false);
        mRefreshListView.setPullLoadEnabled(true);
        mRefreshListView.getHeaderLoadingLayout().show(false);
        mListView.setDivider(null);
        // With no divider drawable, the height taken from dimens acts as spacing between rows.
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.channel_search_list_divider_height));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.channel_search_load_info_progress:
                // The progress view works as a retry button only while page is 0, and it asks for
                // page 0 again as a reset.
                if (page == 0) {
                    loadInfoProgress.setVisibility(View.VISIBLE);
                    loadInfoProgress
                            .setStatus(CustomProgressBar.Status.LOADING);
                    ExploreAccessor.getChannelSearchList( creatStringListener(ExploreContent.LoadingType.LOADING_RESET),page,ChannelName);
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also goes through finish and its exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 9 record anchor points numbered one higher, e.g. position 3 records
        // pd_wz_4; later positions record none.
        switch (position){
            case  0 :
                AnchorPointUtil.addAnchorPoint("pd_wz_1");
                break;
            case  1 :
                AnchorPointUtil.addAnchorPoint("pd_wz_2");
                break;
            case  2 :
                AnchorPointUtil.addAnchorPoint("pd_wz_3");
                break;
            case  3 :
                AnchorPointUtil.addAnchorPoint("pd_wz_4");
                break;
            case  4 :
                AnchorPointUtil.addAnchorPoint("pd_wz_5");
                break;
            case  5 :
                AnchorPointUtil.addAnchorPoint("pd_wz_6");
                break;
            case  6 :
                AnchorPointUtil.addAnchorPoint("pd_wz_7");
                break;
            case  7 :
                AnchorPointUtil.addAnchorPoint("pd_wz_8");
                break;
            case  8 :
                AnchorPointUtil.addAnchorPoint("pd_wz_9");
                break;
            case  9 :
                AnchorPointUtil.addAnchorPoint("pd_wz_10");
                break;
        }
        // The web view opens only for a position inside list. The listener is set statically on
        // MyWebViewActivity before it starts, so favorite changes made there come back to this
        // screen.
        if (list != null && list.size() > 0 && list.size() > position){
            MyWebViewActivity.setPageChangeListener(createFavouriteCountChangeListener());
            jumpBrowser(list, position);
        }
    }

    private MyWebViewActivity.PageChangeListener createFavouriteCountChangeListener() {
        MyWebViewActivity.PageChangeListener changeListener = new MyWebViewActivity.PageChangeListener() {
            @Override
            public void requestNewDatas() {

            }

            @Override
            public void pressedFavorite(int position, int favoriteCount, String newsId, boolean isFavourite) {

                // In favorites mode the list mirrors FavoriteTable: un-favoriting removes the row
                // at its position, and favoriting reloads all favorites from the table. Other
                // channels only update the count in place and in FavoriteTable.
                if (channelposition == 0){
                    if (!isFavourite){
                        // The bounds check stops an out-of-range position from throwing; the new
                        // count is still pushed to the other screens.
                        if (position < list.size()) {
                            list.remove(position);
                        }
                        channelSearchAdapter.setData(list);
                        updateOtherModelDatas(favoriteCount, newsId);
                    }else {
                        list = (ArrayList) FavoriteTable.getInstance().queryAll();
                        channelSearchAdapter.clearData();
                        channelSearchAdapter.setData(list);
                    }
                    if (list.size() == 0) {
                        noResult.setVisibility(View.VISIBLE);
                    } else {
                        noResult.setVisibility(View.GONE);
                    }
                }else {
                    refreshWhenPressedFavorite(position, favoriteCount);
                    updateCacheData(newsId, favoriteCount);
                }

            }

            /**
             * 同步其他页面中的收藏数
             *
             * @param favoriteCount
             * @param newsId
             */
            private void updateOtherModelDatas(int favoriteCount, String newsId) {
                // Each screen is updated only if its instance exists at the moment: the choice
                // screen through its static field, and the week and month lists through
                // ListFragmentManager.
                if (ChoiceFragment.instance != null) {
                    ChoiceFragment.instance.updateUIAndCache(newsId, favoriteCount);
                }
                if (ListFragmentManager.getInstance().getWeekFragment() != null) {
                    ListFragmentManager.getInstance().getWeekFragment().updateUIAndCache(newsId, favoriteCount);
                }
                if (ListFragmentManager.getInstance().getMonthFragment() != null) {
                    ListFragmentManager.getInstance().getMonthFragment().updateUIAndCache(newsId, favoriteCount);
                }
            }
        };
        return changeListener;
    }

    /**
     * 更新可见条目及数据源中的收藏数
     * @param position
     * @param count
     */
    public void refreshWhenPressedFavorite(int position, int count){
        // Callers must pass a position inside list, because list.get(position) has no range check.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // Only a visible row is redrawn, and its child index is counted from the first visible
        // row. For example, with first visible 5 and position 7, the child is index 2. A row
        // outside the visible range shows the new count from list when it is bound again.
        list.get(position).setFavouriteCount(count);
        if (position >= firstVisiblePosition && position <= lastVisiblePosition){
            View itemView = mListView.getChildAt(position - firstVisiblePosition);
            // The holder is updated only when the row's tag is a ViewHolder; notifyDataSetChanged
            // then rebinds the visible rows from list.
            if (itemView.getTag() instanceof ChannelSearchAdapter.ViewHolder) {
                ChannelSearchAdapter.ViewHolder holder = (ChannelSearchAdapter.ViewHolder) itemView.getTag();
                holder.favoriteCount(count);
            }
            channelSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新收藏缓存
     * @param newsId
     * @param favoriteCount
     */
    private void updateCacheData(String newsId, int favoriteCount) {
        // Only the favorites table changes; the rows cached in ChannelTable keep their old count.
        FavoriteTable.getInstance().updateFavouriteCount(newsId, favoriteCount);
    }

    /**
     * 跳转浏览器
     * @param list
     * @param position
     */
    public void jumpBrowser(ArrayList<ChannelSearchItem> list, int position){
        // MyWebViewActivity receives every loaded item along with the tapped index, not only the
        // tapped item.
        Intent i = new Intent(this, MyWebViewActivity.class);
        i.putExtra(Constant.LIST_LOAD, list);
        i.putExtra(Constant.LIST_ITEM_POSITION, position);
        startActivity(i);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down loads nothing; it just ends the gesture at once.
                mRefreshListView.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request so that it names the page being asked for;
                // setError lowers it again if that pull-up fails.
                try {
                    // 维护访问页数
                    page = page + 1;
                    // 更新操作
                    isPullUpRefresh = true;
                    ExploreAccessor.getChannelSearchList(
                            creatStringListener(ExploreContent.LoadingType.LOADING_UP), page,ChannelName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 数据的缓存信息
     */
    public class updateCacheDataTask extends
            AsyncTask<ArrayList<ChannelSearchItem>, Object, Object> {

        /**
         * Deletes the cached rows for ChannelName and inserts the list passed in: a copy of the
         * whole list field, taken on the UI thread, so never just the new page.
         */
        @Override
        protected ArrayList<ChannelSearchItem> doInBackground(
                ArrayList<ChannelSearchItem>... params) {
            if (params != null) {
                try {
                    ChannelTable.getInstance().deleteTage(ChannelName);
                    ChannelTable.getInstance().insertTag(ChannelName, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public class GetCachehDataTask extends AsyncTask<Object, Object, List> {

        @Override
        protected List doInBackground(Object... params) {
            // Runs off the UI thread and sets the list field directly, so list holds the cached
            // rows before onPostExecute runs and before any network request is sent.
            if (channelposition == 0) {
                list = (ArrayList) FavoriteTable.getInstance().queryAll();
            } else {
                list = ChannelTable.getInstance().queryChannelList(ChannelName);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            // The parameter is the same object as the list field, returned from doInBackground.
            super.onPostExecute(list);
            // Favorites mode shows the empty view when nothing is stored; it has no progress retry
            // or network load, so the progress view goes at once.
            if (channelposition == 0) {
                loadInfoProgress.setVisibility(View.GONE);
                if (list == null || list.size() == 0) {
                    noResult.setVisibility(View.VISIBLE);
                }
            } else {
                // In channel mode, an empty cache turns the progress view to its error state on
                // the first page, and a non-empty cache hides it. Either way the reset request
                // follows when a connection exists, and its reply replaces what the cache
                // supplied.
                if ((list == null || list.size() == 0)) {
                    if (page == 0) {
                        loadInfoProgress
                                .setStatus(CustomProgressBar.Status.ERROR);
                    }
                } else if ((list == null || list.size() != 0)) {
                    if (page == 0) {
                        loadInfoProgress.setVisibility(View.GONE);
                    }
                }

                // With no connection nothing else loads, and only a tap on the progress view
                // retries.
                if (NetConnect.hasNet()) {
                    ExploreAccessor.getChannelSearchList(
                            creatStringListener(ExploreContent.LoadingType.LOADING_RESET), page, ChannelName);
                }
            }
            // Cached rows reach the adapter only here, after the request has been sent; the
            // network reply arrives later through its listener, which clears and refills the
            // adapter.
            channelSearchAdapter.addData(list);
        }
    }
}
