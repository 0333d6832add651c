/*
 * Base class for the pull-to-refresh header and footer. It inflates ui_footer with a rocket image,
 * a spinning refresh image and a text line, and switches between them as LoadingLayout reports
 * state changes. Starting a pull makes the rocket's alpha adjustable, and subclasses change that
 * alpha in move. Refreshing swaps the rocket for the spinning image, and reset brings the rocket
 * back at DEFAULT_ALPHA. When isShow is false all of this is turned off and getContentSize returns
 * -1.
 */
package com.obtavel.news.android.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.android.view.pullrefresh.ILoadingLayout;
import com.obtavel.android.view.pullrefresh.LoadingLayout;
import com.obtavel.news.android.R;
import com.obtavel.news.android.util.DensityUtil;

/**
 * 
 * @description: 自定义刷新控件 初始化内容控件ContentsView
 * 初始化刷新提示语
 */
public abstract class BaseRefreshLoading extends LoadingLayout implements ScrollListener{
	protected ImageView mRocketImg;
	protected ImageView mRefreshImg;
	protected TextView mRefreshText;
	protected boolean isAlpha;
	private final int LAYOUT_HIDE_HEIGHT = -1;//隐藏该布局
	protected int DEFAULT_ALPHA = 10; // 设置默认透明度
	protected final int MAX_ALPHA = 255; // 最大透明度
	protected final int MIN_ALPHA = 0;
	/**
	 * Static, so it holds the size last computed by any instance, header or footer alike.
	 */
	public static int LAYOUT_SHOW_HEIGHT = 0;
	protected boolean isShow = true;
	/**
	 * Takes DEFAULT_ALPHA's value at construction; after setRocketDefaultAlpha, currentAlpha
	 * follows the new default only on the next reset.
	 */
	protected int currentAlpha = DEFAULT_ALPHA;
	
	public BaseRefreshLoading(Context context) {
		super(context);
		initView();
	}

	public BaseRefreshLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseRefreshLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	
	/**
	 * 返回显示高度；不显示时返回 LAYOUT_HIDE_HEIGHT，
	 * 否则取当前高度与60dp中的较大者
	 */
	@Override
	public int getContentSize() {
		int resultHeight;
		if (!isShow) {
			resultHeight = LAYOUT_HIDE_HEIGHT;
		} else {
			int height = getHeight();
			int minHeight = DensityUtil.dip2px(60);
			// Example: a view 50 px tall whose 60dp minimum converts to 120 px reports 120, while
			// one 150 px tall reports 150.
			if (minHeight > height) {
				resultHeight = minHeight;
			} else {
				resultHeight = height;
			}
			BaseRefreshLoading.LAYOUT_SHOW_HEIGHT = resultHeight;
		}
		return resultHeight;
	}

	/** 自定义刷新布局
	 * 
	 * @param context
	 * @param attrs
	 * @return
	 */
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.ui_footer, null);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// A hidden layout only clears its parameters and hides the spinner and text, leaving the
		// rocket as it is; a shown layout goes through reset, which also brings the rocket back at
		// DEFAULT_ALPHA.
		if (!isShow) {
			resetParams();
			mRefreshImg.clearAnimation();
			mRefreshImg.setVisibility(View.GONE);
			mRefreshText.setVisibility(View.GONE);
		} else {
			reset();
		}

	}
	
	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		if (isShow) {
			// This flag is what lets a subclass's move change the rocket alpha; it stays on until
			// onReset clears it through resetParams.
			isAlpha = true;
		}
		
	}
	
	@Override 
	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh();
	}
	
	@Override
	protected void onRefreshing() {
		super.onRefreshing();
		if (isShow) {
			startRefresh();
		}
		
	}
	@Override
	protected void onNoMoreData() {
		super.onNoMoreData();
	}
	
	/**
	 * 初始化刷新布局
	 */
	private void initView() {
		mRocketImg = (ImageView) findViewById(R.id.footer_rocker_img);
		mRefreshImg = (ImageView) findViewById(R.id.footer_refresh_img);
		mRefreshText = (TextView) findViewById(R.id.footer_text);
		setRocketAlpha(DEFAULT_ALPHA); // 设置默认的火箭透明度
		// initRefreshText is a subclass override called from this constructor, before the
		// subclass's own field initializers run, so any subclass field it sets that also has an
		// initializer is overwritten afterwards.
		mRefreshText.setText(initRefreshText());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(
				R.id.footer_root).getLayoutParams();
		layoutParams.height = (int) getResources().getDimension(
				R.dimen.refresh_height);
		this.setState(ILoadingLayout.State.RESET);
	}

	/**
	 * 返回刷新文字
	 * 
	 * @Title: initRefreshText
	 * @return String
	 */
	protected abstract String initRefreshText();


	 /**
	 * 开始刷新动画
	 */
	protected void startRefresh() {
		mRocketImg.setVisibility(View.GONE);
		mRefreshImg.setVisibility(View.VISIBLE);
		mRefreshText.setVisibility(View.VISIBLE);
		Animation rotate = AnimationUtils.loadAnimation(
				getContext(), R.anim.rotate);
		rotate.setInterpolator(new LinearInterpolator());
		mRefreshImg.clearAnimation();
		mRefreshImg.startAnimation(rotate);
	}

	/**
	 * 停止刷新动画
	 */
	private void stopRefresh() {
		mRocketImg.setVisibility(View.VISIBLE);
		mRefreshImg.setVisibility(View.GONE);
		mRefreshText.setVisibility(View.GONE);
		mRocketImg.setAlpha(DEFAULT_ALPHA);
		mRefreshImg.clearAnimation();
	}

	protected void setRocketAlpha(int alpha) {
		mRocketImg.setAlpha(alpha);
	}

	/**
	 * @Title: reset
	 * @Description: 重置
	 */
	private void reset() {
		resetParams();
		stopRefresh();
	}

	private void resetParams(){
		isAlpha = false;
		currentAlpha = DEFAULT_ALPHA;
	}
	
	/**
	 * 是否显示
	 */
	public boolean isShow(){
		return isShow;
	}
	
	public void setShow(boolean isShow){
		this.isShow = isShow;
	}
	
	public void setRocketDefaultAlpha(int alpha){
		// Values outside 0 to 255 are ignored. An accepted value is applied to the rocket at once
		// and becomes the limit that move uses right away, while currentAlpha moves to it only on
		// the next reset.
		if(alpha >= MIN_ALPHA && alpha <= MAX_ALPHA){
			DEFAULT_ALPHA = alpha;
			setRocketAlpha(DEFAULT_ALPHA);
		}
	}
}
