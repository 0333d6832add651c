/*
 * An editor for posting a news item to Sina Weibo. On creation it builds default text from the
 * item's title and URL, downloads the item's first image in GetShareImgTask, and shows a spinner.
 * The user's own text is capped at CONTENT_LIMIT_MAX characters, and a label counts the characters
 * that remain. Sending runs ShareTask, which joins the user text and the default text with "//",
 * passes that text and mShareImgPath to ShareUtil.shareToSina, shows the outcome in a toast and
 * finishes. The download task writes mShareImgPath and ShareTask reads it, so a send before the
 * download finishes passes a null path.
 */
package com.obtavel.news.android.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.news.android.R;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.ui.BaseActivity;
import com.obtavel.news.android.util.FileUtil;
import com.obtavel.news.android.util.ShareUtil;

/**
 * 新浪分享分节
 */
public class SinaShareActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 跳转到SinaShare页必须获取的参数key，通过此key来获取item
	 */
	public static final String SHARE_ITEM = "share_item";
	
	/**
	 * The cap is measured with String.length, that is, in UTF-16 units.
	 */
	private final int CONTENT_LIMIT_MAX = 63;

	private String mLimitContent;
	private EditText mShareContent;
	private TextView mShareLimit, mShareSend, mShareDefault;
	private ImageView mShareImg, mBack;
	private ProgressBar mWaitting;
	/**
	 * Written on the download task's background thread. It stays null when there is no image URL
	 * or when the download returns no bitmap.
	 */
	private String mShareImgPath = null;

	private BaseItem mShareItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSlidingFinish();
		addActInAnimation();
		setContentView(R.layout.activity_share_sina);

		preInit();
		initView();
		setListener();
		loadData();

		requestShareImg();
		// The spinner is hidden only by a finished image download or by the share result, so
		// without an image it stays visible.
		showWaiting();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SinaShare");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SinaShare");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			shareToSina();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close that goes through finish(), including Back and the end of a share, gets the
		// exit transition.
		addActOutAnimaiton();
	}

	/**
	 * 初始化一些数据
	 */
	private void preInit() {
		mLimitContent = getString(R.string.share_sinal_content_limit);

		Intent intent = getIntent();
		// Without the extra the item stays null, so the default text and the image download are
		// both skipped.
		if (intent.hasExtra(SHARE_ITEM)) {
			mShareItem = (BaseItem) intent.getSerializableExtra(SHARE_ITEM);
		}
	}

	private void initView() {
		mShareContent = (EditText) findViewById(R.id.content_default);
		mShareImg = (ImageView) findViewById(R.id.share_img);
		mShareSend = (TextView) findViewById(R.id.send);
		mShareLimit = (TextView) findViewById(R.id.content_limit);
		mShareDefault = (TextView) findViewById(R.id.share_default);
		mWaitting = (ProgressBar) findViewById(R.id.progress);
		mBack = (ImageView) findViewById(R.id.back);
	}

	private void setListener() {
		mShareSend.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mShareContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: pasting 70 characters cuts the text to 63 and puts the cursor at the
				// end. setText triggers this callback again with 63 characters, and the else
				// branch then shows 63 - 63 = 0.
				int size = s.toString().length();
				if (size > CONTENT_LIMIT_MAX) {
					String str = s.toString().substring(0, CONTENT_LIMIT_MAX);
					mShareContent.setText(str);
					mShareContent.setSelection(CONTENT_LIMIT_MAX);
					setContentLimitText(0);
				} else {
					setContentLimitText(CONTENT_LIMIT_MAX - size);
				}
			}
		});
	}

	/**
	 * 加载数据，展示默认内容
	 */
	private void loadData() {
		// Before any typing the label shows the full allowance of 63.
		setContentLimitText(CONTENT_LIMIT_MAX);
		showDefaultShareContent();
	}

	private void showWaiting() {
		mWaitting.setVisibility(View.VISIBLE);
	}

	private void hideWaiting() {
		mWaitting.setVisibility(View.GONE);
	}

	/**
	 * 显示默认内容
	 */
	private void showDefaultShareContent() {
		if (mShareItem != null) {
			String str = "";
			if (!TextUtils.isEmpty(mShareItem.getShareTitle())) {
				// Example: a title "X" and a URL "u" produce "《X》\nu\n".
				str += "《" + mShareItem.getShareTitle() + "》\n";
			}

			if (!TextUtils.isEmpty(mShareItem.getShareUrl())) {
				str += mShareItem.getShareUrl() + "\n";
			}

			// When both title and URL are empty, mShareDefault keeps whatever text the layout gave
			// it.
			if (!TextUtils.isEmpty(str)) {
				mShareDefault.setText(str);
			}
		}
	}

	/**
	 * 请求分享图片
	 */
	private void requestShareImg() {
		if (mShareItem != null
				&& !TextUtils.isEmpty(mShareItem.getImageUrl_0())) {
			new GetShareImgTask().execute(mShareItem.getImageUrl_0());
		}
	}

	private void setContentLimitText(int limitCount) {
		// mLimitContent is a format string from resources that takes the remaining count as its
		// argument.
		String str = String.format(mLimitContent, limitCount);
		mShareLimit.setText(str);
	}

	private void shareToSina() {
		showWaiting();
		new ShareTask().execute();
	}

	class ShareTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			String str = mShareContent.getText().toString();
			// An empty input sends only the default text. Typing "Nice" sends "Nice//《X》\nu\n".
			if (TextUtils.isEmpty(str)) {
				str = mShareDefault.getText().toString();
			} else {
				// 用户输入了内容时，在其后拼接默认分享内容
				str = str + "//" + mShareDefault.getText().toString();
			}
			return ShareUtil.shareToSina(str, mShareImgPath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			int id = result ? R.string.share_sinal_success
					: R.string.share_sinal_failed;
			Toast.makeText(SinaShareActivity.this, id, Toast.LENGTH_LONG)
					.show();
			hideWaiting();
			// The activity closes whether or not the post succeeded.
			finish();
		}
	}

	/**
	 * 下载分享图片并保存到本地
	 */
	class GetShareImgTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String imgUrl = params[0];
			// The download runs off the UI thread. A null bitmap leaves the path null and the
			// preview empty.
			final Bitmap bit = FileUtil.getBitmapFromUrl(imgUrl);
			if (bit != null) {
				mShareImgPath = FileUtil.saveSinaShareImgFile(bit);
				showImg(bit);
			}
			return null;
		}

		private void showImg(final Bitmap bit) {
			// View changes must happen on the UI thread, so they are posted from the background
			// task through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mShareImg.setImageBitmap(bit);
					hideWaiting();
				}
			});
		}
	}
}
