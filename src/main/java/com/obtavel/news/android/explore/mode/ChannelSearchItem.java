/*
 * BaseItem subtype with no fields of its own, used for channel-name search results; the long
 * constructor passes every value on to BaseItem.
 */
package com.obtavel.news.android.explore.mode;

import com.obtavel.news.android.mode.BaseItem;

public class ChannelSearchItem extends BaseItem {

	public ChannelSearchItem(String newsID, String newsTitle, String imageUrl_0,
			String imageUrl_1, String imageUrl_2, String shareUrl,
			String shareTitle, String shareContent, int favouriteCount,
			String[] tagTitle) {
		super(newsID, newsTitle, imageUrl_0, imageUrl_1, imageUrl_2, shareUrl,
				shareTitle, shareContent, favouriteCount, tagTitle);
	}

	public ChannelSearchItem() {
		super();
	}

}
