/*
 * Holds the column names shared by table classes, and turns a tag array into one colon-joined
 * string for storage and back again.
 */
package com.obtavel.news.android.db.table;

import android.text.TextUtils;

public class BaseTable {

	protected final String TAG_SPLITE = ":";
	protected String newsID = "newsID";
	protected String newsTitle = "newsTitle";
	protected String imageUrl_0 = "imageUrl_0";
	protected String imageUrl_1 = "imageUrl_1";
	protected String imageUrl_2 = "imageUrl_2";
	protected String shareUrl = "shareUrl";
	protected String shareTitle = "shareTitle";
	protected String shareContent = "shareContent";
	protected String favouriteCount = "favouriteCount";
	protected String tagTitle = "tagTitle";
	protected String lastUpdateTime = "lastUpdateTime";

	/**
	 * Joins with a trailing colon, then cuts the last character: {"a","b"} gives "a:b:", then
	 * "a:b". A null or empty array yields the empty string.
	 */
	protected String createTags(String[] tagList) {
		String tags = "";
		if (tagList != null && tagList.length > 0) {
			for (String tag : tagList) {
				tags += tag + TAG_SPLITE;
			}
			tags = tags.substring(0, tags.length() - 1);
		}
		return tags;
	}

	/**
	 * Returns null rather than an empty array for null or empty input. A tag that itself contains
	 * a colon comes back split in two.
	 */
	protected String[] spliteTags(String tags) {
		String[] tagsArray = null;
		if (!TextUtils.isEmpty(tags)) {
			tagsArray = tags.split(TAG_SPLITE);
		}
		return tagsArray;
	}
}
