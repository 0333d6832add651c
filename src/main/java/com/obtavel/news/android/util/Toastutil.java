/*
 * Shows a long, centered toast with a custom layout, and picks that layout from a network type
 * code. showInfo inflates one of four layouts and hands the view to showToast.
 */
package com.obtavel.news.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtavel.news.android.R;
import com.obtavel.news.android.util.net.NetConnect;

public class Toastutil {

	//自定义显示样式
	public static void showToast(Context mContext,View layoutView){
		Toast mToast = new Toast(mContext);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(layoutView);           
		mToast.show();
	}

	public static void showInfo(Context context,int netType){
		NetConnect.getNetType(context);
		RelativeLayout layoutView = null;
		// Codes are compared with NetConnect's constants, and any value that matches none falls
		// through to the same error layout as NET_MODE_OFF.
		if(netType == NetConnect.NET_MODE_WIFI){	//wifi链接
			layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_show_net_wifi, null);
		}else if(netType == NetConnect.NET_MODE_MOBILE){	//手机流量链接
			layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_show_net_mobile, null);
		}else if(netType == NetConnect.NET_MODE_NO){	//无网络
			layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_show_net_off, null);
		}else if(netType == NetConnect.NET_MODE_OFF){	//链接失败
			layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_show_net_error, null);
		}else{	//未知链接
			layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_show_net_error, null);
		}
		// Each layout's root must be a RelativeLayout, or the cast above throws
		// ClassCastException.
		layoutView.setGravity(Gravity.CENTER);
		showToast(context,layoutView);
	}

}
