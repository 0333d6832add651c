/*
 * Base sign-in dialog that decides, per service, whether to reuse, refresh or obtain a token.
 * getInstance builds the subclass for a service code, and both the constructor and onCreate run
 * the subclass's initData, which fills the URL and client fields. onCreate then asks isEffective
 * for a status: FORCE loads the sign-in page in a web view with an OauthWebViewClient bound to
 * this dialog, OK reports success at once, and PAST calls refresh. A background timer hides the
 * progress bar 1.5 seconds after the page starts loading.
 */
package com.chen.example.oauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.chen.example.oauth.tools.OauthListener;
import com.chen.example.oauth.tools.OauthWebViewClient;

/**
 * 通过外部判断是否是重新验证，内部判断是更新还是重新 这是一个抽象类，
 * 不同的接口需要子类继承并实现相应的方法重新定制不同的验证页面
 */
public abstract class OauthFactory extends Dialog {
	public static final String FROM = "from";
	public static final int FROM_XINLANG = 0;
	public static final int FROM_T_QQ = 1;
	/* 不同的接口需要相应的授权地址和配置参数 */
	public String authhorize_url = null;
	/**
	 * Static, so it holds the value from whichever dialog ran initData last; OauthTQQ.refresh
	 * reads it right after its own initData.
	 */
	public static String client_id = null;
	public static String client_secret = null;
	public String response_type = null;
	public String redirect_uri = null;
	public String display = null;
	public Context context;
	public int from_flag;// 判断是哪个网站授权验证
	public boolean isRestart;// 判断是否需要强制重新授权
	public OauthListener oauthListener;// 授权验证结果的监听
	public String url;
	/**
	 * Created on the thread that builds the dialog, so handleMessage and posted runnables run
	 * there; any message, whatever its what, hides the progress bar.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);//验证中的提示进度条
		};
	};
	ProgressBar progress;

	public OauthFactory(Context context, int theme, int from,
			boolean isRestart, OauthListener oauthListener) {
		super(context, theme);
		initData(context, from, isRestart, oauthListener);
	}

	public OauthFactory(Context context, int from, boolean isRestart,
			OauthListener oauthListener) {
		super(context, R.style.OauthDialog);
		initData(context, from, isRestart, oauthListener);
	}

	/* 数据初始化，配置文件信息获取 */
	protected abstract void initData(Context context, int from,
			boolean isRestart, OauthListener oauthListener);

	/* 判断授权的信息是否过期，更新token时，失败回到主界面 */
	protected abstract int isEffective(boolean isRestart);

	/* 授权结束后回调URL切割处理 */
	public abstract void oauthEnd(String url);

	/* 刷新token */
	public abstract void refresh();

	/***
	 * 根据不同的授权地址返回不同的验证对象
	 * 
	 * @param context
	 * @param from
	 * @param isRestart
	 * @param oauthListener
	 * @return 对应的验证对象，未知来源时为null
	 */
	public static OauthFactory getInstance(Context context, int from,
			boolean isRestart, OauthListener oauthListener) {
		OauthFactory factory = null;
		// Any code other than FROM_XINLANG or FROM_T_QQ returns null, so callers must check before
		// calling show().
		switch (from) {
		case FROM_XINLANG:
			factory = new OauthXinlang(context, from, isRestart, oauthListener);
			break;
		case FROM_T_QQ:
			factory = new OauthTQQ(context, from, isRestart, oauthListener);
			break;
		default:
			break;
		}
		return factory;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xoauth);
		progress = (ProgressBar) findViewById(R.id.progress);
		// Runs again with the fields stored by the constructor's call, reloading the
		// configuration.
		initData(context, from_flag, isRestart, oauthListener);
		switch (isEffective(isRestart)) {
		case Constants.FORCE:
			showAuthorizePage();
			break;
		case Constants.OK:
			oauthListener.succedOauth(from_flag);
			// not shown yet during onCreate, so it is closed once show() has ended
			handler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
			break;
		case Constants.PAST:
			refresh();
			break;
		}
	}

	/** Loads the sign-in page in the dialog's web view. */
	protected void showAuthorizePage() {
		WebView outhWeb = (WebView) findViewById(R.id.outhweb);
		WebSettings settings = outhWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		outhWeb.setWebViewClient(new OauthWebViewClient(this));
		outhWeb.loadUrl(url);
		// The delay is fixed: the bar hides after 1500 ms whether or not the page has finished
		// loading.
		new Thread() {
			public void run() {
				try {
					sleep(1500);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	protected void finish() {
		// Calling Dialog's back handling directly skips onKeyDown, so finish() leaves
		// Constants.sinaLicense unchanged.
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("zol", "onKeyDown....");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("zol", "onKeyDown....");
			Constants.sinaLicense=true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
