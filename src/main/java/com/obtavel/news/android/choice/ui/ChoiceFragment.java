/*
 * Shows a pull-to-refresh list of news items, two to a row, under an auto-cycling pager of topic
 * items with a row of radio-button dots. When the view is created, a background task reads cached
 * topics and news from ChoiceTable and shows them, then requests a fresh first page from the
 * network. Pull-down repeats that refresh, while pull-up and a scroll-triggered pre-load append
 * further pages counted by mLoadingUpPage. Each network response goes through a listener built by
 * createNetListener, which updates paging state, rebinds the header and list adapters and rewrites
 * the cache. Tapping an item opens MyWebViewActivity with the whole list, and like-count changes
 * come back through a static page-change listener into the list, the cache and the week and month
 * ranking fragments.
 */
package com.obtavel.news.android.choice.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.android.view.pullrefresh.PullToRefreshBase;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.api.ChoiceApi;
import com.obtavel.news.android.choice.api.IChoiceJsonListener;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.db.table.ChoiceTable;
import com.obtavel.news.android.rank.ui.list.BaseFramgent;
import com.obtavel.news.android.rank.ui.list.ListFragmentManager;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.AppUpdateUtil;
import com.obtavel.news.android.util.DensityUtil;
import com.obtavel.news.android.util.ImageLoaderUtil;
import com.obtavel.news.android.util.ScreenUtil;
import com.obtavel.news.android.util.ZolStatisticsUtil;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;
import com.obtavel.news.android.view.refresh.RefreshFooter;
import com.obtavel.news.android.view.refresh.RefreshHeader;
import com.obtavel.news.android.view.refresh.RefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 精选是的主体Fragment
 */
