/*
 * Stores channel search results as rows keyed by news ID and maps them to and from
 * ChannelSearchItem objects. DBHelper runs createTable and deleteTable to build or drop the table.
 * The other methods read and write through the database handle from MyApplication, and all of them
 * except the two insert methods check isOpen first. Tags live in one text column: insert joins
 * each item's tag array with createTags, insertTag writes one caller-given tag string, and reads
 * split the column back with spliteTags.
 */
package com.obtavel.news.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.explore.mode.ChannelSearchItem;
import com.obtavel.news.android.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelTable extends BaseTable {

	public static final String TAB_CHANNEL_NAME = "ZOLNews_ChannelTable";

	/**
	 * Single shared instance; the constructor is private, so callers go through getInstance.
	 */
	private static final ChannelTable instance = new ChannelTable();

	private static final String DELETE = "DROP TABLE IF EXISTS " ;

	/**
	 * Projection used by every query. lastUpdateTime is left out, so it is written on each insert
	 * and update but never read back.
	 */
	private String[] columns = { newsID, newsTitle, imageUrl_0, imageUrl_1, imageUrl_2, shareUrl, shareTitle, shareContent, favouriteCount, tagTitle };

	public static ChannelTable getInstance() {
		return instance;
	}

	private ChannelTable() {
	}
	

	public String createTable() {
		// newsID is the primary key, so a second row with the same ID cannot be added. IF NOT
		// EXISTS keeps an existing table and its rows.
		String SQL_CREATE_CHANNEL = "CREATE TABLE IF NOT EXISTS " + TAB_CHANNEL_NAME
				+ "("
				+ newsID + " TEXT PRIMARY KEY,"
				+ newsTitle + " TEXT,"
				+ imageUrl_0 + " TEXT,"
				+ imageUrl_1 + " TEXT,"
				+ imageUrl_2 + " TEXT,"
				+ shareUrl + " TEXT,"
				+ shareTitle + " TEXT,"
				+ shareContent + " TEXT,"
				+ favouriteCount + " int,"
				+ tagTitle+ " TEXT,"
				+ lastUpdateTime + " TEXT" + ");";
		return SQL_CREATE_CHANNEL;
	}

	

	public String deleteTable() {
		return DELETE + TAB_CHANNEL_NAME;
	}

	/**
	 * 添加频道列表数据
	 */
	public void insert(List<ChannelSearchItem> listChannel) {
		// All rows go in one transaction and are committed together once setTransactionSuccessful
		// is reached. SQLiteDatabase.insert returns -1 instead of throwing on a duplicate newsID,
		// so such an item is skipped and the rest still commit. A null or empty list does nothing.
		if (listChannel != null && !listChannel.isEmpty()) {
			SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
			database.beginTransaction();
			for (ChannelSearchItem channelSearchItem : listChannel) {
				ContentValues values = new ContentValues();
				values.put(this.newsID, channelSearchItem.getNewsID());
				values.put(this.newsTitle, channelSearchItem.getNewsTitle());
				values.put(this.imageUrl_0, channelSearchItem.getImageUrl_0());
				values.put(this.imageUrl_1, channelSearchItem.getImageUrl_1());
				values.put(this.imageUrl_2, channelSearchItem.getImageUrl_2());
				values.put(this.shareUrl, channelSearchItem.getShareUrl());
				values.put(this.shareTitle, channelSearchItem.getShareTitle());
				values.put(this.shareContent, channelSearchItem.getShareContent());
				values.put(this.favouriteCount, channelSearchItem.getFavouriteCount());
				values.put(this.tagTitle, createTags(channelSearchItem.getTagTitle()));
				// Each row is stamped with the time of this call, not with a value taken from the
				// item.
				values.put(this.lastUpdateTime, TimerUtil.getcurrentTimeMillis());
				database.insert(TAB_CHANNEL_NAME, null, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
	/**
	 * 查询所有数据
	 */
	public List<ChannelSearchItem> queryAll() {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// There is no selection, so every row comes back. With no ORDER BY, the order is
			// whatever SQLite returns.
			Cursor cursor = database.query(TAB_CHANNEL_NAME, columns, null, null, null, null, null);
			// An empty table or a closed database gives null rather than an empty list, unlike
			// queryChannelList, so callers must check for null.
			if (cursor != null && cursor.getCount() > 0) {
				List<ChannelSearchItem> list = new ArrayList<ChannelSearchItem>();
				while(cursor.moveToNext()) {
					String newsID = cursor.getString(cursor.getColumnIndex(this.newsID));
					String newsTitle = cursor.getString(cursor.getColumnIndex(this.newsTitle));
					String imageUrl_0= cursor.getString(cursor.getColumnIndex(this.imageUrl_0));
					String imageUrl_1= cursor.getString(cursor.getColumnIndex(this.imageUrl_1));
					String imageUrl_2= cursor.getString(cursor.getColumnIndex(this.imageUrl_2));
					String shareUrl= cursor.getString(cursor.getColumnIndex(this.shareUrl));
					String shareTitle= cursor.getString(cursor.getColumnIndex(this.shareTitle));
					String shareContent= cursor.getString(cursor.getColumnIndex(this.shareContent));
					int favouriteCount= cursor.getInt(cursor.getColumnIndex(this.favouriteCount));
					// The stored colon-joined string is split back into an array; an empty column
					// gives a null array.
					String[] tagTitle= spliteTags(cursor.getString(cursor.getColumnIndex(this.tagTitle)));
					list.add(new ChannelSearchItem(newsID, newsTitle, imageUrl_0,
							imageUrl_1, imageUrl_2, shareUrl, shareTitle,
							shareContent,favouriteCount,tagTitle));
				}
				cursor.close();
				return list;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 通过ID查询单条数据
	 * @param id
	 */
	public ChannelSearchItem queryItem(String id) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// Matches the primary key, so at most one row can be found. No match, or a closed
			// database, returns null.
			String selection = newsID + " = ?";
			String[] selectionArgs = { id };
			Cursor cursor = database.query(TAB_CHANNEL_NAME, columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String newsID = cursor.getString(cursor.getColumnIndex(this.newsID));
				String newsTitle = cursor.getString(cursor.getColumnIndex(this.newsTitle));
				String imageUrl_0= cursor.getString(cursor.getColumnIndex(this.imageUrl_0));
				String imageUrl_1= cursor.getString(cursor.getColumnIndex(this.imageUrl_1));
				String imageUrl_2= cursor.getString(cursor.getColumnIndex(this.imageUrl_2));
				String shareUrl= cursor.getString(cursor.getColumnIndex(this.shareUrl));
				String shareTitle= cursor.getString(cursor.getColumnIndex(this.shareTitle));
				String shareContent= cursor.getString(cursor.getColumnIndex(this.shareContent));
				int favouriteCount= cursor.getInt(cursor.getColumnIndex(this.favouriteCount));
				String[] tagTitle= spliteTags(cursor.getString(cursor.getColumnIndex(this.tagTitle)));
				cursor.close();
				return new ChannelSearchItem(newsID, newsTitle, imageUrl_0,
						imageUrl_1, imageUrl_2, shareUrl, shareTitle, shareContent,favouriteCount,tagTitle);
			}
			// Reached when the query found no row; the cursor is closed here so the empty result
			// does not leave it open.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 删除数据
	 * @param id
	 */
	public void delete(String id) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// Removes the row with this news ID; an ID with no row deletes nothing.
			String whereClause = newsID + " = ?";
			String[] whereArgs = { id };
			database.delete(TAB_CHANNEL_NAME, whereClause, whereArgs);
		}

	}
	
	/**
	 * 删除表中所有数据
	 */
	public void  deleteAll(){
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// A null where clause removes every row but keeps the table itself, unlike
			// deleteTable, which drops it.
			database.delete(TAB_CHANNEL_NAME, null, null);
		}
	}
	
	/**
	 * 更新数据
	 * @param id
	 * @param channelSearchItem
	 */
	public void update(String id,ChannelSearchItem channelSearchItem) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// The row is found by the id argument, but newsID is also overwritten from the item.
			// An item carrying a different ID therefore changes the row's key, and if that new ID
			// already belongs to another row, the primary key constraint fails.
			String where = this.newsID + "=?";
			String[] whereArgs = { id };
			ContentValues values = new ContentValues();
			values.put(this.newsID, channelSearchItem.getNewsID());
			values.put(this.newsTitle, channelSearchItem.getNewsTitle());
			values.put(this.imageUrl_0, channelSearchItem.getImageUrl_0());
			values.put(this.imageUrl_1, channelSearchItem.getImageUrl_1());
			values.put(this.imageUrl_2, channelSearchItem.getImageUrl_2());
			values.put(this.shareUrl, channelSearchItem.getShareUrl());
			values.put(this.shareTitle, channelSearchItem.getShareTitle());
			values.put(this.shareContent, channelSearchItem.getShareContent());
			values.put(this.favouriteCount, channelSearchItem.getFavouriteCount());
			// Tags are re-joined from the item's array, so the stored string is replaced as a
			// whole.
			values.put(this.tagTitle, createTags(channelSearchItem.getTagTitle()));
			values.put(this.lastUpdateTime, TimerUtil.getcurrentTimeMillis());
			database.update(TAB_CHANNEL_NAME, values, where, whereArgs);
		}
	}
	
	
	
	/**
	 * 根据标签查询数据
	 */
	public ArrayList<ChannelSearchItem> queryChannelList(String tagname) {
		ArrayList<ChannelSearchItem> list = new ArrayList<ChannelSearchItem>();
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// This is an exact match on the whole tag column. A row stored by insert with tags
			// "a:b" matches only tagname "a:b", not "a". Rows written by insertTag hold a single
			// trimmed tag, but tagname is not trimmed here.
			String selection = tagTitle + " = ?";
			String[] selectionArgs = { tagname };
			Cursor cursor = database.query(TAB_CHANNEL_NAME, columns, selection,
					selectionArgs, null, null, null);
			// Returns a list in every case, empty when nothing matches or the database is closed.
			if (null != cursor) {
				while (cursor.moveToNext()) {
					String newsID = cursor.getString(cursor.getColumnIndex(this.newsID));
					String newsTitle = cursor.getString(cursor.getColumnIndex(this.newsTitle));
					String imageUrl_0= cursor.getString(cursor.getColumnIndex(this.imageUrl_0));
					String imageUrl_1= cursor.getString(cursor.getColumnIndex(this.imageUrl_1));
					String imageUrl_2= cursor.getString(cursor.getColumnIndex(this.imageUrl_2));
					String shareUrl= cursor.getString(cursor.getColumnIndex(this.shareUrl));
					String shareTitle= cursor.getString(cursor.getColumnIndex(this.shareTitle));
					String shareContent= cursor.getString(cursor.getColumnIndex(this.shareContent));
					int favouriteCount= cursor.getInt(cursor.getColumnIndex(this.favouriteCount));
					String[] tagTitle= spliteTags(cursor.getString(cursor.getColumnIndex(this.tagTitle)));
					list.add(new ChannelSearchItem(newsID, newsTitle,
							imageUrl_0, imageUrl_1, imageUrl_2, shareUrl,
							shareTitle, shareContent,favouriteCount,tagTitle));
				}
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 删除标签
	 * @param tag
	 */
	public void deleteTage(String tag) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// Deletes every row whose whole tag column equals the trimmed tag, which is the same
			// value insertTag stores. A null tag throws on trim.
			String whereClause =  tagTitle + " = ?";
			String[] whereArgs = { tag.trim() };
			database.delete(TAB_CHANNEL_NAME, whereClause, whereArgs);
		}

	}
	
	/**
	 * 添加频道列表数据
	 */
	public void insertTag(String tagTitles, List<ChannelSearchItem> listChannel) {
		// Works like insert, but every row gets the same trimmed tagTitles string instead of its
		// own tags, which lets queryChannelList and deleteTage find the batch by that string. A
		// row whose newsID already exists is not inserted, and a null tagTitles with a non-empty
		// list throws on trim.
		if (listChannel != null && !listChannel.isEmpty()) {
			SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
			database.beginTransaction();
			for (ChannelSearchItem channelSearchItem : listChannel) {
				ContentValues values = new ContentValues();
				values.put(this.newsID, channelSearchItem.getNewsID());
				values.put(this.newsTitle, channelSearchItem.getNewsTitle());
				values.put(this.imageUrl_0, channelSearchItem.getImageUrl_0());
				values.put(this.imageUrl_1, channelSearchItem.getImageUrl_1());
				values.put(this.imageUrl_2, channelSearchItem.getImageUrl_2());
				values.put(this.shareUrl, channelSearchItem.getShareUrl());
				values.put(this.shareTitle, channelSearchItem.getShareTitle());
				values.put(this.shareContent, channelSearchItem.getShareContent());
				values.put(this.favouriteCount, channelSearchItem.getFavouriteCount());
				values.put(this.tagTitle, tagTitles.trim());
				values.put(this.lastUpdateTime, TimerUtil.getcurrentTimeMillis());
				database.insert(TAB_CHANNEL_NAME, null, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
}
