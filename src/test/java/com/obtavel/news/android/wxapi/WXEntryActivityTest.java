/*
 * Runs the WeChat share flow under Robolectric. A click in ShareChoiceActivity starts
 * WXEntryActivity, which goes through WXAPIFactory's sendReq, and the test then inspects the
 * intent that sendReq starts. It first checks the case where no com.tencent.mm package is
 * installed, then registers a fake one and shares to chat and to timeline, and finally feeds reply
 * intents back in. The choice intent and its item are changed between rounds, so the order of the
 * steps matters.
 */
package com.obtavel.news.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;

import com.obtavel.news.android.R;
import com.obtavel.news.android.StandIn;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.share.ShareActivityTest;
import com.obtavel.news.android.ui.share.ShareChoiceActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Clicks the button in a fully set-up ShareChoiceActivity and builds WXEntryActivity from the
	 * intent that click started. The button must start an activity, because Robolectric's
	 * getNextStartedActivity gives null when none was started.
	 */
	private static WXEntryActivity share(Intent choice, int button) {
		ShareChoiceActivity c = Robolectric.buildActivity(ShareChoiceActivity.class, choice).setup().get();
		c.findViewById(button).performClick();
		return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
	}

	@Test
	public void notInstalledToast_messageToChatAndTimeline_replyToast() throws Exception {
		Intent choice = ShareActivityTest.choiceIntent();
		BaseItem item = (BaseItem) choice.getSerializableExtra(ShareChoiceActivity.SHARE_ITEM);
		WXEntryActivity a = share(choice, R.id.share_wx_friends);
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// getPackageInfo in sendReq found no com.tencent.mm package, so sendReq returned false and
		// started nothing; the activity must toast and finish.
		assertTrue(a.isFinishing());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WX_PACKAGE;
		// From here getPackageInfo succeeds, so sendReq builds and starts the send intent instead
		// of returning false.
		shadowOf(a.getPackageManager()).installPackage(wechat);
		for (int button : new int[] { R.id.share_wx_friends, R.id.share_wx_group }) {
			if (button == R.id.share_wx_group) {
				// no picture: the app icon is the thumbnail
				item.setImageUrl_0("");
				// Puts the modified item back so that the timeline round shares an item with an
				// empty image URL.
				choice.putExtra(ShareChoiceActivity.SHARE_ITEM, item);
			}
			final WXEntryActivity w = share(choice, button);
			// Requires idleUntil to return true for w finishing; only then is the started intent
			// read.
			assertTrue(StandIn.idleUntil(() -> w.isFinishing()));
			Intent sent = shadowOf(w).getNextStartedActivity();
			assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, sent.getAction());
			assertEquals(item.getShareTitle(), sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
			assertEquals(item.getShareUrl(), sent.getStringExtra(WXAPIFactory.EXTRA_WEBPAGE_URL));
			// Friends maps to WXSceneSession (0) and group maps to WXSceneTimeline (1). The
			// default of -1 matches neither, so a missing extra fails.
			assertEquals(button == R.id.share_wx_group ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
			// Both rounds need thumbnail bytes, so the app-icon fallback for an empty image URL
			// must still give a non-empty array.
			assertTrue(sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA).length > 0);
		}
		// the app icon's bitmap is shared with every other use of the icon
		assertFalse(((BitmapDrawable) a.getResources().getDrawable(R.drawable.app_icon)).getBitmap().isRecycled());

		// Each reply sets only EXTRA_ERR_CODE, which is all handleIntent checks before calling
		// onResp. ERR_OK (0) and ERR_USER_CANCEL (-2) are paired by index with the toasts expected
		// for them.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL };
		String[] toasts = { "分享成功", "分享已取消" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent(a, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, codes[i])).setup().get();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(reply.isFinishing());
		}
	}
}
