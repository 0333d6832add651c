/*
 * Parses a selected-news JSON response into ChoiceItem lists, which subclasses read: entries of
 * "topicNews" fill listTopics and entries of "news" fill listNews. The network layer passes the
 * response to setJsonObjectData, which parses it at once; setError ignores failures. Parsing only
 * appends and nothing here clears the lists, so repeated responses on one instance accumulate.
 */
package com.obtavel.news.android.choice.api;

import com.android.volley.VolleyError;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.util.net.IJsonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IChoiceJsonListener implements IJsonListener {
	protected List<ChoiceItem> listTopics = new ArrayList<ChoiceItem>();//头条数据
	protected List<ChoiceItem> listNews = new ArrayList<ChoiceItem>();//最新数据

	public enum LoadingType {
		LOADING_RESET, LOADING_UP, LOADING_DOWN, LOADING_PRE
	}



	@Override
	public void setJsonObjectData(JSONObject jsonObject) {
		pase(jsonObject);
	}

	@Override
	public void setError(VolleyError error) {
	}


	/**
	 * A null response adds nothing, and a missing key or a value that is not an array is skipped,
	 * leaving that list unchanged.
	 */
	private void pase(JSONObject jsonObject) {
		if (jsonObject != null) {
			if (jsonObject.has("topicNews")) {
				JSONArray topicArrays = jsonObject.optJSONArray("topicNews");
				if (topicArrays != null) {
					for (int i = 0; i < topicArrays.length(); i++) {
						listTopics.add(paseItem(topicArrays.optJSONObject(i)));
					}
				}
			}
			if (jsonObject.has("news")) {
				JSONArray topicArrays = jsonObject.optJSONArray("news");
				if (topicArrays != null) {
					for (int i = 0; i < topicArrays.length(); i++) {
						listNews.add(paseItem(topicArrays.optJSONObject(i)));
					}
				}
			}
		}
	}

	/**
	 * optString returns an empty string for a missing key and optInt returns 0, so absent id,
	 * title or count fields leave empty text or zero rather than failing; share fields are set
	 * only when "share" is an object.
	 */
	private ChoiceItem paseItem(JSONObject newsItem) {
		ChoiceItem choiceItem = new ChoiceItem();
		String newsId = newsItem.optString("newsID");
		String newTitle = newsItem.optString("title");
		choiceItem.setNewsID(newsId);
		choiceItem.setNewsTitle(newTitle);
		if (newsItem.optJSONObject("share") != null) {
			JSONObject shareObject = newsItem.optJSONObject("share");
			String shareUrl = shareObject.optString("url");
			String shareTitle = shareObject.optString("title");
			String shareContent = shareObject.optString("content");
			choiceItem.setShareUrl(shareUrl);
			choiceItem.setShareTitle(shareTitle);
			choiceItem.setShareContent(shareContent);
		}
		if (newsItem.has("images")) {
			JSONArray imgArray = newsItem.optJSONArray("images");
			if (imgArray != null && imgArray.length() > 0) {
				for (int i = 0; i < imgArray.length(); i++) {
					JSONObject imgObject = imgArray.optJSONObject(i);
					if (imgObject != null) {
						// The type picks the slot: 0, 1 or 2, and a missing type reads as 0. Other
						// types are dropped, and a later image of the same type overwrites an
						// earlier one; for example, two type-1 images leave the second URL in slot
						// 1.
						int imgType = imgObject.optInt("type");
						String imgUrl = imgObject.optString("url");
						if (imgType == 0) {
							choiceItem.setImageUrl_0(imgUrl);
						} else if (imgType == 1) {
							choiceItem.setImageUrl_1(imgUrl);
						} else if (imgType == 2) {
							choiceItem.setImageUrl_2(imgUrl);
						}

					}
				}
			}

		}
		if (newsItem.optJSONObject("userFavourite") != null) {
			JSONObject favouriteObject = newsItem.optJSONObject("userFavourite");
			int favouriteCount = favouriteObject.optInt("totalCount");
			choiceItem.setFavouriteCount(favouriteCount);
		}
		if (newsItem.has("tags")) {
			JSONArray tagArray = newsItem.optJSONArray("tags");
			if (tagArray != null) {
				// The array keeps the JSON length, so a non-object entry leaves a null at its
				// index, which TagView treats as empty.
				String[] tags = new String[tagArray.length()];
				for (int i = 0; i < tagArray.length(); i++) {
					JSONObject titleObject = tagArray.optJSONObject(i);
					if (titleObject != null) {
						String tagTitle = titleObject.optString("title");
						tags[i] = tagTitle;
					}
				}
				choiceItem.setTagTitle(tags);
			}
		}

		return choiceItem;
	}
}
