/*
 * Checks the server for a newer build and, if one is found, opens UpdateActivity with the download
 * address. update starts an AsyncTask only when NetConnect reports a network. The task's
 * background step issues a GET, and its JSON answer goes to a listener that compares "version"
 * with MyApplication.appVersionCode.
 */
package com.obtavel.news.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.ui.UpdateActivity;
import com.obtavel.news.android.util.net.IJsonListener;
import com.obtavel.news.android.util.net.NetConnect;

import org.json.JSONObject;

public class AppUpdateUtil {
	
	private static final String APP_UPDATE_URL = "https://lib.wap.portal.example/ipj/tip_fruit/tip_version/index.php?v=1.0";
	
	public static void update(Activity act){
		if(NetConnect.hasNet()){
			new UpdateTask(act).execute();
		}
	}
	
	private static class UpdateTask extends AsyncTask<Void, Void, String>{
		
		private Activity act;
		
		public UpdateTask(Activity act){
			this.act = act;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// The task's own result is always null; all work after the request happens in the
			// listener.
			NetConnect.doGet(APP_UPDATE_URL, createNetListener());
			return null;
		}
		
		private IJsonListener createNetListener(){
			IJsonListener netListener = new IJsonListener(){

				@Override
				public void setJsonObjectData(JSONObject response) {
					if(null != response){
						if(response.has("version")){
							int versitonCode = response.optInt("version");
							// Only a strictly larger code opens the update screen: a server code
							// of 12 against an installed 12 does nothing, while 13 opens it.
							if(versitonCode > MyApplication.appVersionCode){
								if(response.has("appupdateurl")){
									String appUpdateUrl = response.optString("appupdateurl");
									// A missing or empty "appupdateurl" also ends without any
									// action.
									if(!TextUtils.isEmpty(appUpdateUrl)){
										Intent intent = new Intent();
										intent.setClass(act, UpdateActivity.class);
										intent.putExtra("update_url", appUpdateUrl);
										act.startActivity(intent);
									}
								}
							}
						}
					}
				}

				@Override
				public void setError(VolleyError error) {
					
				}
				
			};
			return netListener;
		}
		
	}

}
