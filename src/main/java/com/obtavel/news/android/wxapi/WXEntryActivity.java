/*
 * Shares a BaseItem to WeChat as a webpage message and reports the outcome in a toast. init
 * registers the app and hands the launching intent to the SDK with this activity as handler, which
 * is how onResp receives results. It then reads the scene flag and item from the extras. If WeChat
 * is installed, ShareTask downloads the item's image in the background, then builds and sends the
 * request and finishes. MobclickAgent records the page in onResume and onPause.
 */
package com.obtavel.news.android.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.R;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.BaseActivity;
import com.obtavel.news.android.ui.share.Constant;
import com.obtavel.news.android.util.FileUtil;
import com.obtavel.news.android.util.ShareUtil;

/**
 * 微信
 *
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Each constant's boolean matches isTimeLine: GROUP (true) selects the timeline scene and
	 * FRIENDS (false) the chat session.
	 */
	public static enum WXShare {
		GROUP(true), FRIENDS(false);
		private boolean state;

		WXShare(boolean state) {
			this.state = state;
		}

		public boolean getState() {
			return state;
		}
	}

	public static final String SHARE_ITEM = "share_item";
	private IWXAPI api;
	/**
	 * Stays false unless the intent carries SEND_IS_TIMELINE.
	 */
	private boolean isTimeLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addSlidingFinish();
		this.addActInAnimation();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WXEntryShare");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WXEntryShare");
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
		this.addActOutAnimaiton();
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Any other code, such as a send failure, gets the unknown message; every response ends
		// the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.share_wx_send_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.share_wx_send_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.share_wx_send_deny;
			break;
		default:
			result = R.string.share_wx_send_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		this.finish();
	}

	private void init() {
		api = WXAPIFactory.createWXAPI(this, Constant.WX_APPID, true);
		api.registerApp(Constant.WX_APPID);
		api.handleIntent(getIntent(), this);
		BaseItem mShareItem = null;

		Intent intent = getIntent();
		if (intent.hasExtra(Constant.SEND_IS_TIMELINE)) {
			// Because the key is known to exist here, the default only applies to a non-boolean
			// value.
			isTimeLine = intent.getBooleanExtra(Constant.SEND_IS_TIMELINE, WXShare.GROUP.getState());
		}
		if (intent.hasExtra(SHARE_ITEM)) {
			mShareItem = (BaseItem) intent.getSerializableExtra(SHARE_ITEM);
		}

		// Without an item nothing is sent and init does not finish the activity; only onResp or a
		// back action closes it.
		if (mShareItem != null) {
			if (ShareUtil.hasAppWhithPackage(Constant.WX_PACKAGE)) {
				// The argument order must match the indices read in doInBackground: title, url,
				// image URL, content.
				new ShareTask().execute(mShareItem.getShareTitle(), mShareItem.getShareUrl(),
						mShareItem.getImageUrl_0(), mShareItem.getShareContent());
			} else {
				Toast.makeText(this, getResources().getString(R.string.share_not_install_wx), Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	}

	class ShareTask extends AsyncTask<String, Void, Void> {

		private String shareTitle = "";
		private String shareUrl = "";
		private String shareImgUrl = "";
		private String shareDescription = "";
		private Bitmap shareBitmap;

		@Override
		protected Void doInBackground(String... params) {
			shareTitle = params[0];
			shareUrl = params[1];
			shareImgUrl = params[2];
			shareDescription = params[3];
			// A null bitmap here is replaced by the app icon in onPostExecute.
			shareBitmap = FileUtil.getBitmapFromUrl(shareImgUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (shareBitmap == null) {
				shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
			}
			// False means the request was not handed over; the success or cancel result arrives
			// later through onResp.
			if (!shareToWX(shareUrl, shareTitle, shareDescription, shareBitmap)) {
				Toast.makeText(WXEntryActivity.this, R.string.share_wx_failed, Toast.LENGTH_SHORT).show();
			}
			WXEntryActivity.this.finish();
		}

	}

	private String buildTransaction(final String type) {
		// With "text" at 1000 ms this gives "text1000"; a null type gives just the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private boolean shareToWX(String shareUrl, String shareTitle, String shareDescription, Bitmap shareImage) {
		// Scaled to exactly 100 by 100 with filtering, whatever the source's aspect ratio.
		Bitmap thumb = Bitmap.createScaledBitmap(shareImage, 100, 100, true);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = shareTitle;
		msg.description = shareDescription;
		// A source already 100 by 100 comes back as the thumbnail itself and stays.
		if (thumb != shareImage) {
			shareImage.recycle();
		}
		msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
