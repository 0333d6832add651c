/*
 * Copies the display and sharing fields of search results into new items for favorites lists, one
 * output item for each input item, in the same order. Both methods copy the same nine fields. They
 * differ in the source type and in the item type they create.
 */
package com.obtavel.news.android.util;

import com.obtavel.news.android.explore.mode.ChannelSearchItem;
import com.obtavel.news.android.explore.mode.SearchItem;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.mode.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteUtil {
	
	public static ArrayList<BaseItem> getSearchItemFavoriteList(List<SearchItem> mList) {
		ArrayList<BaseItem> mArrayList = new ArrayList<BaseItem>();
		// An empty source list gives an empty list; a null one throws NullPointerException at
		// size().
		for (int i = 0; i < mList.size(); i++) {
			// Search results become FavoriteItem objects, even though the list is typed as
			// BaseItem.
			FavoriteItem favoriteItem = new FavoriteItem();
			favoriteItem.setNewsID(mList.get(i).getNewsID());
			favoriteItem.setNewsTitle(mList.get(i).getNewsTitle());
			favoriteItem.setImageUrl_0(mList.get(i).getImageUrl_0());
			favoriteItem.setImageUrl_2(mList.get(i).getImageUrl_2());
			favoriteItem.setShareUrl(mList.get(i).getShareUrl());
			favoriteItem.setShareTitle(mList.get(i).getShareTitle());
			favoriteItem.setShareContent(mList.get(i).getShareContent());
			favoriteItem.setFavouriteCount(mList.get(i).getFavouriteCount());
			favoriteItem.setTagTitle(mList.get(i).getTagTitle());
			mArrayList.add(favoriteItem);
		}
		
		return mArrayList;
	}
	
	public static ArrayList<BaseItem> getChannelSearchItemFavoriteList(List<ChannelSearchItem> mList) {
		ArrayList<BaseItem> mArrayList = new ArrayList<BaseItem>();
		for (int i = 0; i < mList.size(); i++) {
			// Channel results become plain BaseItem objects, so an instanceof FavoriteItem test is
			// false for them.
			BaseItem item = new BaseItem();
			item.setNewsID(mList.get(i).getNewsID());
			item.setNewsTitle(mList.get(i).getNewsTitle());
			item.setImageUrl_0(mList.get(i).getImageUrl_0());
			item.setImageUrl_2(mList.get(i).getImageUrl_2());
			item.setShareUrl(mList.get(i).getShareUrl());
			item.setShareTitle(mList.get(i).getShareTitle());
			item.setShareContent(mList.get(i).getShareContent());
			item.setFavouriteCount(mList.get(i).getFavouriteCount());
			item.setTagTitle(mList.get(i).getTagTitle());
			mArrayList.add(item);
		}
		
		return mArrayList;
	}

}
