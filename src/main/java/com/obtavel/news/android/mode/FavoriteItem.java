package com.obtavel.news.android.mode;

/**
 * 收藏item
 */
public class FavoriteItem extends BaseItem {

}
