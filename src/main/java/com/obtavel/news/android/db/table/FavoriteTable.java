/*
 * Stores favourited items in one SQLite table keyed by newsID, through a singleton that also
 * supplies the create and drop SQL. Writes copy each item's fields into ContentValues, stamp
 * lastUpdateTime with the current time and join tags through createTags. Reads rebuild BaseItem
 * objects and split the tags with spliteTags. Every method fetches the shared database from
 * MyApplication; queries, deletes and updates do nothing when it is closed, while inserts do not
 * check. Queries return null rather than an empty list when nothing is found.
 */
package com.obtavel.news.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.mode.BaseItem;
import com.obtavel.news.android.mode.FavoriteItem;
import com.obtavel.news.android.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTable extends BaseTable {
	
	/**
	 * Public, so code outside this class can refer to the table by name.
	 */
	public static final String TAB_FAVORITE_NAME = "ZOLNews_FavoriteTable";
	private static final String DELETE = "DROP TABLE IF EXISTS ";
	private static final FavoriteTable instance = new FavoriteTable();
	
	public static FavoriteTable getInstance(){
		return instance;
	}
	
	private FavoriteTable(){
		
	}
	
	/**
	 * Columns read back by both queries. lastUpdateTime is written on every insert and update but
	 * is used only for sorting, never returned.
	 */
	private String[] columns = {newsID, newsTitle, imageUrl_0, imageUrl_1,
			imageUrl_2, shareUrl, shareTitle, shareContent, favouriteCount,
			tagTitle};

	public String createTable() {
		// newsID alone is the primary key, so an item can be saved at most once as a favourite.
		String SQL_CREATE_FAVORITETABLE = "CREATE TABLE IF NOT EXISTS " + TAB_FAVORITE_NAME
				+ "("
				+ newsID+" TEXT PRIMARY KEY,"
				+ newsTitle
				+ " TEXT,"
				+ imageUrl_0
				+ " TEXT,"
				+ imageUrl_1
				+ " TEXT,"
				+ imageUrl_2
				+ " TEXT,"
				+ shareUrl
				+ " TEXT,"
				+ shareTitle
				+ " TEXT,"
				+ shareContent
				+ " TEXT,"
				+ favouriteCount
				+ " int,"
				+ tagTitle
				+ " TEXT,"
				+ lastUpdateTime  + " TEXT);";
		return SQL_CREATE_FAVORITETABLE;
	}

	public String deleteTable() {
		return DELETE + TAB_FAVORITE_NAME;
	}

	public void insert(List<FavoriteItem> listFavorite) {
		// A null or empty list returns before any transaction is opened.
		if (listFavorite == null || listFavorite.isEmpty()) {
			return;
		}
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		db.beginTransaction();
		for (FavoriteItem favoriteItem : listFavorite) {
			ContentValues values = new ContentValues();
			values.put(newsID, favoriteItem.getNewsID());
			values.put(newsTitle, favoriteItem.getNewsTitle());
			values.put(imageUrl_0, favoriteItem.getImageUrl_0());
			values.put(imageUrl_1, favoriteItem.getImageUrl_1());
			values.put(imageUrl_2, favoriteItem.getImageUrl_2());
			values.put(shareUrl, favoriteItem.getShareUrl());
			values.put(shareTitle, favoriteItem.getShareTitle());
			values.put(shareContent, favoriteItem.getShareContent());
			values.put(favouriteCount, favoriteItem.getFavouriteCount());
			values.put(tagTitle, createTags(favoriteItem.getTagTitle()));
			// Read inside the loop, so rows of one batch may get slightly different timestamps.
			values.put(lastUpdateTime,TimerUtil.getcurrentTimeMillis());
			// A newsID that is already stored makes insert return -1 without throwing, so the old
			// row remains and the loop continues with the next item.
			db.insert(TAB_FAVORITE_NAME, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 插入单条数据
	 * @param favoriteItem {@code BaseItem}数据对象
	 */
	public void insert(BaseItem favoriteItem){
		// Takes a BaseItem rather than a FavoriteItem, and ignores a null item. If the newsID is
		// already stored, the insert returns -1 and the existing row is left in place.
		if(favoriteItem == null){
			return;
		}
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(newsID, favoriteItem.getNewsID());
		values.put(newsTitle, favoriteItem.getNewsTitle());
		values.put(imageUrl_0, favoriteItem.getImageUrl_0());
		values.put(imageUrl_1, favoriteItem.getImageUrl_1());
		values.put(imageUrl_2, favoriteItem.getImageUrl_2());
		values.put(shareUrl, favoriteItem.getShareUrl());
		values.put(shareTitle, favoriteItem.getShareTitle());
		values.put(shareContent, favoriteItem.getShareContent());
		values.put(favouriteCount, favoriteItem.getFavouriteCount());
		values.put(tagTitle, createTags(favoriteItem.getTagTitle()));
		values.put(lastUpdateTime,TimerUtil.getcurrentTimeMillis());
		db.insert(TAB_FAVORITE_NAME, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 查询 FavoriteTable 中所有的数据
	 * @return 存储所有数据的列表
	 */
	public List<BaseItem> queryAll(){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			List<BaseItem> list = null;
			// Newest first. Because lastUpdateTime is a TEXT column, the stored time strings are
			// compared as text.
			String orderBy = lastUpdateTime + " desc";
			Cursor cursor = db.query(TAB_FAVORITE_NAME, this.columns, null, null, null,null, orderBy);
			// list stays null when no row exists, so an empty table yields null, just as a closed
			// database does.
			if(cursor != null && cursor.getCount()>0){
				list = new ArrayList<BaseItem>();
				while(cursor.moveToNext()){
					String newsIDText = cursor.getString(cursor
							.getColumnIndex(newsID));
					String newTitleText = cursor.getString(cursor
							.getColumnIndex(newsTitle));
					String iamgeUrl_0Text = cursor.getString(cursor
							.getColumnIndex(imageUrl_0));
					String imageUrl_1Text = cursor.getString(cursor
							.getColumnIndex(imageUrl_1));
					String iamgeUrl_2Text = cursor.getString(cursor
							.getColumnIndex(imageUrl_2));
					String shareUrlText = cursor.getString(cursor
							.getColumnIndex(shareUrl));
					String shareTitleText = cursor.getString(cursor
							.getColumnIndex(shareTitle));
					String shareContentText = cursor.getString(cursor
							.getColumnIndex(shareContent));
					int favouriteCountText = cursor.getInt(cursor
							.getColumnIndex(favouriteCount));
					String tagTitles = cursor.getString(cursor
							.getColumnIndex(tagTitle));
					String[] tagTitleText = spliteTags(tagTitles);
					BaseItem item = new BaseItem(newsIDText,
							newTitleText, iamgeUrl_0Text, imageUrl_1Text,
							iamgeUrl_2Text, shareUrlText, shareTitleText,
							shareContentText, favouriteCountText, tagTitleText);
					list.add(item);
				}
			}
			if(cursor != null){
				cursor.close();
			}
			return list;
		}
		
		return null;
	}
	
	/**
	 * 查询数据库中的指定资讯
	 * @param newsID 指定ID
	 * @return 查询得到的数据item
	 */
	public BaseItem queryItem(String newsID){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			String selection = "newsID = ?";
			String selectionArgs[] = { newsID };
			Cursor cursor = db.query(FavoriteTable.TAB_FAVORITE_NAME, this.columns, selection, selectionArgs, null, null, null);
			// moveToFirst returns false when there are no rows, so a missing ID falls through,
			// closes the cursor and returns null. With newsID as primary key, at most one row can
			// match.
			if(cursor != null && cursor.moveToFirst() ){
				String newsIDText = cursor.getString(cursor
						.getColumnIndex(this.newsID));
				String newTitleText = cursor.getString(cursor
						.getColumnIndex(this.newsTitle));
				String iamgeUrl_0Text = cursor.getString(cursor
						.getColumnIndex(this.imageUrl_0));
				String imageUrl_1Text = cursor.getString(cursor
						.getColumnIndex(this.imageUrl_1));
				String iamgeUrl_2Text = cursor.getString(cursor
						.getColumnIndex(this.imageUrl_2));
				String shareUrlText = cursor.getString(cursor
						.getColumnIndex(this.shareUrl));
				String shareTitleText = cursor.getString(cursor
						.getColumnIndex(this.shareTitle));
				String shareContentText = cursor.getString(cursor
						.getColumnIndex(this.shareContent));
				int favouriteCountText = cursor.getInt(cursor
						.getColumnIndex(this.favouriteCount));
				String tagTitles = cursor.getString(cursor
						.getColumnIndex(tagTitle));
				String[] tagTitleText = spliteTags(tagTitles);
				// Closed here because this path returns before the close that follows the if
				// block.
				cursor.close();
				return new BaseItem(newsIDText,
						newTitleText, iamgeUrl_0Text, imageUrl_1Text,
						iamgeUrl_2Text, shareUrlText, shareTitleText,
						shareContentText, favouriteCountText, tagTitleText);
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 删除指定数据
	 * @param newsID 新闻资讯ID
	 */
	public void delete(String newsID){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			String whereClause = "newsID = ?";
			String whereArgs[] = { newsID };
			db.delete(TAB_FAVORITE_NAME, whereClause, whereArgs);
		}
	}
	
	public void deleteAll(){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			db.delete(TAB_FAVORITE_NAME, null, null);
		}
	}
	
	/**
	 * 更新数据
	 * @param newsID 数据ID
	 * @param item 新的数据对象
	 */
	public void update(String newsID,FavoriteItem item){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			// this.newsID names the column, while the parameter supplies the matched value, and
			// the row may be given a new ID. lastUpdateTime is refreshed, which moves the row to
			// the top of queryAll's newest-first order.
			String where = this.newsID + "=?";
			String[] whereArgs = {newsID};
			ContentValues values = new ContentValues();
			values.put(this.newsID, item.getNewsID());
			values.put(this.newsTitle, item.getNewsTitle());
			values.put(this.imageUrl_0, item.getImageUrl_0());
			values.put(this.imageUrl_1, item.getImageUrl_1());
			values.put(this.imageUrl_2, item.getImageUrl_2());
			values.put(this.shareUrl, item.getShareUrl());
			values.put(this.shareTitle, item.getShareTitle());
			values.put(this.shareContent, item.getShareContent());
			values.put(this.favouriteCount, item.getFavouriteCount());
			values.put(this.tagTitle, createTags(item.getTagTitle()));
			values.put(lastUpdateTime,TimerUtil.getcurrentTimeMillis());
			db.update(TAB_FAVORITE_NAME, values, where, whereArgs);
		}
	}
	
	/**
	 * 更新资讯点赞次数
	 * @param newsId 新闻资讯ID
	 */
	public void updateFavouriteCount(String newsId,int count){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			// newsID here is the inherited column name, because the parameter is spelled newsId.
			// Only favouriteCount changes, so lastUpdateTime and the row's place in queryAll stay
			// as they were.
			String where = newsID + "=?";
			String[] whereArgs = {newsId};
			ContentValues values = new ContentValues();
			values.put(favouriteCount, count);
			db.update(TAB_FAVORITE_NAME, values, where, whereArgs);
		}
	}
}
