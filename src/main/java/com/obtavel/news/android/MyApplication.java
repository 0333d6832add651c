/*
 * Application subclass whose onCreate runs a fixed set-up sequence. It publishes the static
 * instance, configures Umeng analytics and the image loader, builds the database helper, reads the
 * version and device id into static fields, installs the crash handler and registers a home-key
 * receiver. Other classes then reach it through getInstance for the writable database, for
 * attaching swipe-back to an activity, or for exit. exit unregisters the receiver, notifies the
 * analytics services, and kills the process only once the exit statistic call reports back.
 */
package com.obtavel.news.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.android.view.SwipeBackLayout;
import com.obtavel.news.android.db.DBHelper;
import com.obtavel.news.android.util.ScreenUtil;
import com.obtavel.news.android.util.ZolStatisticsUtil;
import com.obtavel.news.android.util.net.IStringListener;

public class MyApplication extends Application {

	/**
	 * Assigned first during onCreate, so getInstance returns null before then.
	 */
	private static MyApplication instance;
	private DBHelper dbHelper;
	/**
	 * Filled by initOther; if the package lookup fails, appVersionCode stays 0 and the names stay
	 * null.
	 */
	public static String mobileIMEI;
	public static int appVersionCode = 0;
	public static String appVersionName;
	/**
	 * The version name with dots removed, for example "1.0.0" becomes "100".
	 */
	public static String netVersionName;
	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; the reason "homekey" records a BACKGROUND state,
	 * while "recentapps" does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					ZolStatisticsUtil
					.statisticsAppState(ZolStatisticsUtil.AppState.BACKGROUND);
					
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表

				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	/**
	 * instance is set before every other step, and the receiver is registered last.
	 */
	private void init() {
		initApplication();
		// 用于友盟统计
		initUM();
		// 初始化 ImageLoader
		initImageLoader();
		// 初始化数据库
		initDB();
		initOther();
		initCrashHandler();
		// 注册 Home 键监听器
		registerHomeReceiver();
	}

	private void initApplication() {
		instance = this;
	}

	/**
	 * 用于 友盟 SDK
	 */
	private void initUM() {
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(config);
	}

	private void initDB() {
		dbHelper = new DBHelper(this);
	}

	private void initOther() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			appVersionCode = info.versionCode;
			appVersionName = info.versionName;
			netVersionName = appVersionName.replace(".", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Runs even when the package lookup failed, since only that lookup is inside the try.
		mobileIMEI = TelephonyMgr.getDeviceId();
	}

	private void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	/**
	 * 用于监听 Home 键，捕获 App 退出动作
	 */
	private void registerHomeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Paired with unregisterHomeReceiver in exit; calling exit a second time makes
		// unregisterReceiver throw IllegalArgumentException.
		this.registerReceiver(mHomeKeyEventReceiver, intentFilter);
	}

	private void unregisterHomeReceiver() {
		this.unregisterReceiver(mHomeKeyEventReceiver);
	}

	/**
	 * 获取 SQL 数据库
	 */
	public SQLiteDatabase getSQLDb() {
		// Each call asks the helper for a writable database; dbHelper is null before onCreate.
		return dbHelper.getWritableDatabase();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 设置左滑退出的返回
	 */
	public void setSlidingFinish(final Activity context) {
		SwipeBackLayout mSlidingFinishLayout = new SwipeBackLayout(context);
		mSlidingFinishLayout.attachToActivity(context);
		// 左边缘
		mSlidingFinishLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		// The edge size is set to the full screen width reported by ScreenUtil.
		mSlidingFinishLayout.setEdgeSize(ScreenUtil.getScreenWidth());
	}

	/**
	 * 退出
	 */
	public void exit() {
		// The receiver is removed and Umeng is told before the EXIT statistic is sent; the process
		// dies only inside its callback, on success or on error.
		unregisterHomeReceiver();
		// 友盟
		MobclickAgent.onKillProcess(this);
		ZolStatisticsUtil.statisticsAppState(ZolStatisticsUtil.AppState.EXIT, new IStringListener() {

			@Override
			public void setJsonStringData(String string) {
				exit();
			}

			@Override
			public void setError(VolleyError error) {
				exit();
			}

			// This private exit shadows the outer one, so the callbacks call it rather than
			// recursing into MyApplication.exit.
			private void exit() {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}
}
