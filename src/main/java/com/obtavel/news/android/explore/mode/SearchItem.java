/*
 * BaseItem subtype with no additions, created for each text search result.
 */
package com.obtavel.news.android.explore.mode;

import com.obtavel.news.android.mode.BaseItem;

/**
 * 类描述：搜索item
 */
public class SearchItem extends BaseItem {

	public SearchItem() {
		super();
	}

}
