/*
 * Shows one topic of the carousel as a full-size page with its title and its type-0 image. The
 * creator passes the topic list, the position and two layout sizes as arguments. onCreateView
 * reads them and sizes the views, and onViewCreated fills them. A tap opens MyWebViewActivity with
 * the whole list at that position.
 */
package com.obtavel.news.android.choice.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obtavel.news.android.Constant;
import com.obtavel.news.android.R;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.ui.MyWebViewActivity;
import com.obtavel.news.android.util.AnchorPointUtil;
import com.obtavel.news.android.util.ImageLoaderUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HeaderFragment extends Fragment {

	public static final String KEY_TOPIC_DATAS = "list_topic_news";
	public static final String KEY_DATA_POSITION = "topic_news_positio";
	public static final String KEY_ITEM_HEIGHT = "item_height";
	public static final String KEY_ITEM_TITLE_Y = "item_title_y";

	private int mHeaderItemHeight;
	private int mHeaderTitleY;

	private ArrayList<ChoiceItem> mListTopicDatas;
	private int mPosition;
	private ChoiceItem mTopicData;

	private ImageView mHeaderImg;
	private TextView mTtitleText;
	private View mShapeTop;
	private View mShapeBottom;

	private ImageLoadingListener mImageLoadingListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent, the root element's layout_ attributes are ignored.
		View rootView = inflater.inflate(R.layout.choice_header_item, null, false);

		// Must run before initView, which uses the item height and title offset read here.
		preInit();

		initView(rootView);

		setListener(rootView);

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	};

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child fragment manager after detaching, so a
			// later attach does not reuse the old one. If that field is absent in the library in
			// use, a RuntimeException is thrown out of onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	private void preInit() {
		Bundle data = getArguments();
		// Arguments must be present and the position must index the list, or get throws.
		mPosition = data.getInt(KEY_DATA_POSITION);
		mListTopicDatas = (ArrayList<ChoiceItem>) data.getSerializable(KEY_TOPIC_DATAS);
		mHeaderItemHeight = data.getInt(KEY_ITEM_HEIGHT);
		mHeaderTitleY = data.getInt(KEY_ITEM_TITLE_Y);

		mTopicData = mListTopicDatas.get(mPosition);

		mImageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The shapes become visible only once the image has loaded; a failed load leaves
				// them as the layout set them.
				showShape();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			private void showShape() {
				mShapeTop.setVisibility(View.VISIBLE);
				mShapeBottom.setVisibility(View.VISIBLE);
			}
		};
	}

	private void initView(View rootView) {
		mTtitleText = (TextView) rootView.findViewById(R.id.choice_header_item_title);
		mHeaderImg = (ImageView) rootView.findViewById(R.id.choice_header_item_img);
		mShapeTop = rootView.findViewById(R.id.choice_header_shape_top);
		mShapeBottom = rootView.findViewById(R.id.choice_header_shape_bottom);
		setShape(mShapeTop, mShapeBottom);
		setTitleY(mTtitleText);
	}

	private void setListener(View rootView) {
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAnchorPoint(mPosition);
				Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
				intent.putExtra(Constant.FROM_WHERE, true);
				intent.putExtra(Constant.LIST_ITEM_POSITION, mPosition);
				// The whole list is passed along with the position, not just this topic.
				intent.putExtra(Constant.LIST_LOAD, mListTopicDatas);
				// the carousel shows no counts: no list's listener may take a topic's like
				MyWebViewActivity.setPageChangeListener(null);
				startActivity(intent);
			}

			private void addAnchorPoint(int position) {
				String anchorPointContent = "";
				// Only the first three positions are recorded; any other position adds no anchor
				// point.
				if (position == 0) {
					anchorPointContent = "jx_jdt_1";
				} else if (position == 1) {
					anchorPointContent = "jx_jdt_2";
				} else if (position == 2) {
					anchorPointContent = "jx_jdt_3";
				}

				if (!TextUtils.isEmpty(anchorPointContent)) {
					AnchorPointUtil.addAnchorPoint(anchorPointContent);
				}
			}
		});
	}

	private void setTitleY(View title) {
		// The cast requires the title's parent to be a RelativeLayout. Changing the params in
		// place works here because this runs before the first layout pass.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		layoutParams.bottomMargin = mHeaderTitleY;
	}

	private void setShape(View shapeTop, View shapeBottom) {
		ViewGroup.LayoutParams params = shapeTop.getLayoutParams();
		// Each shape gets half the item height, truncated; for example, 400 px gives 200 px at the
		// top and 200 px at the bottom.
		params.height = (int) (mHeaderItemHeight * 0.5f);
		params = shapeBottom.getLayoutParams();
		params.height = (int) (mHeaderItemHeight * 0.5f);
	}

	private void setTitleStr(String titleStr) {
		mTtitleText.setText(titleStr);
	}

	private void loadData() {
		setTitleStr(mTopicData.getNewsTitle());
		// Loads the type-0 image URL, with the default drawable shown meanwhile.
		ImageLoaderUtil.loadImg(mHeaderImg, mTopicData.getImageUrl_0(),
				R.drawable.icon_choice_header_item_default, mImageLoadingListener);
	}
}
