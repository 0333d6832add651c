/*
 * Shows a toast naming the new network type when connectivity changes while this app owns the top
 * activity. The last seen type is static, so every receiver instance shares it, and the first
 * broadcast only records the type.
 */
package com.obtavel.news.android.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.util.Toastutil;
import com.obtavel.news.android.util.net.NetConnect;

import java.util.List;

public class NetworkBroadcastReceiver extends BroadcastReceiver {


	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final int NET_TYPE_DEFAULT=-1;
	/**
	 * NET_TYPE_DEFAULT marks that no broadcast was seen yet; e.g. types 1, 1, 0 in turn give one
	 * toast, on the third broadcast.
	 */
	static int lastNetState=NET_TYPE_DEFAULT;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// 监听网络状态
		if (CONNECTIVITY_CHANGE.equals(intent.getAction())) {

			if (getAppRunStatus(context)) {

				final int netType=NetConnect.getNetType(context);

				if(lastNetState==NET_TYPE_DEFAULT){
					//第一次不显示通知
				}else if(netType!=lastNetState){
								Toastutil.showInfo(context, netType);
				}
				// Updated only while the app is in front, so a change that happens in the
				// background is compared later against the older value.
				lastNetState=netType;
			}

		}
	}


	/**
	 * Compares the package of the top activity of the most recent task with this app's package;
	 * getRunningTasks(1) asks for at most one task.
	 */
	public boolean getAppRunStatus(Context context) {
		boolean appstatus = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
		if (taskInfos != null) {
			ActivityManager.RunningTaskInfo taskinfo = taskInfos.get(0);
			String mAppPackageName = context.getPackageName();
			appstatus = taskinfo.topActivity.getPackageName().equals(mAppPackageName);
		}
		return appstatus;
	}

	/**
	 * Puts the image before the toast text at index 0, which relies on the toast's default view
	 * being a LinearLayout, as the cast requires.
	 */
	public void showToast(String info, int resId) {
		Toast toast = Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView image = new ImageView(MyApplication.getInstance());
		image.setImageResource(resId);
		toastView.addView(image, 0);
		toast.show();
	}

}