public class ChoiceFragment extends Fragment {
    /**
     * Lock shared by every network callback this fragment creates, so responses of different
     * loading types update paging, lists and cache one at a time.
     */
    private final Byte SYNCHRONIZED_FLAG = 1;
    /**
     * Set in onCreate to the most recently created instance; being static, it outlives this
     * fragment's views.
     */
    public static ChoiceFragment instance;
    private RelativeLayout mRootView;
    private RefreshListView mRefreshListView;
    private ListView mListView;
    private RefreshAdapter mRefreshAdapter;
    private HeaderAdapter mHeaderAdapter;
    private CycleViewPager mHeaderViewPager;
    private RadioGroup mHeaderPoints;
    private RelativeLayout mHeaderRoot;
    /**
     * Topic items backing the header pager; HeaderAdapter and loadPoinits both read this same
     * list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<ChoiceItem> mListHeaderNewsDatas;
    /**
     * News items backing RefreshAdapter; replaced on reset or pull-down, appended to on pull-up or
     * pre-load.
     */
    private List<ChoiceItem> mListNewsDatas;
    private LayoutInflater mLayoutInflater;
    /**
     * Header pager height in pixels, three quarters of the screen width; passed to every header
     * page through its arguments.
     */
    private int mHeaderItemHeight;
    /**
     * Value passed to header pages under KEY_ITEM_TITLE_Y: dot height plus 30 pixels.
     */
    private int mHeaderTitleY;
    /**
     * 上拉加载的页码
     */
    private int mLoadingUpPage = 1;
    /**
     * 标识向上或向下的Type，top为向上
     */
    private boolean mMoveType;
    /**
     * 缓冲的开关，正在缓存就不会再调用预加载新闻数据
     */
    private boolean isPreLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // preInit runs before onCreateView, because initHeader needs mLayoutInflater and the lists
        // must exist before any adapter reads them.
        super.onCreate(savedInstanceState);
        preInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_choice, container, false);
        // Order matters: initView sets mListView, which initHeader uses when restoring adapters,
        // and setListener needs the header pager that initHeader looks up.
        initView();
        initHeader();
        setListener();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached content is shown first; CacheTask then starts the network refresh on its own.
        queryNewsDataFromCache();
        ZolStatisticsUtil.statisticsAppState(ZolStatisticsUtil.AppState.START);
        // ChoiceFragment ui初始化ok时检查app更新
        AppUpdateUtil.update(getActivity());
    }

    @Override
    public void onPause() {
        // The header stops cycling while the fragment is paused; onResume restarts it.
        super.onPause();
        // statistics
        MobclickAgent.onPageEnd("MainChoice");

        // header pause
        mHeaderViewPager.pauseCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // statistics
        MobclickAgent.onPageStart("MainChoice");

        // header resume
        mHeaderViewPager.resumeCycle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reflectively sets the support Fragment's private mChildFragmentManager field to null on
        // detach, so a later getChildFragmentManager call builds a new one; if that field does not
        // exist or cannot be set, detach fails with a RuntimeException.
        try {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pre-load listener is static, so clearing it here stops pre-loaded pages from being
        // handed to a receiver once this fragment is destroyed.
        iPreRequestNewsDataListener = null;
    }

    private void preInit() {
        instance = this;
        // getActivity is not null here because onCreate runs after onAttach.
        mLayoutInflater = getActivity().getLayoutInflater();
        mListHeaderNewsDatas = new ArrayList<ChoiceItem>();
        mListNewsDatas = new ArrayList<ChoiceItem>();
    }

    private void initView() {
        // initView ends with the refresh header showing; it is closed later, either by the
        // response to CacheTask's reset request or directly by CacheTask when offline.
        mRefreshListView = (RefreshListView) mRootView
                .findViewById(R.id.pull_to_refresh_listView);
        mListView = mRefreshListView.getRefreshableView();
        //禁用下拉自动加载
        mRefreshListView.setScrollLoadEnabled(false);
        //启用上拉加载
        mRefreshListView.setPullLoadEnabled(true);
        //启用下拉刷新
        mRefreshListView.setPullRefreshEnabled(true);
        //让添加刷新头隐藏
        int headerH = 0;
        // Falls back to 60dp when RefreshHeader.LAYOUT_SHOW_HEIGHT is still 0, so the list is
        // always shifted up by some header height.
        if (RefreshHeader.LAYOUT_SHOW_HEIGHT == 0) {
            headerH = DensityUtil.dip2px(60);
        } else {
            headerH = RefreshHeader.LAYOUT_SHOW_HEIGHT;
        }
        //让ListView看起来像是没添加刷新头一样
        mRefreshListView.scrollBy(0, -headerH);
        //让刷新头显示
        mRefreshListView.setStartRefreshing();

        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelectionAfterHeaderView();
        mListView.setCacheColorHint(getActivity().getResources().getColor(
                android.R.color.transparent));
        mListView.setBackgroundColor(getResources().getColor(
                android.R.color.white));
    }

    private void initHeader() {
        // Inflated without a parent; the header joins the list only once topic data exists
        // (loadHeaderData) or when an adapter survives view recreation (below).
        mHeaderRoot = (RelativeLayout) mLayoutInflater.inflate(
                R.layout.choice_header, null, false);
        mHeaderViewPager = (CycleViewPager) mHeaderRoot
                .findViewById(R.id.choice_header_viewpager);
        mHeaderPoints = (RadioGroup) mHeaderRoot
                .findViewById(R.id.choice_header_points);

        // 根据屏幕大小设置ViewPager大小
        mHeaderItemHeight = (int) (ScreenUtil.getScreenWidth() * 0.75f);
        // Example: on a 1080-pixel-wide screen the pager is 810 pixels tall; with 12-pixel dots
        // the dot row gets top margin 810 - 12 - 20 = 778 and mHeaderTitleY becomes 12 + 30 = 42.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderViewPager
                .getLayoutParams();
        layoutParams.height = mHeaderItemHeight;
        // 根据points大小设置排版
        int pointH = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.icon_point_pressed)).getBitmap().getHeight();
        RelativeLayout.LayoutParams pointsLayoutParams = (RelativeLayout.LayoutParams) mHeaderPoints
                .getLayoutParams();
        pointsLayoutParams.topMargin = mHeaderItemHeight - pointH - 20;
        pointsLayoutParams.height = pointH;

        mHeaderTitleY = pointH + 20 + 10;

        // When the view is recreated (detach and attach), the kept header fragments are restored
        // into the new header's pager, so the header goes back first; the kept adapters follow.
        if (mHeaderAdapter != null) {
            mListView.addHeaderView(mHeaderRoot);
            mHeaderViewPager.setAdapter(mHeaderAdapter);
        }
        // mRefreshAdapter is a fragment field, so it survives onCreateView and is simply attached
        // to the new ListView.
        if (mRefreshAdapter != null) {
            mListView.setAdapter(mRefreshAdapter);
        }
    }

    private void setListener() {
        mHeaderViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Widths of the pressed and normal dot bitmaps, read once when the listener is
                    // created.
                    private final int pointPressed = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.icon_point_pressed))
                            .getBitmap().getWidth();
                    private final int pointNormal = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.icon_point_normal))
                            .getBitmap().getWidth();

                    @Override
                    public void onPageSelected(int positon) {
                        // Resizes and checks the dot for the new page, then calls startNextItem on
                        // every selection, whether it came from a swipe or from the cycle itself.
                        setRadioButtonW(positon);
                        mHeaderViewPager.startNextItem();
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    /**
                     * 设置 radioButton大小
                     *
                     * @param positon 当前选中的postion
                     */
                    private void setRadioButtonW(int positon) {
                        // Example: with 3 dots and positon 1, dot 1 gets the pressed width and is
                        // checked, which unchecks the others within the RadioGroup; dots 0 and 2
                        // get the normal width.
                        int size = mHeaderPoints.getChildCount();
                        for (int i = 0; i < size; i++) {
                            RadioButton radioButton = (RadioButton) mHeaderPoints
                                    .getChildAt(i);
                            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) radioButton
                                    .getLayoutParams();
                            if (i == positon) {
                                layoutParams.width = pointPressed;
                                radioButton.setChecked(true);
                            } else {
                                layoutParams.width = pointNormal;
                            }
                            radioButton.setLayoutParams(layoutParams);
                        }
                    }
                });

        mRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // requestNewsData does nothing offline, so the header has to be closed
                        // here or it would stay open.
                        if (!NetConnect.hasNet()) {
                            pullDownRefreshComplete();
                            return;
                        }
                        AnchorPointUtil.addAnchorPoint("jx_sx");
                        // LOADING_DOWN makes the response replace the list, rebuild the header and
                        // topic cache, and reset mLoadingUpPage to 1.
                        requestNewsData(IChoiceJsonListener.LoadingType.LOADING_DOWN, ChoiceApi.CHOICE_NEWS_DEFAULT_PAGES);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!NetConnect.hasNet()) {
                            pullUpRefreshComplete();
                            return;
                        }
                        // While a pre-load is running no second request is made; the footer stays
                        // open until the pre-load's response or error closes it through
                        // resumeLayout.
                        if (!isPreLoading) {
                            AnchorPointUtil.addAnchorPoint("jx_jz");
                            // Requests the counter's current page; the counter advances only after
                            // a non-empty answer.
                            requestNewsData(IChoiceJsonListener.LoadingType.LOADING_UP,
                                    mLoadingUpPage);
                        }
                    }
                });
        mRefreshListView.setMoveListener(new RefreshListView.MoveListener() {

            @Override
            public void move(boolean topType) {
                // Direction last reported by the list while dragging; onScroll pre-loads only
                // while this is true.
                mMoveType = topType;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // showedCount from the previous onScroll call, so reaching the same count on
            // consecutive scroll events triggers at most one pre-load.
            private int lastCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (!NetConnect.hasNet() || !mMoveType) {
                    return;
                }
                int headerCount = mListView.getHeaderViewsCount();
                // Rows shown from the top, not counting header views. Example: one header,
                // firstVisibleItem 3 and visibleItemCount 3 give 5; with mLoadingUpPage 1 that
                // equals 1 * 5, so the next page is pre-loaded.
                int showedCount = firstVisibleItem + visibleItemCount - headerCount;
                // 显示到当前页的末尾时预加载下一页
                if (showedCount == mLoadingUpPage * 5
                        && showedCount != lastCount) {
                    if (!isPreLoading) {
                        preRequestNewsData();
                    }
                }
                lastCount = showedCount;
            }
        });
    }

    /**
     * 加载后台传过来的字段并展示数据
     *
     * @param listDatas
     * @param loadingType
     */
    private void loadDatas(List<ChoiceItem> listDatas,
                           IChoiceJsonListener.LoadingType loadingType) {
        // Closes the matching pull indicator before rebinding; when the list is null nothing at
        // all happens.
        if (listDatas != null) {
            // reset refreshList
            resumeLayout(loadingType);
            // load news
            loadAndShowDatas(listDatas, loadingType);
        }
    }

    /**
     * 加载具体的新闻数据
     *
     * @param listDatas
     * @param loadingType
     */
    private void loadAndShowDatas(List<ChoiceItem> listDatas,
                                  IChoiceJsonListener.LoadingType loadingType) {
        // An empty list leaves the current items untouched, so a request that returns nothing does
        // not blank the screen.
        if (!listDatas.isEmpty()) {
            // Example: with 20 items shown, a pull-down returning 10 leaves 10 items, while a
            // pull-up returning 10 leaves 30.
            if (loadingType == IChoiceJsonListener.LoadingType.LOADING_RESET || loadingType == IChoiceJsonListener.LoadingType.LOADING_DOWN) {
                mListNewsDatas.clear();
                mListNewsDatas.addAll(listDatas);
            } else if (loadingType == IChoiceJsonListener.LoadingType.LOADING_UP || loadingType == IChoiceJsonListener.LoadingType.LOADING_PRE) {
                mListNewsDatas.addAll(listDatas);
            }

            // The adapter is created on the first data; later calls only notify it, since
            // RefreshAdapter reads mListNewsDatas directly.
            if (mRefreshAdapter == null) {
                mRefreshAdapter = new RefreshAdapter();
                mListView.setAdapter(mRefreshAdapter);
            } else {

                mRefreshAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载头部数据
     *
     * @param listDatas
     */
    private void loadHeaderData(List<ChoiceItem> listDatas) {
        // Null or empty topics keep the previous header and adapter as they are.
        if (listDatas != null && !listDatas.isEmpty()) {
            // The header is added only when the list has no header views, so repeated refreshes
            // keep a single header.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mHeaderRoot);
            }
            mListHeaderNewsDatas.clear();
            mListHeaderNewsDatas.addAll(listDatas);
            if (mHeaderAdapter == null) {
                // Uses the child fragment manager because the header pages are fragments nested
                // inside this one.
                mHeaderAdapter = new HeaderAdapter(getChildFragmentManager());
                mHeaderViewPager.setAdapter(mHeaderAdapter);
            } else {
                // getItemPosition returns POSITION_NONE, so this notify rebuilds every header page
                // from the refilled list.
                mHeaderAdapter.notifyDataSetChanged();
            }
            // 在setAdapter操作下startCycle
            mHeaderViewPager.startCycle(mListHeaderNewsDatas.size());
        }
    }

    /**
     * 加载数据完成后points的处理
     */
    private void loadPoinits() {
        // Builds one dot per topic, each at the pressed width; setRadioButtonW sets the others to
        // the normal width on the next page selection. Example: 3 topics give three dots with left
        // margin 10 and right margin 10 on the first two only, with the first dot checked.
        int pointW = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.icon_point_pressed)).getBitmap().getWidth();
        if (mHeaderPoints.getChildCount() > 0) {
            mHeaderPoints.removeAllViews();
        }
        int pointCount = mListHeaderNewsDatas.size();
        for (int i = 0; i < mListHeaderNewsDatas.size(); i++) {
            RadioButton radioButton = (RadioButton) mLayoutInflater.inflate(
                    R.layout.choice_header_point, mHeaderPoints, false);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.width = pointW;
            if (i < pointCount - 1) {
                layoutParams.rightMargin = 10;
            }
            mHeaderPoints.addView(radioButton, layoutParams);
        }
        if (pointCount > 0) {
            ((RadioButton) mHeaderPoints.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 更新新闻的数据
     *
     * @param loadingType
     */
    private void resumeLayout(IChoiceJsonListener.LoadingType loadingType) {
        // DOWN and RESET close the header spinner, UP and PRE close the footer.
        if (loadingType == IChoiceJsonListener.LoadingType.LOADING_DOWN || loadingType == IChoiceJsonListener.LoadingType.LOADING_RESET) {
            pullDownRefreshComplete();
        } else if (loadingType == IChoiceJsonListener.LoadingType.LOADING_UP || loadingType == IChoiceJsonListener.LoadingType.LOADING_PRE) {
            pullUpRefreshComplete();
        }
    }

    /**
     * 获取缓存的精选栏目的服务器数据
     */
    private HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>> getDatasFromCache() {
        // Each of the topic and news lists appears in the map only when non-empty, so the caller
        // checks keys rather than nulls.
        HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>> maps = new HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>>();
        ArrayList<ChoiceItem> listTopicDatas = ChoiceTable.getInstance()
                .queryNewsByDataType(ChoiceTable.DataType.TOPIC);
        ArrayList<ChoiceItem> listNewsDatas = ChoiceTable.getInstance()
                .queryNewsByDataType(ChoiceTable.DataType.NEWS);
        if (listTopicDatas != null && !listTopicDatas.isEmpty()) {
            maps.put(ChoiceTable.DataType.TOPIC, listTopicDatas);
        }
        if (listNewsDatas != null && !listNewsDatas.isEmpty()) {
            maps.put(ChoiceTable.DataType.NEWS, listNewsDatas);
        }
        return maps;
    }

    /**
     * 在缓冲中获取数据并显示
     */
    private void queryNewsDataFromCache() {
        // The database read runs off the UI thread; CacheTask.onPostExecute shows the result on
        // the UI thread and then starts the network refresh.
        new CacheTask().execute();
    }

    /**
     * 请求新闻数据
     *
     * @param loadingType
     * @param page
     */
    private void requestNewsData(IChoiceJsonListener.LoadingType loadingType, int page) {
        // Offline, the request is skipped without notice; callers that opened a pull indicator
        // must close it themselves.
        if (NetConnect.hasNet()) {
            new ChoiceNewsTask(loadingType).execute(page);
        }
    }

    /**
     * 预加载新闻数据
     */
    private void preRequestNewsData() {
        if (NetConnect.hasNet()) {
            // The busy flag is set only when a request actually goes out; the PRE branch of the
            // net listener, or its setError, clears it again.
            isPreLoading = true;
            requestNewsData(IChoiceJsonListener.LoadingType.LOADING_PRE, mLoadingUpPage);
        }
    }

    /**
     * 数据预加载成功后回调
     */
    private static IPreRequestNewsDataListener iPreRequestNewsDataListener;

    /**
     * Static holder for the receiver of pre-loaded pages; each call replaces the previous
     * receiver, and onDestroy clears it.
     */
    public static void setIPreRequestNewsDataListener(IPreRequestNewsDataListener iPreRequestNewsDataListener) {
        ChoiceFragment.iPreRequestNewsDataListener = iPreRequestNewsDataListener;
    }

    public static interface IPreRequestNewsDataListener {
        void ok(ArrayList<ChoiceItem> listNews);
    }

    /**
     * Forwards only non-empty pre-load results; listNews must be an ArrayList, otherwise the cast
     * throws ClassCastException.
     */
    private void notifyPreQuestDatasOk(List<ChoiceItem> listNews) {
        if (iPreRequestNewsDataListener != null && listNews != null && !listNews.isEmpty()) {
            iPreRequestNewsDataListener.ok((ArrayList<ChoiceItem>) listNews);
        }
    }

    /**
     * 如果加载到数据，页码加一
     */
    private void saveUpLoadingPage(List<ChoiceItem> listDatas) {
        // Example: when mLoadingUpPage is 2 and page 2 returns items, the next pull-up or pre-load
        // asks for page 3; an empty page leaves it at 2.
        if (listDatas != null && !listDatas.isEmpty()) {
            mLoadingUpPage++;
        }
    }

    /**
     * 刷新刷的时候reset mLoadingUpPage = 1
     */
    private void resetUpLoadingPage() {
        mLoadingUpPage = 1;
    }

    /**
     * 显示正在加载上拉加载的更多文字
     */
    private void showLoadingUpEndText(RefreshFooter.FooterEnum footerEnum) {
        mRefreshListView.setFooterText(footerEnum);
    }

    /**
     * 是否显示已经滚到最低端的文字
     *
     * @param listNews
     */
    private void hasShowLoaingUpEndText(List<ChoiceItem> listNews) {
        // A null or empty page switches the footer to LOADING_NO_MORE; any items switch it back to
        // LOADIND_LOADING.
        if (listNews == null || listNews.isEmpty()) {
            showLoadingUpEndText(RefreshFooter.FooterEnum.LOADING_NO_MORE);
        } else {
            showLoadingUpEndText(RefreshFooter.FooterEnum.LOADIND_LOADING);
        }
    }

    /**
     * 上拉加载更多进行后续operate
     */
    private void pullUpRefreshComplete() {
        mRefreshListView.onPullUpRefreshComplete();
    }

    /**
     * 下拉刷新进行后续operate
     */
    private void pullDownRefreshComplete() {
        mRefreshListView.onPullDownRefreshComplete();
    }

    /**
     * 在ui中点击喜欢的操作
     *
     * @param position
     * @param likeCount
     */
    private void refreshWhenPressedFavorite(int position, int likeCount) {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (position >= firstVisiblePosition
                && position <= lastVisiblePosition) {
            View itemView = mListView.getChildAt(position
                    - firstVisiblePosition + 1);
            int flag = position % 2;
            RefreshAdapter.Holder holder = null;
            if (flag == 0) {
                holder = (RefreshAdapter.Holder) itemView
                        .getTag(R.string.choice_news_tag_1);
            } else if (flag == 1) {
                holder = (RefreshAdapter.Holder) itemView
                        .getTag(R.string.choice_news_tag_2);
            }
            if (holder != null) {
                holder.setLickCount(likeCount);
                itemView.invalidate();
            }
        }
    }

    /**
     * 在ui中点击喜欢的操作2
     *
     * @param position
     * @param likeCount
     */
    private void refreshWhenPressedFavorite2(int position, int likeCount) {
        // position is an index into mListNewsDatas, not a list row; notifyDataSetChanged then
        // rebinds the visible rows from the updated item. An index outside the list throws
        // IndexOutOfBoundsException.
        mListNewsDatas.get(position).setFavouriteCount(likeCount);
        mRefreshAdapter.notifyDataSetChanged();
    }

    private void updateCacheData(String newsId, int likeCount) {
        // Writes the new count into the cached row for this news ID, so the next CacheTask read
        // shows it.
        ChoiceTable.getInstance().updateFavouriteCount(newsId, likeCount);
    }

    private void updateRankData(String newsId, int likeCount) {
        // Empty IDs are ignored; each ranking fragment is updated only if ListFragmentManager
        // currently holds it.
        if (!TextUtils.isEmpty(newsId)) {
            BaseFramgent weekFragment = ListFragmentManager.getInstance()
                    .getWeekFragment();
            BaseFramgent monthFragment = ListFragmentManager.getInstance()
                    .getMonthFragment();
            if (weekFragment != null) {
                weekFragment.updateUIAndCache(newsId, likeCount);
            }
            if (monthFragment != null) {
                monthFragment.updateUIAndCache(newsId, likeCount);
            }
        }
    }

    public void updateUIAndCache(String newsId, int likeCount) {
        // Returns early on an empty ID or when no items are loaded.
        if (TextUtils.isEmpty(newsId) || mListNewsDatas == null
                || mListNewsDatas.isEmpty()) {
            return;
        }
        int position = -1;
        // Linear search where the first item with a matching news ID wins; an unknown ID changes
        // nothing. Unlike pressedFavorite, this path does not forward to the ranking fragments.
        for (int i = 0; i < mListNewsDatas.size(); i++) {
            if (mListNewsDatas.get(i).getNewsID().equals(newsId)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            // 直接刷新UI
            refreshWhenPressedFavorite2(position, likeCount);
            // 刷新成功后直接更新缓存
            updateCacheData(newsId, likeCount);
        }
    }

    /**
     * A new listener is built and set statically on MyWebViewActivity for each click, so the web
     * view calls back into the fragment that launched it.
     */
    private MyWebViewActivity.PageChangeListener createPageChangeListener() {
        // Webview界面更新主页面UI时进行相关接口的调用
        MyWebViewActivity.PageChangeListener pageChangeListener = new MyWebViewActivity.PageChangeListener() {

            // position arrives as the data index sent under LIST_ITEM_POSITION; the count goes to
            // the list, then the cache, then the week and month ranking fragments.
            @Override
            public void pressedFavorite(int position, int likeCount,
                                        String newsId, boolean selected) {
                /**
                 * 为了保证精彩推荐、一周、一月的数据的同步，做的以下假设
                 * 对于ListView(Listview适配器数据源为datas)中的SingleItem(即datas中的SingleData),存在一个唯一的id:newsId
                 * 查找ListView可以用id唯一确定。此id对应于bean中的NewsID。
                 */
                // 直接刷新UI
                refreshWhenPressedFavorite2(position, likeCount);
                // 刷新成功后直接更新缓存
                updateCacheData(newsId, likeCount);
                // 更新排行榜的一周、一月的数据库缓存和界面显示
                updateRankData(newsId, likeCount);
            }

            @Override
            public void requestNewDatas() {
                // Lets the web view ask for the next page; the loaded items are handed to whatever
                // receiver was set through setIPreRequestNewsDataListener.
                preRequestNewsData();
            }
        };
        return pageChangeListener;
    }

    /**
     * 为了处理网络请求的回调会有时间差，在回调接口中加入同步代码块
     */
    private IJsonListener createNetListener(final IChoiceJsonListener.LoadingType loadingType) {
        IJsonListener iJsonListener = new IChoiceJsonListener() {

            @Override
            public void setJsonObjectData(JSONObject jsonObject) {
                // The parent handling runs first; listNews and listTopics used below are inherited
                // fields read after it has processed the JSON.
                synchronized (SYNCHRONIZED_FLAG) {
                    super.setJsonObjectData(jsonObject);
                    if (loadingType == IChoiceJsonListener.LoadingType.LOADING_UP) {
                        // A pull-up advances the page only on a non-empty result and sets the
                        // footer text from it.
                        saveUpLoadingPage(listNews);
                        hasShowLoaingUpEndText(listNews);
                    } else if (loadingType == IChoiceJsonListener.LoadingType.LOADING_RESET) {
                        // Page 0 replaces the list, so paging restarts at page 1 here too.
                        resetUpLoadingPage();
                        showTopic();
                    } else if (loadingType == IChoiceJsonListener.LoadingType.LOADING_DOWN) {
                        // A pull-down restarts paging at 1 and rebuilds the header and topic cache
                        // from this response.
                        resetUpLoadingPage();
                        showTopic();
                    } else if (loadingType == IChoiceJsonListener.LoadingType.LOADING_PRE) {
                        // A pre-load advances the page the same way as a pull-up but leaves the
                        // footer text alone, then clears the busy flag so the next scroll
                        // threshold can fire.
                        saveUpLoadingPage(listNews);
                        isPreLoading = false;
                        // 预加载成功后进行后续处理
                        notifyPreQuestDatasOk(listNews);
                    }
                    // For DOWN and RESET, showTopic has already emptied the cache, so this insert
                    // leaves only this response's topics and news; for UP and PRE the new news is
                    // added to what is cached.
                    loadDatas(listNews, loadingType);
                    ChoiceTable.getInstance().insert(listNews,
                            ChoiceTable.DataType.NEWS);
                }
            }

            @Override
            public void setError(VolleyError error) {
                // Clearing the flag on failure lets the next scroll threshold try the pre-load
                // again; the indicator for this type is closed either way.
                if (loadingType == IChoiceJsonListener.LoadingType.LOADING_PRE) {
                    isPreLoading = false;
                }
                resumeLayout(loadingType);
            }

            /**
             * 有头部的拉进行后续处理
             */
            private void showTopic() {
                // The header and dots are rebuilt before the cache is touched; deleteAll runs
                // before the news insert in setJsonObjectData, so that insert is kept.
                loadHeaderData(listTopics);
                loadPoinits();

                //刷新精选的时候，先删除缓存
                ChoiceTable.getInstance().deleteAll();
                ChoiceTable.getInstance().insert(listTopics,
                        ChoiceTable.DataType.TOPIC);
            }
        };
        return iJsonListener;
    }

    /**
     * 翻页转换的Adapter
     *
     */
    class HeaderAdapter extends FragmentPagerAdapter {
        private Map<Integer, HeaderFragment> mMapHeader = new LinkedHashMap<Integer, HeaderFragment>();

        public HeaderAdapter(FragmentManager fm) {
            super(fm);
        }

        private void setBundle(HeaderFragment fragment,
                               ArrayList<ChoiceItem> listDatas, int position) {
            // Each page gets the pager height, the title value, its own index and the whole topic
            // list, not just a single item.
            Bundle bundle = new Bundle();
            bundle.putInt(HeaderFragment.KEY_ITEM_HEIGHT, mHeaderItemHeight);
            bundle.putInt(HeaderFragment.KEY_ITEM_TITLE_Y, mHeaderTitleY);
            bundle.putSerializable(HeaderFragment.KEY_DATA_POSITION, position);
            bundle.putSerializable(HeaderFragment.KEY_TOPIC_DATAS, listDatas);
            fragment.setArguments(bundle);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HeaderFragment headerFragment;
            try {
                // The superclass first looks in the FragmentManager for a fragment already made
                // for this position and calls getItem only if none exists; any exception it throws
                // is caught and a new page with fresh arguments is returned.
                headerFragment = (HeaderFragment) super.instantiateItem(
                        container, position);
            } catch (Exception e) {
                headerFragment = new HeaderFragment();
                setBundle(headerFragment, mListHeaderNewsDatas, position);
            }
            return headerFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // 先从map中取，没有再创建
            HeaderFragment headerFragment = mMapHeader.get(position);
            if (headerFragment == null) {
                headerFragment = new HeaderFragment();
                setBundle(headerFragment, mListHeaderNewsDatas, position);
            }
            return headerFragment;
        }

        @Override
        public int getCount() {
            // The page count follows mListHeaderNewsDatas, so it changes as soon as that list is
            // refilled, even before notifyDataSetChanged.
            return mListHeaderNewsDatas.size();
        }

        // 返回POSITION_NONE，刷新数据时重建页面
        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * 从缓冲中获取数据的任务
     */
    class CacheTask extends
            AsyncTask<Void, Void, HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>>> {

        @Override
        protected HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>> doInBackground(
                Void... params) {
            // recv message from cache
            return getDatasFromCache();
        }

        @Override
        protected void onPostExecute(
                HashMap<ChoiceTable.DataType, ArrayList<ChoiceItem>> choiceDatas) {
            super.onPostExecute(choiceDatas);
            // Cached topics and news are shown first; the news goes through LOADING_RESET, which
            // replaces whatever the list held.
            if (choiceDatas != null && !choiceDatas.isEmpty()) {
                if (choiceDatas.containsKey(ChoiceTable.DataType.TOPIC)) {
                    loadHeaderData(choiceDatas.get(ChoiceTable.DataType.TOPIC));
                    loadPoinits();
                }
                if (choiceDatas.containsKey(ChoiceTable.DataType.NEWS)) {
                    loadAndShowDatas(choiceDatas.get(ChoiceTable.DataType.NEWS),
                            IChoiceJsonListener.LoadingType.LOADING_RESET);
                }
            }
            // 请求服务器更新和缓存
            if (NetConnect.hasNet()) {
                // The response to this reset closes the header spinner that initView opened;
                // offline, the spinner is closed directly.
                requestNewsData(IChoiceJsonListener.LoadingType.LOADING_RESET, ChoiceApi.CHOICE_NEWS_DEFAULT_PAGES);
            } else {
                pullDownRefreshComplete();
            }
        }

    }

    /**
     * 获取网络新闻数据的任务
     */
    class ChoiceNewsTask extends AsyncTask<Integer, Void, String> {
        private IChoiceJsonListener.LoadingType loadingType;

        public ChoiceNewsTask(IChoiceJsonListener.LoadingType loadingType) {
            this.loadingType = loadingType;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Builds the URL for the requested page and passes the response to a new net listener
            // bound to this task's loading type; the task returns null because the listener does
            // all the handling.
            String url = ChoiceApi.getChoiceNewsUrl(params[0]);
            NetConnect.doGet(url, createNetListener(loadingType));
            return null;
        }

    }

    /**
     * 为listView进行数据加载的Adapter
     *
     */
    class RefreshAdapter extends BaseAdapter {
        /**
         * rows and dataType are written by getCount and read by getDatas, so getView relies on
         * getCount having run for the current data size.
         */
        private int rows;
        /**
         * true=新闻条数为偶数，false=新闻条数为奇数。
         */
        private boolean dataType;
        private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The view's parent is the item cell; once its image arrives, the cell's shape
                // overlay is shown, and resetUI hides it again when the row is reused.
                ViewGroup rootView = (ViewGroup) view.getParent();
                if (rootView.findViewById(R.id.choice_item_shape) != null) {
                    rootView.findViewById(R.id.choice_item_shape).setVisibility(
                            View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        public RefreshAdapter() {
        }

        @Override
        public int getCount() {
            // Two news items per row, so rows is size / 2 rounded up. Example: 7 items give flag
            // 1, rows 4 and dataType false; 6 items give rows 3 and dataType true.
            if (mListNewsDatas == null || mListNewsDatas.isEmpty()) {
                return 0;
            } else {
                int size = mListNewsDatas.size();
                int flag = size % 2;
                rows = size / 2 + flag;
                if (flag == 0) {
                    dataType = true;
                } else {
                    dataType = false;
                }
                return rows;
            }
        }

        @Override
        public Object getItem(int position) {
            return mListNewsDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder1;
            Holder holder2;
            // A row holds two cells, choice_new_1 and choice_new_2, each with its own Holder
            // stored on the row view under a string-resource tag key.
            if (convertView == null) {
                holder1 = new Holder();
                holder2 = new Holder();
                convertView = mLayoutInflater.inflate(R.layout.choice_item,
                        null, false);
                RelativeLayout choice_new1 = (RelativeLayout) convertView
                        .findViewById(R.id.choice_new_1);
                RelativeLayout choice_new2 = (RelativeLayout) convertView
                        .findViewById(R.id.choice_new_2);

                holder1.rootView = choice_new1;
                holder2.rootView = choice_new2;

                holder1.tagView = (TagView) choice_new1
                        .findViewById(R.id.choice_item_tag);
                holder1.textTitle = (TextView) choice_new1
                        .findViewById(R.id.choice_item_title);
                holder1.textLikeCoumt = (TextView) choice_new1
                        .findViewById(R.id.choice_item_like_count);
                holder1.imgNew = (ImageView) choice_new1
                        .findViewById(R.id.choice_item_img);
                holder1.shape = choice_new1.findViewById(R.id.choice_item_shape);

                holder2.tagView = (TagView) choice_new2
                        .findViewById(R.id.choice_item_tag);
                holder2.textTitle = (TextView) choice_new2
                        .findViewById(R.id.choice_item_title);
                holder2.textLikeCoumt = (TextView) choice_new2
                        .findViewById(R.id.choice_item_like_count);
                holder2.imgNew = (ImageView) choice_new2
                        .findViewById(R.id.choice_item_img);
                holder2.shape = choice_new2.findViewById(R.id.choice_item_shape);
                convertView.setTag(R.string.choice_news_tag_1, holder1);
                convertView.setTag(R.string.choice_news_tag_2, holder2);
            } else {
                holder1 = (Holder) convertView
                        .getTag(R.string.choice_news_tag_1);
                holder2 = (Holder) convertView
                        .getTag(R.string.choice_news_tag_2);
            }

            // Both cells are cleared and hidden before binding, so a recycled row never shows an
            // old item; a cell without data stays INVISIBLE and keeps its space in the row.
            resetUI(holder1);
            resetUI(holder2);
            PressedItem[] choiceItems = getDatas(position);
            setItemData(holder1, choiceItems[0]);
            setItemData(holder2, choiceItems[1]);

            // Only cells with data get a click listener; index is the item's position in
            // mListNewsDatas.
            if (choiceItems[0] != null)
                setListener(holder1.rootView, choiceItems[0].index);
            if (choiceItems[1] != null)
                setListener(holder2.rootView, choiceItems[1].index);

            return convertView;
        }

        /**
         * 设置相关监听
         *
         * @param itmeRoot
         * @param position
         */
        private void setListener(View itmeRoot, final int position) {
            // Each bind replaces the cell's click listener with one bound to the current data
            // index.
            itmeRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 添加锚点
                    addAnchorPoint(position);

                    MyWebViewActivity
                            .setPageChangeListener(createPageChangeListener());
                    // The web view receives the full list, the tapped item's data index, and
                    // FROM_WHERE set to true.
                    Intent intent = new Intent(getActivity(),
                            MyWebViewActivity.class);
                    ArrayList<ChoiceItem> subList = getListDatas(position);
                    intent.putExtra(Constant.FROM_WHERE, true);
                    intent.putExtra(Constant.LIST_ITEM_POSITION, position);
                    intent.putExtra(Constant.LIST_LOAD, subList);
                    startActivity(intent);
                }

                private ArrayList<ChoiceItem> getListDatas(int position) {
                    // Returns a copy of the whole news list; position does not narrow it.
                    ArrayList<ChoiceItem> result = new ArrayList<ChoiceItem>();
                    result.addAll(mListNewsDatas);
                    return result;
                }
            });
        }

        /**
         * 为一条item解析得到相关的item数据
         *
         * @param position
         *            item的位置
         * @return 一个数组，数组里面可能有值或者为null
         */
        private PressedItem[] getDatas(int position) {
            // Maps a row to data indices. Example: with 7 items and 4 rows, row 1 gives indices 2
            // and 3, while row 3, the last, gives only index 6 and leaves the second slot null.
            PressedItem[] choiceItems = new PressedItem[2];
            int dataSize = mListNewsDatas.size();
            // With an even count every row is full, so indices position * 2 and position * 2 + 1
            // always exist.
            if (dataType) {
                // 能整除2
                int i = position * 2;
                choiceItems[0] = new PressedItem();
                choiceItems[1] = new PressedItem();

                ChoiceItem choiceItem1 = mListNewsDatas.get(i);
                ChoiceItem choiceItem2 = mListNewsDatas.get(i + 1);
                choiceItems[0].index = i;
                choiceItems[0].choiceItem = choiceItem1;
                choiceItems[1].index = i + 1;
                choiceItems[1].choiceItem = choiceItem2;
            } else {
                // 不能整除2
                if (position < rows - 1) {
                    int i = position * 2;
                    choiceItems[0] = new PressedItem();
                    choiceItems[1] = new PressedItem();
                    ChoiceItem choiceItem1 = mListNewsDatas.get(i);
                    ChoiceItem choiceItem2 = mListNewsDatas.get(i + 1);

                    choiceItems[0].index = i;
                    choiceItems[0].choiceItem = choiceItem1;
                    choiceItems[1].index = i + 1;
                    choiceItems[1].choiceItem = choiceItem2;
                } else {
                    choiceItems[0] = new PressedItem();
                    choiceItems[0].index = dataSize - 1;
                    choiceItems[0].choiceItem = mListNewsDatas
                            .get(dataSize - 1);
                }
            }
            return choiceItems;
        }

        /**
         * 设置一条Item的数据
         *
         * @param itemData
         */
        private void setItemData(Holder holder, PressedItem itemData) {
            // A null slot is skipped, leaving that cell in the cleared, invisible state set by
            // resetUI.
            if (itemData != null) {
                ChoiceItem choiceItem = itemData.choiceItem;
                holder.tagView.setTagDatas(choiceItem.getTagTitle());
                holder.textTitle.setText(choiceItem.getNewsTitle());
                holder.textLikeCoumt.setText(String.valueOf(choiceItem
                        .getFavouriteCount()));
                // The default drawable shows until the image arrives; imageLoadingListener then
                // reveals the cell's overlay.
                ImageLoaderUtil.loadImg(holder.imgNew,
                        choiceItem.getImageUrl_1(),
                        R.drawable.icon_choice_item_default, imageLoadingListener);
                holder.rootView.setVisibility(View.VISIBLE);
            }
        }

        private void resetUI(Holder holder) {
            holder.tagView.setTagDatas(null);
            holder.textTitle.setText("");
            holder.textLikeCoumt.setText("");
            holder.imgNew.setImageResource(R.drawable.icon_choice_item_default);
            holder.shape.setVisibility(View.GONE);
            holder.rootView.setVisibility(View.INVISIBLE);
        }

        /**
         * 添加ItemPosition锚点,ItemPosition从0-9
         *
         * @param position
         */
        private void addAnchorPoint(int position) {
            // Only data indices 0 to 9 are recorded; index 4, for example, produces the suffix 5.
            if (position >= 0 && position <= 9) {
                String anchorPiont = "jx_st_" + (position + 1);
                AnchorPointUtil.addAnchorPoint(anchorPiont);
            }
        }


        /**
         * item中用于复用的控件容器
         */
        private class Holder {
            View rootView;
            View shape;
            TagView tagView;
            TextView textTitle;
            TextView textLikeCoumt;
            ImageView imgNew;

            public void setLickCount(int lickCount) {
                this.textLikeCoumt.setText(String.valueOf(lickCount));
            }
        }

        /**
         * item实体
         */
        private class PressedItem {
            /**
             * index is the item's position in mListNewsDatas, used for the click target and the
             * anchor point; choiceItem is the item at that index.
             */
            int index;
            ChoiceItem choiceItem;
        }
    }
}
