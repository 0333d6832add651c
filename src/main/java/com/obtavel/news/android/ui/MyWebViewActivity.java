/*
 * Shows a list of news articles one at a time in two WebViews that take turns. The list and start
 * position come from the launching intent. When a page signals a pull-up, the next article loads
 * into the hidden view, and once it finishes an animation brings that view to the front and swaps
 * the roles. Links to recommended articles load in the visible view instead, and their news item
 * is fetched separately. Likes are stored locally at once, but they reach the server only when the
 * user pages on or leaves. An 8-second handler message reports a page load that is still
 * incomplete.
 */
package com.obtavel.news.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.choice.ui.ChoiceFragment;
import com.obtavel.news.android.db.table.FavoriteTable;
import com.obtavel.news.android.explore.api.ExploreAccessor;
import com.obtavel.news.android.explore.api.ExploreData;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.share.ShareChoiceActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.Toastutil;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;
import com.obtavel.news.android.view.CustomProgressBar;
import com.obtavel.news.android.view.CustomProgressBar.Status;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyWebViewActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "MyWebViewActivity";
	/**
	 * Articles to page through, read from the intent; currentPosition indexes it, and the choice
	 * listener may append more items while paging.
	 */
	private ArrayList<BaseItem> favoriteItemArrayList;
	private WebView myWebView,myWebView2;
	/**
	 * Last detail URL built, either by getItemUrl or for a recommended link; the retry tap on the
	 * progress bar reloads it.
	 */
	private String url;
	/**
	 * Index of the article on screen; it advances only in showWebView, after the next page has
	 * finished loading.
	 */
	private int currentPosition;
	private ImageView favoriteImage, shareInfo,mBackImage;
	private TextView favoriteCount;
	private CustomProgressBar loadProgress;
	private int mFavouriteCount;
	private String nextNewsTitle;
	private ImageView favoriteImageAnim;// 爱心的基本动画
	private ImageView favoriteImageFrameAnim;// 爱心的点赞变动画
	private AnimationDrawable animationDrawable;
	/**
	 * Static, so one listener serves every instance; it is set from outside through
	 * setPageChangeListener.
	 */
	private static PageChangeListener mPageChangeListener;
	private static final int WEBVIEW_LOADING_TIME_OUT = 1;
	private RelativeLayout webViewHead;
	/**
	 * Cleared by onReceivedError and by the load timeout, read in onPageFinished, and set back to
	 * true before each new load.
	 */
	private boolean isLoadSuccess = true;
	private boolean isFavorite = false;
	/**
	 * True while myWebView is the visible view; it flips only when the swap animation ends.
	 */
	private boolean isFirstWebView = true;
	/**
	 * True for loads shown directly in the visible view (the first article, recommended links),
	 * which get the progress bar and the timeout; false for next-article loads into the hidden
	 * view, which swap in when finished.
	 */
	private boolean isFirstLoadWebView = true;
	/**
	 * Set by a like tap and cleared once the like is sent by addFavouriteToServer.
	 */
	private boolean isFavoriteOperate = false;
	private String mNewsId;
	private ArrayList<BaseItem> Recommendlist;
	/**
	 * True while the visible page is a recommended article; likes and shares then use the first
	 * item of Recommendlist instead of the list entry.
	 */
	private boolean RecommenNEWS = false;
	private static final String RECOMMEND_NEWS_INFO = "recommend_news_info";
	Animation loadNextWebViewAnimat;
	private static final String NEWS_FAVOURITE_COUNT = "news_favourite_count";
	private Animation rotateAnimation;
	/**
	 * Delay in milliseconds before WEBVIEW_LOADING_TIME_OUT is handled.
	 */
	private long webViewLoadTimeOut = 8000l;

	/**
	 * Lets the opening screen mirror like changes and supply more articles when paging reaches the
	 * end of the list.
	 */
	public interface PageChangeListener {
		public void pressedFavorite(int position, int favouriteCount,
				String newsId, boolean isFavorite);

		public void requestNewDatas();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addSlidingFinish();
        addActInAnimation();
		setContentView(R.layout.zol_news_webview);
		initView();
		loadNextWebViewAnimat = AnimationUtils.loadAnimation(MyWebViewActivity.this, R.anim.activity_start);
	}

	/**
	 * Both WebViews are configured before anything loads, and the list must be read from the
	 * intent before getItemUrl indexes it.
	 */
	private void initView() {
		mBackImage = (ImageView) findViewById(R.id.back);
		favoriteCount = (TextView) findViewById(R.id.favorite_count);
		favoriteImage = (ImageView) findViewById(R.id.favorite_image);
		favoriteImageAnim = (ImageView) findViewById(R.id.favorite_image_anim);
		favoriteImageFrameAnim = (ImageView) findViewById(R.id.favorite_image_frame_anim);

		shareInfo = (ImageView) findViewById(R.id.share);
		
		mBackImage.setOnClickListener(this);
		favoriteImage.setOnClickListener(this);
		shareInfo.setOnClickListener(this);

		myWebView = (WebView) findViewById(R.id.my_web);
		myWebView2 = (WebView) findViewById(R.id.my_web2);
		loadProgress = (CustomProgressBar) findViewById(R.id.load_progress);
		loadProgress.setOnClickListener(this);
		webViewHead = (RelativeLayout) findViewById(R.id.webview_head);
		setWebViewinfo(myWebView);
		setWebViewinfo(myWebView2);
		MyApplication.getInstance().setSlidingFinish(this);

		Intent intent = getIntent();
		if (intent != null) {
			favoriteItemArrayList = (ArrayList<BaseItem>) intent
					.getSerializableExtra(Constant.LIST_LOAD);
			currentPosition = intent.getIntExtra(Constant.LIST_ITEM_POSITION, 0);
			boolean isFromChoice = intent.getBooleanExtra(Constant.FROM_WHERE, false);
			registerIPreRequestNewsDataListener(isFromChoice);
		}

		// The local variable hides the field; getItemUrl has already stored the same value in the
		// field for retries.
		String url = getItemUrl(currentPosition);
		if (url != null) {
			myWebView.loadUrl(url);
		}

		setFavoriteCount(currentPosition);
		getCurrentNewsId();
	}

	/**
	 * Builds the detail URL from the article's id and the URL-encoded title of the following
	 * article. For example, with 3 items, position 1 uses item 2's title, and position 2 uses an
	 * empty title. An out-of-range position leaves the field unchanged, so the previous URL (or
	 * null) is returned.
	 */
	public String getItemUrl(int position) {
		if (position < favoriteItemArrayList.size()) {
			String newsID = favoriteItemArrayList.get(position).getNewsID();
			if (position + 1 < favoriteItemArrayList.size()) {
				nextNewsTitle = favoriteItemArrayList.get(position + 1)
						.getNewsTitle();
				try {
					// If encoding throws, the raw title is used.
					nextNewsTitle = URLEncoder.encode(nextNewsTitle, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				nextNewsTitle = "";
			}
			url = String.format(ExploreAccessor.DETAILS_URL, newsID,
					nextNewsTitle);
		}
		Log.i(TAG,"最终Url=="+url);
		return url;
	}

	/**
	 * Clamps the position to the last index before reading the id that is passed to
	 * pressedFavorite.
	 */
	private void getCurrentNewsId() {
		if(currentPosition>=favoriteItemArrayList.size()){
			currentPosition = favoriteItemArrayList.size()-1;
		}
		mNewsId = favoriteItemArrayList.get(currentPosition).getNewsID();
	}

	/**
	 * Only when opened from the choice list: items it fetches later are appended here, so paging
	 * can go past the initial list; otherwise any earlier listener is cleared.
	 */
	private void registerIPreRequestNewsDataListener(boolean isFromChoice) {
		if (isFromChoice) {
			ChoiceFragment
					.setIPreRequestNewsDataListener(new ChoiceFragment.IPreRequestNewsDataListener() {

						@Override
						public void ok(ArrayList<ChoiceItem> listNewsDatas) {
							favoriteItemArrayList.addAll(listNewsDatas);
						}
					});
		} else {
			ChoiceFragment.setIPreRequestNewsDataListener(null);
		}
	}

	/**
	 * The heart reflects whether FavoriteTable holds this id, and the count shown is the one
	 * carried by the list item.
	 */
	public void setFavoriteCount(int position) {
		if (position < favoriteItemArrayList.size()) {
			BaseItem mItem = FavoriteTable.getInstance().queryItem(
					favoriteItemArrayList.get(position).getNewsID());
			if (mItem != null) {
				isFavorite = true;
				favoriteImage
						.setBackgroundResource(R.drawable.news_details_favorite);
			} else {
				isFavorite = false;
				favoriteImage
						.setBackgroundResource(R.drawable.news_details_favorite_nomal);
			}
			int mCount = favoriteItemArrayList.get(position)
					.getFavouriteCount();
			favoriteCount.setText(String.valueOf(mCount));
			Log.i(TAG, "点赞数==" + mCount + "   currentPosition==" + currentPosition);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Applied to both WebViews, so the clients below serve whichever one is currently loading.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewinfo(WebView webView) {

		webView.getSettings().setJavaScriptEnabled(true);
		// 设置webview支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		initUserAgent();
		WebChromeClient mWebChromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,
					boolean precomposed) {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}


		};
		webView.setWebChromeClient(mWebChromeClient);
		// 改写WebViewClient进行页面跳转时的控制
		WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page finished, so the pending timeout is dropped whatever the outcome.
				handler.removeMessages(WEBVIEW_LOADING_TIME_OUT);
				Log.i(TAG,"onPageFinished=="+isLoadSuccess+"   net="+NetConnect.hasNet());
				// On success, a direct load only hides the progress bar, while a hidden-view load
				// triggers the swap. Any pending like was already sent in the pullUp branch.
				if (isLoadSuccess && NetConnect.hasNet()) {
					loadProgress.setVisibility(View.GONE);
					if (!isFirstLoadWebView) {
						showWebView();
						isFavoriteOperate = false;
					}
				} else {
					// On failure, a direct load shows the error state (tapping it retries), while
					// a failed preload resets the pull-up control of the page still on screen.
					if (isFirstLoadWebView) {
						loadProgress.clearAnimation();
						loadProgress
								.setBackgroundResource(R.color.result_item_favorite_text);
						loadProgress.setVisibility(View.VISIBLE);
						loadProgress.setStatus(Status.ERROR);
					} else {
						Log.i(TAG,"javascript:loadReset()");
						if(isFirstWebView){
							myWebView.loadUrl("javascript:loadReset()");
						}else{
							myWebView2.loadUrl("javascript:loadReset()");
						}
					}
					isLoadSuccess = false;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "onPageStarted=="+ isFirstLoadWebView);
				// Only direct loads show progress and arm the timeout; preloads into the hidden
				// view stay silent.
				if (isFirstLoadWebView) {
					loadProgress.setVisibility(View.VISIBLE);
					loadProgress.setStatus(Status.LOADING);
					handler.sendEmptyMessageDelayed(WEBVIEW_LOADING_TIME_OUT, webViewLoadTimeOut);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading==" + url);
				boolean returnValue = true;
				// The page asks for the next article through this scheme; without network only its
				// pull-up control is reset.
				if (url.startsWith("app://pullUp")) {
					if (NetConnect.hasNet()) {
						isLoadSuccess = true;
						// Sent before paging clears RecommenNEWS, so a recommended article's like
						// goes to that article.
						if (isFavoriteOperate) {
							addFavouriteToServer();
						}
						loadNextPageInfo();
					} else {
						if(isFirstWebView){
							myWebView.loadUrl("javascript:loadReset()");
						}else{
							myWebView2.loadUrl("javascript:loadReset()");
						}
					}
				} else {
					// A recommended link: the heart state, URL and like target switch to that
					// article, and it loads into the visible view as a direct load.
					if (url.startsWith("app://goto/")) {
						String NewsId = url.substring(32, url.length());
						String recommenUrl = String.format(ExploreAccessor.DETAILS_URL, NewsId,"");
						MyWebViewActivity.this.url = recommenUrl;
						BaseItem mItem = FavoriteTable.getInstance().queryItem(NewsId);
						if (mItem != null) {
							isFavorite = true;
							favoriteImage.setBackgroundResource(R.drawable.news_details_favorite);
						} else {
							isFavorite = false;
							favoriteImage.setBackgroundResource(R.drawable.news_details_favorite_nomal);
						}
						// Marks this as a direct load, so it shows the progress bar and arms the
						// timeout like the first article does.
						isFirstLoadWebView = true;
						loadProgress.setBackgroundResource(R.color.transparent);
						RecommenNEWS = true;
						// Until the response arrives, or when it fails, there is no item rather than
						// the one of an earlier recommended article.
						Recommendlist = null;
						ExploreAccessor.getRecommendNewsInfo(creatStringListener(RECOMMEND_NEWS_INFO),NewsId);
						isLoadSuccess = true;
						if(isFirstWebView){
							myWebView.loadUrl(recommenUrl);
						}else{
							myWebView2.loadUrl(recommenUrl);
						}
						//推荐流量统计
						String [] index = url.split("&");
						if(index != null && index.length > 0){
							String recommendIndex = "";
							for(String tmp:index){
								if(tmp.startsWith("index=")){
									recommendIndex = tmp.replace("index=", "");
									break;
								}
							}
							if("0".equals(recommendIndex)){
								AnchorPointUtil.addAnchorPoint("xq_tj_1");
							}else if("1".equals(recommendIndex)){
								AnchorPointUtil.addAnchorPoint("xq_tj_2");
							}else if("2".equals(recommendIndex)){
								AnchorPointUtil.addAnchorPoint("xq_tj_3");
							}else if("3".equals(recommendIndex)){
								AnchorPointUtil.addAnchorPoint("xq_tj_4");
							}
						}
					} else {
						// Any other URL is left to the default WebViewClient behaviour.
						returnValue = super.shouldOverrideUrlLoading(view, url);
					}
				}

				return returnValue;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i(TAG,"onReceivedError");
				isLoadSuccess = false;
			}

		};
		webView.setWebViewClient(mWebViewClient);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});

	}

	private void initUserAgent() {
		myWebView.getSettings().getUserAgentString();
	}

	/**
	 * Back finishes, the progress bar retries a failed load, and the heart and share buttons act
	 * on the current article or the recommended one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (favoriteImageAnim.getVisibility() == View.VISIBLE) {
				favoriteImageAnim.clearAnimation();
			}
			finish();
			break;
		case R.id.load_progress:
			// Retries only after a failure, reloading the stored URL into the visible view.
			if (!isLoadSuccess) {
				isLoadSuccess = true;
				loadProgress
						.setBackgroundResource(R.color.result_item_favorite_text);
				if(isFirstWebView){
					myWebView.loadUrl(url);
				}else{
					myWebView2.loadUrl(url);
				}
			}
			break;
		// 点赞操作
		case R.id.favorite_image:
			isFavoriteOperate = true;
			AnchorPointUtil.addAnchorPoint("xq_xh");
			// No network (NET_MODE_NO) is treated as offline. The tap is still recorded as a like
			// operation, but the like itself is not applied.
			if (NetConnect.getNetType(this) == NetConnect.NET_MODE_NO) {
				Toastutil.showInfo(this, NetConnect.NET_MODE_OFF);
				return;
			}
			favouriteOperate();
			break;
		// 分享操作
		case R.id.share:
			AnchorPointUtil.addAnchorPoint("xq_fx");
			if (NetConnect.getNetType(this) == NetConnect.NET_MODE_NO) {
				Toastutil.showInfo(this, NetConnect.NET_MODE_OFF);
				return;
			}
			if(RecommenNEWS){
				if(Recommendlist != null && Recommendlist.size()>0){
					BaseItem item = Recommendlist.get(0);
					if (item != null) {
						startShareChoicActivity(item);
					}
				}
			}else{
				if (favoriteItemArrayList != null
						&& currentPosition < favoriteItemArrayList.size()) {
					BaseItem item = favoriteItemArrayList.get(currentPosition);
					if (item != null) {
						startShareChoicActivity(item);
					}
				}
			}
			break;
		}
	}

	private void startShareChoicActivity(BaseItem item) {
		Intent mIntent = new Intent(MyWebViewActivity.this,
				ShareChoiceActivity.class);
		mIntent.putExtra("share_ittem", item);
		startActivity(mIntent);
	}

	/**
	 * Steps back one index when the position is past the end. For example, with size 5, position 5
	 * becomes 4.
	 */
	private int getCurrentposition(int currentPosition) {
		if (currentPosition >= favoriteItemArrayList.size()) {
			currentPosition = currentPosition - 1;
		}
		return currentPosition;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes on back, then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (favoriteImageAnim.getVisibility() == View.VISIBLE) {
				favoriteImageAnim.clearAnimation();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tags are compared by reference, which matches because callers pass the constants themselves.
	 * The recommend response replaces Recommendlist and shows its first item's count; like
	 * responses are ignored.
	 */
	public IJsonListener creatStringListener(String tag) {
		IJsonListener listener = new IJsonListener() {

			@Override
			public void setJsonObjectData(JSONObject jObject) {
				if (tag == RECOMMEND_NEWS_INFO) {
					Recommendlist = ExploreData
							.getRecommendNewsInfo(jObject);
					// A response without its news item leaves the count as it is.
					if (Recommendlist.size() > 0) {
						int count = Recommendlist.get(0).getFavouriteCount();
						favoriteCount.setText(String.valueOf(count));
					}
				} else if (tag == NEWS_FAVOURITE_COUNT) {
				}

			}

			@Override
			public void setError(VolleyError error) {
			}
		};
		return listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWebView");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWebView");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Every way out (back button, back key, swipe-back) comes through here, so a like not yet
		// sent goes to the server now.
		if (isFavoriteOperate) {
			addFavouriteToServer();
		}
		// The choice list's static slot would otherwise keep this page alive.
		ChoiceFragment.setIPreRequestNewsDataListener(null);
		super.finish();
		// Runs after super.finish so the exit transition applies to the closing activity.
		addActOutAnimaiton();
	}

	/**
	 * Runs on the main thread; the timeout shows an error only if the visible view is still below
	 * 100% progress when it fires.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEBVIEW_LOADING_TIME_OUT:
				if(isFirstWebView){
					if (myWebView != null && myWebView.getVisibility() == View.VISIBLE
							&& myWebView.getProgress() < 100) {
						Log.i(TAG,"超时------");
						wevViewLoadTimeOutShow();
					}
				}else{
					if (myWebView2 != null && myWebView2.getVisibility() == View.VISIBLE
							&& myWebView2.getProgress() < 100) {
						Log.i(TAG,"超时------");
						wevViewLoadTimeOutShow();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads the next article into whichever view is hidden; clearing isFirstLoadWebView makes
	 * onPageFinished swap it in instead of only hiding the progress bar.
	 */
	public void loadNextPageInfo() {
		// The last article has no next one: nothing loads, and the visible page's pull-up control
		// can be used again, as offline.
		if (currentPosition + 1 >= favoriteItemArrayList.size()) {
			(isFirstWebView ? myWebView : myWebView2).loadUrl("javascript:loadReset()");
			return;
		}
		isFirstLoadWebView = false;
		// Paging leaves any recommended article, so likes and shares go back to the list item.
		RecommenNEWS = false;
		if(isFirstWebView){
			String url = getItemUrl(currentPosition + 1);
			if (url != null) {
				myWebView2.loadUrl(url);
			}
		}else{
			String url = getItemUrl(currentPosition + 1);
			if (url != null) {
				myWebView.loadUrl(url);
			}
		}
	}

	/**
	 * Advances the position first, so the count and heart refresh for the new article. The hidden
	 * view is animated to the front; when the animation ends, the flag flips and the old view is
	 * hidden.
	 */
	public void showWebView() {
		currentPosition++;
		if(isFirstWebView ){
			myWebView2.clearAnimation();
			myWebView2.setVisibility(View.VISIBLE);
			myWebView2.startAnimation(loadNextWebViewAnimat);
			myWebView2.bringToFront();
		}else{
			myWebView.clearAnimation();
			myWebView.setVisibility(View.VISIBLE);
			myWebView.startAnimation(loadNextWebViewAnimat);
			myWebView.bringToFront();
		}
		setFavoriteCount(currentPosition);
		loadNextWebViewAnimat.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				getCurrentNewsId();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				preRequestNewsDatas();
				if(isFirstWebView){
					isFirstWebView = false;
					myWebView.setVisibility(View.GONE);
					}else{
					isFirstWebView = true;
					myWebView2.setVisibility(View.GONE);
					}
			}
			});
	}

	/**
	 * Only on the last article does it ask the listener for more, so the append listener can
	 * extend the list before the next pull-up.
	 */
	private void preRequestNewsDatas() {
		if (currentPosition == favoriteItemArrayList.size() - 1) {
			if (mPageChangeListener != null) {
				mPageChangeListener.requestNewDatas();
			}
		}
	}

	public static void setPageChangeListener(
			PageChangeListener pageChangeListener) {
		mPageChangeListener = pageChangeListener;
	}

	/**
	 * Toggles the like locally and shows the new count. For example, count 10 not liked becomes 11
	 * and is inserted into FavoriteTable; count 10 already liked becomes 9 and is deleted. A
	 * recommended article starts from its fetched item's count, and the listener is told only
	 * about list articles.
	 */
	public void favouriteOperate() {
		currentPosition = getCurrentposition(currentPosition);
		int mCount = favoriteItemArrayList.get(currentPosition)
				.getFavouriteCount();
		mFavouriteCount = mCount;
		if (RecommenNEWS) {
			if (Recommendlist != null && Recommendlist.size() > 0) {
				mCount = Recommendlist.get(0).getFavouriteCount();
				mFavouriteCount = mCount;
			}
		}
		Animation favouriteanimation = AnimationUtils.loadAnimation(this,
				R.anim.praise);
		favoriteImageAnim.clearAnimation();
		favoriteImageAnim.setVisibility(View.VISIBLE);
		if (!isFavorite) {
			favoriteImageAnim
					.setBackgroundResource(R.drawable.news_details_favorite);
			mFavouriteCount = mCount + 1;
			isFavorite = true;
			if (RecommenNEWS) {
				if (Recommendlist != null && Recommendlist.size() > 0) {
					addFavourite(Recommendlist, 0, mFavouriteCount);
				}
			} else {
				addFavourite(favoriteItemArrayList, currentPosition,
						mFavouriteCount);
				if (mPageChangeListener != null) {
					mPageChangeListener.pressedFavorite(currentPosition,
							mFavouriteCount, mNewsId, isFavorite);
				}
			}
			favoriteImage
					.setBackgroundResource(R.drawable.news_details_favorite);
		} else {
			favoriteImageAnim
					.setBackgroundResource(R.drawable.news_no_favorite);
			mFavouriteCount = mFavouriteCount - 1;
			isFavorite = false;
			if (RecommenNEWS) {
				if (Recommendlist != null && Recommendlist.size() > 0) {
					cancelFavourite(Recommendlist, 0, mFavouriteCount);
				}
			} else {
				cancelFavourite(favoriteItemArrayList, currentPosition,
						mFavouriteCount);
				if (mPageChangeListener != null) {
					mPageChangeListener.pressedFavorite(currentPosition,
							mFavouriteCount, mNewsId, isFavorite);
				}
			}
			favoriteImage
					.setBackgroundResource(R.drawable.news_details_favorite_nomal);
		}
		// The heart overlay plays once and hides itself when the animation ends.
		favoriteImageAnim.startAnimation(favouriteanimation);
		favoriteCount.setText(String.valueOf(mFavouriteCount));
		favouriteanimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				favoriteImageAnim.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Stores the new count on the item before inserting it, so the saved row carries it.
	 */
	public void addFavourite(ArrayList<BaseItem> list, int currentPosition,
			int mFavouriteCount) {
		list.get(currentPosition).setFavouriteCount(mFavouriteCount);
		FavoriteTable.getInstance().insert(list.get(currentPosition));
	}

	/**
	 * Updates the count on the item in memory, then removes its row by news id.
	 */
	public void cancelFavourite(ArrayList<BaseItem> list, int currentPosition,
			int mFavouriteCount) {
		list.get(currentPosition).setFavouriteCount(mFavouriteCount);
		FavoriteTable.getInstance().delete(
				list.get(currentPosition).getNewsID());
	}

	/**
	 * isFavorite decides between the like and cancel requests. The flag is cleared in every case,
	 * including a recommended article whose item has not arrived, where nothing is sent.
	 */
	public void addFavouriteToServer() {
		// A recommended article is sent only once the recommend response has brought its item.
		if (RecommenNEWS && Recommendlist != null && Recommendlist.size() > 0) {
			String newsId = Recommendlist.get(0).getNewsID();
			if (isFavorite) {
				ExploreAccessor.getFavouriteCount(
						creatStringListener(NEWS_FAVOURITE_COUNT), newsId);
			} else {
				ExploreAccessor.getCancenlFavouriteCount(
						creatStringListener(NEWS_FAVOURITE_COUNT), newsId);
			}
		} else if (!RecommenNEWS) {
			String newsId = favoriteItemArrayList.get(currentPosition)
					.getNewsID();
			if (isFavorite) {
				ExploreAccessor.getFavouriteCount(
						creatStringListener(NEWS_FAVOURITE_COUNT), newsId);
			} else {
				ExploreAccessor.getCancenlFavouriteCount(
						creatStringListener(NEWS_FAVOURITE_COUNT), newsId);
			}
		}
		isFavoriteOperate = false;
	}
	/**
	 * Marks the load as failed, so a later onPageFinished takes the failure path and a tap on the
	 * progress bar retries.
	 */
	public void wevViewLoadTimeOutShow() {
		isLoadSuccess = false;
		loadProgress.clearAnimation();
		loadProgress.setBackgroundResource(R.color.result_item_favorite_text);
		loadProgress.setVisibility(View.VISIBLE);
		loadProgress.setStatus(Status.ERROR);
	}
}
