/*
 * Header whose rocket brightens by 5 per move call once the parent has been pulled far enough, and
 * fades by 2 when the pull reverses, never going below DEFAULT_ALPHA or above 255.
 */
package com.obtavel.news.android.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtavel.news.android.R;

/**
 *   刷新头部
 *
 */
public class RefreshHeader extends BaseRefreshLoading{
	
	public RefreshHeader(Context context) {
		super(context);
	}

	public RefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String initRefreshText(){ 
		return getResources().getString(R.string.refresh_header_text);
	}
	
	/**
	 * 滚动
	 */
	@Override
	public void move(float delta) {
		if(isAlpha){
			View parentView = ((View)getParent());
			int scrollY = parentView.getScrollY();
			if(delta > 0){
				// The threshold is 2.5 times the space below the rocket, made negative: a height
				// of 100 with the rocket's top at 20 and its height 40 leaves 40 px, so tempY is
				// -100 and the parent's scrollY must be below -100 before brightening starts.
				int tempY = -(int) ( (getHeight() - mRocketImg.getTop()-mRocketImg.getHeight()  ) * 2.5f);
				if(scrollY < tempY){
					int alpha = currentAlpha+5;
					if(alpha <= MAX_ALPHA){
						setRocketAlpha(alpha);
						currentAlpha = alpha;
					}
					
				}
			}else if(delta < 0){
				int alpha = currentAlpha-2;
				if(alpha >= DEFAULT_ALPHA){
					setRocketAlpha(alpha);
					currentAlpha = alpha;
				}
			}
			
		}
	}
}
