/*
 * Starts asynchronous image loads into ImageViews through Universal Image Loader, caching in
 * memory and on disk and decoding as RGB_565. The overloads differ in whether a placeholder
 * drawable is shown and whether the caller supplies the loading listener. Without a caller's
 * listener, a shared listener that ignores every event is used.
 */
package com.obtavel.news.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

	private static final String TAG = "ImageLoaderUtil-->";

	/**
	 * These shared options set no placeholder. RGB_565 uses two bytes per pixel instead of four
	 * and has no alpha.
	 */
	private static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private static ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	public static void loadImg(ImageView img, String url) {
		// An empty or null url starts no load, so the view keeps whatever image it showed before.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, img, displayImageOptions,
					imageLoadingListener);
		}
	}
	
	public static void loadImg(ImageView img, String url, int defaultImg) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, img, getDisplayImageOptions(defaultImg),
					imageLoadingListener);
		}
	}

	public static void loadImg(ImageView img, String url, int defaultImg,
			ImageLoadingListener imageLoadingListener) {
		if (!TextUtils.isEmpty(url)) {
			// A null listener falls back to the shared no-op listener.
			ImageLoader.getInstance().displayImage(url, img, getDisplayImageOptions(defaultImg),
					(imageLoadingListener == null ? ImageLoaderUtil.imageLoadingListener
							: imageLoadingListener));
		}
	}

	/**
	 * The options are built anew on each call. defaultImg is shown while loading and when the uri
	 * is empty, and no failure image is set.
	 */
	private static DisplayImageOptions getDisplayImageOptions(int defaultImg){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg)
				.showImageForEmptyUri(defaultImg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
