/*
 * Plain serializable record for one news entry, filled either field by field through setters, as
 * the rank JSON parser does, or all at once through the full constructor, and read back by list
 * adapters. Being Serializable lets lists of its subclasses travel inside an Intent extra. No
 * setter checks or copies its input, so strings and arrays are stored exactly as passed.
 */
package com.obtavel.news.android.mode;

import java.io.Serializable;

public class BaseItem implements Serializable {

	private String newsID;
	private String newsTitle;
	/**
	 * The three image slots follow a numeric type in the feed: type 0, 1 and 2 go to imageUrl_0,
	 * imageUrl_1 and imageUrl_2. The rank list displays imageUrl_2.
	 */
	private String imageUrl_0;
	private String imageUrl_1;
	private String imageUrl_2;
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private int favouriteCount;
	/**
	 * Tag titles in feed order; an entry stays null where the feed element was not a JSON object.
	 */
	private String[] tagTitle;
	
	public BaseItem(){}
	public BaseItem(String newsID, String newsTitle, String imageUrl_0,
			String imageUrl_1, String imageUrl_2, String shareUrl,
			String shareTitle, String shareContent, int favouriteCount,
			String[] tagTitle) {
		super();
		this.newsID = newsID;
		this.newsTitle = newsTitle;
		this.imageUrl_0 = imageUrl_0;
		this.imageUrl_1 = imageUrl_1;
		this.imageUrl_2 = imageUrl_2;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.favouriteCount = favouriteCount;
		this.tagTitle = tagTitle;
	}
	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}
	public void setTagTitle(String[] tagTitle) {
		this.tagTitle = tagTitle;
	}
	public void setFavouriteCount(int favouriteCount) {
		this.favouriteCount = favouriteCount;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public int getFavouriteCount() {
		return favouriteCount;
	}
	 
	public String[] getTagTitle() {
		return tagTitle;
	} 
	public String getShareTitle() {
		return shareTitle;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public String getNewsTitle() {
		return newsTitle;
	}
	
	public String getNewsID() {
		return newsID;
	}

	public String getImageUrl_0() {
		return imageUrl_0;
	}

	public String getImageUrl_1() {
		return imageUrl_1;
	}

	public String getImageUrl_2() {
		return imageUrl_2;
	}

	public void setImageUrl_0(String imageUrl_0) {
		this.imageUrl_0 = imageUrl_0;
	}

	public void setImageUrl_1(String imageUrl_1) {
		this.imageUrl_1 = imageUrl_1;
	}

	public void setImageUrl_2(String imageUrl_2) {
		this.imageUrl_2 = imageUrl_2;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}
	
}
