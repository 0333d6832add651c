// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * sendReq starts ACTION_SEND_MESSAGE in package com.tencent.mm with the message as extras;
 * handleIntent reads WeChat's reply from EXTRA_ERR_CODE and EXTRA_TRANSACTION.
 */
public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.SEND_MESSAGE";
	public static final String EXTRA_TITLE = "_wxobject_title";
	public static final String EXTRA_DESCRIPTION = "_wxobject_description";
	public static final String EXTRA_WEBPAGE_URL = "_wxwebpageobject_webpageurl";
	public static final String EXTRA_THUMB_DATA = "_wxobject_thumbdata";
	public static final String EXTRA_SCENE = "_wxapi_sendmessagetowx_req_scene";
	public static final String EXTRA_TRANSACTION = "_wxapi_basereq_transaction";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/**
	 * appId and checkSignature are ignored here; in the SDK, checkSignature makes it verify
	 * WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only replies are handled; unlike the SDK, an incoming request never reaches
				// onReq.
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				try {
					// Only installation is checked; the SDK's sendReq also returns false when the
					// request fails checkArgs.
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				Intent intent = new Intent(ACTION_SEND_MESSAGE).setPackage(WX_PACKAGE)
						.putExtra(EXTRA_TITLE, send.message.title)
						.putExtra(EXTRA_DESCRIPTION, send.message.description)
						.putExtra(EXTRA_THUMB_DATA, send.message.thumbData)
						.putExtra(EXTRA_SCENE, send.scene)
						.putExtra(EXTRA_TRANSACTION, send.transaction);
				if (send.message.mediaObject instanceof WXWebpageObject) {
					intent.putExtra(EXTRA_WEBPAGE_URL, ((WXWebpageObject) send.message.mediaObject).webpageUrl);
				}
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
