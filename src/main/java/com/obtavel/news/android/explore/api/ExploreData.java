/*
 * Turns explore JSON replies into model objects: channel lists into ChannelItem lists, search
 * replies into SearchItem or ChannelSearchItem lists, and one recommended news object into a
 * one-item list. Each news entry goes through parserInfo, which copies the id, title, image URLs,
 * share text, like count and tag titles into any BaseItem. A null reply makes each public parser
 * return null.
 */
package com.obtavel.news.android.explore.api;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.R;
import com.obtavel.news.android.explore.mode.ChannelItem;
import com.obtavel.news.android.explore.mode.ChannelSearchItem;
import com.obtavel.news.android.explore.mode.SearchItem;
import com.obtavel.news.android.mode.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreData {

	/**
	 * Map keys used by getSearchInfo: the first holds the news list and the second holds the total
	 * count as a string.
	 */
	public static final String SEARCH_KEY_NEWS = "search_news";
	public static final String SEARCH_KEY_NEWS_COUNT = "search_count";

	/**
	 * 获取频道数据
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<ChannelItem> getChannelInfos(JSONObject result) {
		ArrayList<ChannelItem> list = null;
		if (result == null) {
			return list;
		} 
		list = new ArrayList<ChannelItem>();
		try {
			if (result.has("tags")) {
				JSONArray tags = result.optJSONArray("tags");
				for (int i = 0; i < tags.length(); i++) {
					JSONObject obj = tags.optJSONObject(i);
					ChannelItem item = new ChannelItem();
					if (obj.has("title")) {
						item.setChannelname(obj.getString("title"));
					}
					list.add(item);
				}
			}
			// 添加收藏频道
			String tannelName = MyApplication.getInstance().getString(
					R.string.channel_favourite);
			list.add(0, new ChannelItem(tannelName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取文本搜索
	 * 
	 * @param result
	 * @return
	 */
	public static Map<String, Object> getSearchInfo(JSONObject result) {
		Map<String, Object> maps = null;
		if (result == null) {
			return maps;
		}

		maps = new HashMap<String, Object>();
		List<SearchItem> list = new ArrayList<SearchItem>();
		// Each key is added only when it is present, so callers must handle either one or both
		// being absent; the news list needs an array value.
		if (result.has("news")) {
			JSONArray array = result.optJSONArray("news");
			if (array != null) {

				for (int i = 0; i < array.length(); i++) {

					SearchItem item = new SearchItem();
					// A non-object entry gives null here, and parserInfo then leaves the item
					// blank, but the item is still added so the list length matches the array.
					JSONObject obj = array.optJSONObject(i);
					parserInfo(obj, item);
					list.add(item);

				}

				maps.put(SEARCH_KEY_NEWS, list);

			}

		}
		if (result.has("totalCount")) {
			String count = result.optString("totalCount");
			maps.put(SEARCH_KEY_NEWS_COUNT, count);
		}

		return maps;
	}

	/**
	 * 通过频道搜索
	 * 
	 * @param result
	 * @return
	 */
	public static List<ChannelSearchItem> getChannelSearchItemInfo(

	JSONObject result) {
		List<ChannelSearchItem> list = null;
		if (result == null) {
			return list;
		}
		list = new ArrayList<ChannelSearchItem>();
		// Unlike getSearchInfo, the loop runs inside a catch-all, so any failure returns the items
		// gathered up to that point.
		try {
			if (result.has("news")) {
				JSONArray array = result.optJSONArray("news");
				for (int i = 0; i < array.length(); i++) {
					ChannelSearchItem item = new ChannelSearchItem();
					JSONObject obj = array.optJSONObject(i);
					parserInfo(obj, item);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析json对象
	 * 
	 * @param obj
	 * @param item
	 */
	public static void parserInfo(JSONObject obj, BaseItem item) {
		// Only keys present in obj are written, so fields already set on item keep their values
		// when a key is absent, and a null obj leaves item untouched.
		if (obj != null) {
			if (obj.has("newsID")) {
				item.setNewsID(obj.optString("newsID"));
			}
			if (obj.has("title")) {
				item.setNewsTitle(obj.optString("title"));
			}

			if (obj.has("images")) {
				JSONArray imgArray = obj.optJSONArray("images");
				if (imgArray != null && imgArray.length() > 0) {
					for (int j = 0; j < imgArray.length(); j++) {
						JSONObject imgObject = imgArray.optJSONObject(j);
						if (imgObject != null) {

							// A missing type reads as 0 and a missing url as an empty string;
							// types other than 0, 1 and 2 are dropped, and a later image of the
							// same type overwrites an earlier one.
							int imgType = imgObject.optInt("type");
							String imgUrl = imgObject.optString("url");
							if (imgType == 0) {
								item.setImageUrl_0(imgUrl);
							} else if (imgType == 1) {
								item.setImageUrl_1(imgUrl);
							} else if (imgType == 2) {
								item.setImageUrl_2(imgUrl);
							}
						}
					}
				}
			}
			if (obj.optJSONObject("share") != null) {
				JSONObject share = obj.optJSONObject("share");
				if (share.has("url")) {
					item.setShareUrl(share.optString("url"));
				}
				if (share.has("title")) {
					item.setShareTitle(share.optString("title"));
				}
				if (share.has("content")) {
					item.setShareContent(share.optString("content"));
				}
			}

			if (obj.optJSONObject("userFavourite") != null) {
				JSONObject favourite = obj.optJSONObject("userFavourite");
				if (favourite.has("totalCount")) {
					item.setFavouriteCount(favourite.optInt("totalCount"));
				}
			}

			if (obj.has("tags")) {
				JSONArray tags = obj.optJSONArray("tags");
				if (tags != null && tags.length() > 0) {
					// The array keeps the source length, so an entry without a title leaves null
					// in its slot: [{title:x},{}] gives ["x", null]; an empty tags array leaves
					// the tags unset.
					String[] tagsArray = new String[tags.length()];
					for (int t = 0; t < tags.length(); t++) {
						JSONObject tagsJSONObject = tags.optJSONObject(t);
						if (tagsJSONObject != null && tagsJSONObject.has("title")) {
							tagsArray[t] = tagsJSONObject.optString("title");
						}
					}
					item.setTagTitle(tagsArray);
				}
			}
		}
	}

	/**
	 * 获取资讯详情页推荐新闻
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<BaseItem> getRecommendNewsInfo(

	JSONObject result) {

		ArrayList<BaseItem> list = null;
		if (result == null) {
			return list;
		} else {
			list = new ArrayList<BaseItem>();
			// Here news is a single object rather than an array, so the list holds at most one
			// item.
			if (result.has("news")) {
				JSONObject object = result.optJSONObject("news");
				if (object != null) {
					BaseItem item = new BaseItem();
					parserInfo(object, item);
					list.add(item);
				}
			}
		}
		return list;
	}
}
