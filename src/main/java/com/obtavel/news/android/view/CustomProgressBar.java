/*
 * Shows either a loading indicator or an error panel inside one LinearLayout, and setStatus
 * switches between them. Both constructors inflate custom_peogress_bar and look up its child
 * views, so that layout must contain the ids used in initLayout. The current Status is kept so
 * callers can ask which panel was last requested.
 */
package com.obtavel.news.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.news.android.R;

/**
 *
 * @description: 自定义加载控件
 *
 */
public class CustomProgressBar extends LinearLayout {
	private LinearLayout mProgressBar;
	private LinearLayout mErrorLayout;
	private Context mContext;
	private TextView mErrorText;
	private ImageView mErrorImage;
	private Status mCurrentStatus;
	public static enum Status{
		LOADING,
		ERROR,
	};
	public CustomProgressBar(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout();
	}
	
	/**
	 * 
	 * @Title: initLayout 
	 * @Description: 初始化
	 */
	private void initLayout() {
		// 加载layout
		addView(LayoutInflater.from(mContext).inflate(R.layout.custom_peogress_bar, null));
		mErrorText = (TextView) findViewById(R.id.error_show_text);
		mErrorImage = (ImageView) findViewById(R.id.error_show_img);
		mProgressBar = (LinearLayout) findViewById(R.id.progress_layout);
		mErrorLayout = (LinearLayout) findViewById(R.id.error_layout);
		// Only the field is set here; what is visible stays as the inflated layout declares it
		// until setStatus is first called.
		mCurrentStatus = Status.LOADING;
	}

	
	/**
	 * 
	 * @Title: setStatus 
	 * @Description: 设置不同状态
	 * @param status
	 */
	public void setStatus(Status status) {
		// Each case makes one panel VISIBLE and the other GONE, so after any LOADING or ERROR call
		// exactly one of them takes up space.
		mCurrentStatus = status;
		switch (status) {
		case ERROR:
			mErrorLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			break;
		case LOADING:
			mErrorLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public Status getCurrentStatus(){
		return mCurrentStatus;
	}
}
