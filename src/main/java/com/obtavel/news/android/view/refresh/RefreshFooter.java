/*
 * Footer that raises or lowers the rocket's alpha by one step per move call and can switch its
 * text between a loading message and a no-more-data message. footerEnum decides whether refreshing
 * shows the spinning image with the text or the text alone. setFooterText changes footerEnum along
 * with the text and the spinner's visibility.
 */
package com.obtavel.news.android.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtavel.news.android.R;

/**
 * 
 * @description: 带滑动更改火箭透明度尾部
 */
public class RefreshFooter extends BaseRefreshLoading {
	private String mDefaultRefreshStr = "";
	private FooterEnum footerEnum;
	
	public  enum FooterEnum{
		LOADIND_LOADING(R.string.refresh_footer_text),
		LOADING_NO_MORE(R.string.refresh_footer_text_nomore),
		;
		private int textId;
		FooterEnum(int msg){
			this.textId = msg;
		}
		public int getTextId(){
			return textId;
		}
	}
	
	public RefreshFooter(Context context) {
		super(context);
	}

	public RefreshFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滚动事件
	 */
	@Override
	public void move(float delta) {
		if(isAlpha ){
			if(delta > 0){
				// A positive delta fades the rocket by 1, down to DEFAULT_ALPHA; a negative delta
				// brightens it by 1, up to 255. From the default of 10, it takes 245
				// negative-delta calls to reach 255.
				int alpha = currentAlpha - 1;
				if(alpha >= DEFAULT_ALPHA){
					setRocketAlpha(alpha);
					currentAlpha = alpha;
				}
			}else if(delta < 0){
				int alpha = currentAlpha + 1;
				if(alpha <= MAX_ALPHA){
					setRocketAlpha(alpha);
					currentAlpha = alpha;
				}
			}
		}		
	}

	@Override
	protected String initRefreshText() {
		// footerEnum has no field initializer, so the LOADIND_LOADING value set here from inside
		// the base constructor is kept.
		initFooterEnum();
		mDefaultRefreshStr = getResources().getString(R.string.refresh_footer_text).trim();
		return mDefaultRefreshStr;
	}
	
	/**
	 * 开始刷新动画
	 */
	@Override
	protected void startRefresh() {
		 // Only LOADIND_LOADING runs the base spinner animation; LOADING_NO_MORE shows only the
		 // text and leaves both images hidden.
		 if (footerEnum == FooterEnum.LOADIND_LOADING) {
				super.startRefresh(); 
		 }else{
			startRefreshSelf();
		 }
	}
	
	private void initFooterEnum() { 
		footerEnum = FooterEnum.LOADIND_LOADING;
	}
	
	private void startRefreshSelf( ) {
		mRocketImg.setVisibility(View.GONE);
		mRefreshImg.setVisibility(View.GONE);
		mRefreshText.setVisibility(View.VISIBLE);
	}
	
	public void setFooterText(FooterEnum footerEnum){   
		this.footerEnum = footerEnum;
		mRefreshText.setText(footerEnum.getTextId()); 
		if(footerEnum == FooterEnum.LOADIND_LOADING){
			mRefreshImg.setVisibility(View.VISIBLE);
		}else if(footerEnum == FooterEnum.LOADING_NO_MORE){
			mRefreshImg.setVisibility(View.GONE);
		}
	}
	 
}
