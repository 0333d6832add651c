/*
 * Turns a JSON object response into RankItem objects. setJsonObjectData walks the "news" array and
 * appends one parsed item per object element to listRankDatas, which subclasses read after calling
 * super. Every lookup uses the opt methods, so missing or mistyped keys are skipped instead of
 * throwing.
 */
package com.obtavel.news.android.rank.api;

import com.android.volley.VolleyError;
import com.obtavel.news.android.rank.mode.RankItem;
import com.obtavel.news.android.util.net.IJsonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行数据解析
 *  json为object形式
 */
public class IRankJsonListener implements IJsonListener{

	/**
	 * Shared with subclasses and never cleared, so results pile up if one instance handles several
	 * responses. BaseFramgent creates a fresh listener for each request.
	 */
	protected List<RankItem> listRankDatas = new ArrayList<RankItem>();
	
	@Override
	public void setJsonObjectData(JSONObject jsonObject) {
		if(jsonObject != null){
			JSONArray newsArray = jsonObject.optJSONArray("news");
			if(newsArray != null){
				for(int i=0;i<newsArray.length();i++){
					JSONObject rankJson = newsArray.optJSONObject(i);
					if(rankJson != null){
						listRankDatas.add(pase(rankJson));
					}
				}
			}
		}
	}

	@Override
	public void setError(VolleyError error) {
		
	}
	
	/**
	 * The id and title are always set, as empty strings when absent. Share fields are set only
	 * when "share" is an object, and the favourite count only when "userFavourite" is an object.
	 */
	private RankItem pase(JSONObject rankJson){
		RankItem rankItem = new RankItem();
		String newsId = rankJson.optString("newsID");
		String newTitle = rankJson.optString("title");
		rankItem.setNewsID(newsId);
		rankItem.setNewsTitle(newTitle);
		if(rankJson.optJSONObject("share") != null){
			JSONObject shareObject = rankJson.optJSONObject("share");
			String shareUrl = shareObject.optString("url");
			String shareTitle = shareObject.optString("title");
			String shareContent = shareObject.optString("content");
			rankItem.setShareUrl(shareUrl);
			rankItem.setShareTitle(shareTitle);
			rankItem.setShareContent(shareContent);
		}
		if(rankJson.has("images")){
			JSONArray imgArray = rankJson.optJSONArray("images");
			if(imgArray != null && imgArray.length() > 0){
				for(int i=0;i<imgArray.length();i++){
					JSONObject imgObject = imgArray.optJSONObject(i);
					if(imgObject != null){
						int imgType = imgObject.optInt("type");
						String imgUrl = imgObject.optString("url");
						// Types other than 0, 1 or 2 are ignored. A later image with the same type
						// overwrites the earlier URL.
						if(imgType == 0){
							rankItem.setImageUrl_0(imgUrl);
						}else if(imgType == 1){
							rankItem.setImageUrl_1(imgUrl);
						}else if(imgType == 2){
							rankItem.setImageUrl_2(imgUrl);
						}
					}
				}
			}
		}
		if(rankJson.optJSONObject("userFavourite") != null){
			JSONObject favouriteObject = rankJson.optJSONObject("userFavourite");
			int favouriteCount = favouriteObject.optInt("totalCount");
			rankItem.setFavouriteCount(favouriteCount);
		}
		if(rankJson.has("tags")){
			JSONArray tagArray = rankJson.optJSONArray("tags");
			if(tagArray != null){
				// The array keeps the feed length. For example, three tags whose second element is
				// not an object give {title, null, title}.
				String[] tags = new String[tagArray.length()];
				for(int i=0;i<tagArray.length();i++){
					JSONObject titleObject = tagArray.optJSONObject(i);
					if(titleObject != null){
						String tagTitle = titleObject.optString("title");
						tags[i] = tagTitle;
					}
				}
				rankItem.setTagTitle(tags);
			}
		}
		return rankItem;
	}
}
