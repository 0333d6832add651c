/*
 * Reports app state changes and visited addresses to a statistics server by filling query
 * templates and sending a GET through NetConnect.doGetByStatistics. Each public call gathers
 * device and app values on the calling thread, then an AsyncTask formats and sends the request.
 * Answers and errors go to a listener that ignores them, unless the caller passes its own.
 */
package com.obtavel.news.android.util;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.util.net.IStringListener;
import com.obtavel.news.android.util.net.NetConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZolStatisticsUtil {
	
	/**
	 * The placeholders are filled in the order sys, vs, UserIMEI, osname, stat, and type is fixed
	 * at 301.
	 */
	private static final String APP_STATE_URL = "http://lib.wap.portal.example/app_stat.gif?sys=%s&vs=%s&UserIMEI=%s&osname=%s&type=301&stat=%s";
	
	private static final String APP_REQUEST_URL = "http://lib.wap.portal.example/pvhitzol.gif?t=%s&url=%s&ref=&UserIMEI=%s";
	
	/**
	 * Each state is sent as its code in the stat parameter: START is "1", BACKGROUND is "2" and
	 * EXIT is "3".
	 */
	public enum AppState {
		START ("1"),
		BACKGROUND ("2"),
		EXIT ("3");
		private String stateCode;
		private AppState(String stateCode){
			this.stateCode = stateCode;
		}
		
		public String getStateCode(){
			return stateCode;
		}
	}
	
	public static void statisticsAppState(AppState appState){
		String sys = Build.VERSION.RELEASE;
		String vs = MyApplication.appVersionName;
		String userIMEI = MyApplication.mobileIMEI;
		// The space between brand and model becomes "+" once encode runs in the task.
		String osname = Build.BRAND + " " + Build.MODEL;
		new AppStateTask().execute(sys, vs, userIMEI, osname, appState.getStateCode());
	}
	
	public static void statisticsAppState(AppState appState, IStringListener resultListener){
		String sys = Build.VERSION.RELEASE;
		String vs = MyApplication.appVersionName;
		String userIMEI = MyApplication.mobileIMEI;
		// This overload sends the model alone as osname, without the brand.
		String osname = Build.MODEL;
		new AppStateTask(resultListener).execute(sys, vs, userIMEI, osname, appState.getStateCode());
	}
	
	private static class AppStateTask extends AsyncTask<String, Void, Void>{
		private IStringListener iStringListener;
		
		public AppStateTask(){
			
		}
		
		public AppStateTask(IStringListener iStringListener){
			this.iStringListener = iStringListener;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Only osname is encoded; the version strings and the IMEI are inserted as they are.
			String url = String.format(APP_STATE_URL, params[0], params[1], params[2], encode(params[3]), params[4]);
			NetConnect.doGetByStatistics(url, iStringListener != null ? iStringListener : createNetListener());
			return null;
		}
		
	}
	
	
	public static void statisticsRequest(String url){
		if(!TextUtils.isEmpty(url)){
			String t = "" + System.currentTimeMillis();
			String userIMEI = MyApplication.mobileIMEI;
			new AppRequestTask().execute(t, url, userIMEI);
		}
	}
	
	private static class AppRequestTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			// The page address is encoded so that its own ? and & stay inside the url value, and
			// ref is always sent empty.
			String url = String.format(APP_REQUEST_URL, params[0], encode(params[1]), params[2]);
			NetConnect.doGetByStatistics(url, createNetListener());
			return null;
		}
		
	}
	
	// A device name with spaces or an address with its own query stays one query value.
	private static String encode(String value){
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the charset is rejected, the value goes into the URL unencoded.
			return value;
		}
	}
	
	private static IStringListener createNetListener(){
		IStringListener netListener = new IStringListener() {
			
			@Override
			public void setJsonStringData(String response) {
			}
			
			@Override
			public void setError(VolleyError error) {
				
			}
		};
		return netListener;
	}
	
	
}
