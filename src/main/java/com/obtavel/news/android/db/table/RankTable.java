/*
 * Keeps the news items of the weekly and monthly ranking lists in one SQLite table. Each row is
 * keyed by news id plus a period string, so one story can sit in both lists at once. createTable
 * and deleteTable only return SQL for a caller to run. The data methods take the shared database
 * from MyApplication, tag rows with a DataType on insert, and rebuild RankItem objects through
 * createRankItem when reading. Only insert and deleteByDataType are synchronized.
 */
package com.obtavel.news.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.rank.mode.RankItem;
import com.obtavel.news.android.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜数据库表
 * 
 * @ClassName: RankTable
 */
public class RankTable extends BaseTable {

	/**
	 * Each constant carries the string stored in the newsType column. Queries and deletes filter
	 * on that exact string, so rows written under an older value would stop matching if one were
	 * changed.
	 */
	public enum DataType {
		// 一周排行榜
		WEEK(DATA_TYPE_WEEK),
		// 一月排行榜
		MONTH(DATA_TYPE_MONTH);

		private String dataType;

		DataType(String dataType) {
			this.dataType = dataType;
		}

		public String getDataType() {
			return dataType;
		}
	}

	// 周排行榜
	private static final String DATA_TYPE_WEEK = "week";
	// 月排行榜
	private static final String DATA_TYPE_MONTH = "month";

	public static final String TAB_RANK_NAME = "ZOLNews_RankTable";
	private static final String DELETE = "DROP TABLE IF EXISTS ";
	private static final RankTable instance = new RankTable();

	/**
	 * Column holding the DataType string and half of the primary key. It is left out of columns,
	 * so items read back do not say which list they came from.
	 */
	private static final String type = "newsType";

	/**
	 * Projection used by both queries. It omits type and lastUpdateTime, which createRankItem
	 * therefore never reads.
	 */
	private String[] columns = { newsID, newsTitle, imageUrl_0, imageUrl_1,
			imageUrl_2, shareUrl, shareTitle, shareContent, favouriteCount,
			tagTitle };

	private RankTable() {

	}

	public static RankTable getInstance() {
		return instance;
	}

	/**
	 * The key is PRIMARY KEY(newsID, newsType). Example: id "a" stored under "week" and under
	 * "month" gives two rows, but a second "week" insert of "a" conflicts with the first.
	 */
	public String createTable() {

		final String SQL_CREATE_RANKTABLE = "CREATE TABLE IF NOT EXISTS "
				+ TAB_RANK_NAME + "(" + newsID + " TEXT," + newsTitle
				+ " TEXT," + imageUrl_0 + " TEXT," + imageUrl_1 + " TEXT,"
				+ imageUrl_2 + " TEXT," + shareUrl + " TEXT," + shareTitle
				+ " TEXT," + shareContent + " TEXT," + favouriteCount
				+ " int," + tagTitle + " TEXT," + type + " TEXT,"
				+ lastUpdateTime + " TEXT," + "PRIMARY KEY(" + newsID + ","
				+ type + "));";

		return SQL_CREATE_RANKTABLE;
	}

	public String deleteTable() {
		return DELETE + TAB_RANK_NAME;
	}

	/**
	 * 批量插入排行榜数据
	 * 
	 * @Title: insert
	 * @param listRank
	 * @param dataType
	 * @return void
	 */
	public synchronized void insert(List<RankItem> listRank, DataType dataType) {
		// A null or empty batch returns before any transaction is opened.
		if (listRank == null || listRank.isEmpty()) {
			return;
		}
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		// All inserts share one transaction and commit together. SQLiteDatabase.insert returns -1
		// on a key conflict instead of throwing, so a duplicate row is skipped while the rest
		// still commit.
		database.beginTransaction();
		for (RankItem rankItem : listRank) {
			ContentValues values = new ContentValues();
			values.put(newsID, rankItem.getNewsID());
			values.put(newsTitle, rankItem.getNewsTitle());
			values.put(imageUrl_0, rankItem.getImageUrl_0());
			values.put(imageUrl_1, rankItem.getImageUrl_1());
			values.put(imageUrl_2, rankItem.getImageUrl_2());
			values.put(shareUrl, rankItem.getShareUrl());
			values.put(shareTitle, rankItem.getShareTitle());
			values.put(shareContent, rankItem.getShareContent());
			values.put(favouriteCount, rankItem.getFavouriteCount());
			// The tag array is stored as the single string built by createTags, and createRankItem
			// splits it back with spliteTags.
			values.put(tagTitle, createTags(rankItem.getTagTitle()));
			values.put(lastUpdateTime, TimerUtil.getcurrentTimeMillis());
			values.put(type, dataType.getDataType());
			database.insert(TAB_RANK_NAME, null, values);
		}
		// Marking the transaction successful before endTransaction is what commits it. Without
		// this call, endTransaction rolls back every row of the batch.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * 查询所有排行榜数据
	 * 
	 * @Title: queryAll
	 * @return 排行榜数据，无数据时返回null
	 */
	public List<RankItem> queryAll() {
		// Returns null when the database is closed or the table is empty, while
		// queryDatasByDataType returns an empty list in those cases. Rows of both periods are
		// mixed in the result.
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			Cursor cursor = db.query(TAB_RANK_NAME, columns, null, null, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				List<RankItem> listRank = new ArrayList<RankItem>();
				while (cursor.moveToNext()) {
					listRank.add(createRankItem(cursor));
				}
				cursor.close();
				return listRank;
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;

	}

	/**
	 * 查询排行榜数据
	 * 
	 * @Title: queryDatasByDataType
	 * @param dataType
	 * @return 指定类型的排行榜数据
	 */
	public List<RankItem> queryDatasByDataType(DataType dataType) {
		// The list is created up front, so a closed database or no match yields an empty list
		// rather than null.
		List<RankItem> listDatas = new ArrayList<RankItem>();
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			String selection = type + "=?";
			String[] selectionArgs = { dataType.getDataType() };
			Cursor cursor = db.query(TAB_RANK_NAME, columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					listDatas.add(createRankItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return listDatas;
	}

	/**
	 * 删除排行榜数据
	 * 
	 * @Title: deleteByDataType
	 * @param dataType
	 * @return void
	 */
	public synchronized void deleteByDataType(DataType dataType) {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			// Only rows of the given period are removed; the other list stays intact.
			String whereClause = type + "=?";
			String[] whereArgs = { dataType.getDataType() };
			db.delete(TAB_RANK_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * 清空排行榜数据表
	 * 
	 * @Title: deleteAll
	 * @return void
	 */
	public void deleteAll() {
		// Removes the rows of both periods but keeps the table itself.
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			db.delete(TAB_RANK_NAME, null, null);
		}

	}

	/**
	 * 更新排行榜数据
	 * 
	 * @Title: update
	 * @param id
	 * @param rankItem
	 * @return void
	 */
	public void update(String id, RankItem rankItem) {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			// Matches on newsID alone, so a story present in both the week and month lists has
			// both rows rewritten. tagTitle and newsType are not set here and keep their stored
			// values.
			String whereClause = newsID + "=?";
			String[] whereArgs = { id };
			ContentValues values = new ContentValues();
			values.put(newsID, rankItem.getNewsID());
			values.put(newsTitle, rankItem.getNewsTitle());
			values.put(imageUrl_0, rankItem.getImageUrl_0());
			values.put(imageUrl_1, rankItem.getImageUrl_1());
			values.put(imageUrl_2, rankItem.getImageUrl_2());
			values.put(shareUrl, rankItem.getShareUrl());
			values.put(shareTitle, rankItem.getShareTitle());
			values.put(shareContent, rankItem.getShareContent());
			values.put(favouriteCount, rankItem.getFavouriteCount());
			values.put(lastUpdateTime, TimerUtil.getcurrentTimeMillis());
			db.update(TAB_RANK_NAME, values, whereClause, whereArgs);
		}
	}

	/**
	 * 更新排行榜 收藏数
	 * 
	 * @Title: updateFavouriteCount
	 * @param newsId
	 * @param favouriteCount
	 * @param dataType
	 * @return void
	 */
	public void updateFavouriteCount(String newsId, int favouriteCount,
			DataType dataType) {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			// Filters on id and period together, so only that list's row gets the new count;
			// lastUpdateTime is left as it was.
			String whereClause = newsID + "=?" + " AND " + type + "=?";
			String[] whereArgs = { newsId, dataType.getDataType() };
			ContentValues values = new ContentValues();
			// The parameter shadows the column-name field, hence this.favouriteCount for the key.
			values.put(this.favouriteCount, favouriteCount);
			db.update(TAB_RANK_NAME, values, whereClause, whereArgs);
		}
	}

	/**
	 * Reads each value by column name, so the order of columns does not matter, but any column
	 * read here must be in the projection. The locals shadow the column-name fields, which is why
	 * the lookups use this.
	 */
	private RankItem createRankItem(Cursor cursor) {
		RankItem rankItem = new RankItem();
		String newsID = cursor.getString(cursor.getColumnIndex(this.newsID));
		String newsTitle = cursor.getString(cursor
				.getColumnIndex(this.newsTitle));
		String imageUrl_0 = cursor.getString(cursor
				.getColumnIndex(this.imageUrl_0));
		String imageUrl_1 = cursor.getString(cursor
				.getColumnIndex(this.imageUrl_1));
		String imageUrl_2 = cursor.getString(cursor
				.getColumnIndex(this.imageUrl_2));
		String shareUrl = cursor.getString(cursor
				.getColumnIndex(this.shareUrl));
		String shareTitle = cursor.getString(cursor
				.getColumnIndex(this.shareTitle));
		String shareContent = cursor.getString(cursor
				.getColumnIndex(this.shareContent));
		int favouriteCount = cursor.getInt(cursor
				.getColumnIndex(this.favouriteCount));
		String[] tagTitle = spliteTags(cursor.getString(cursor
				.getColumnIndex(this.tagTitle)));
		rankItem.setNewsID(newsID);
		rankItem.setNewsTitle(newsTitle);
		rankItem.setImageUrl_0(imageUrl_0);
		rankItem.setImageUrl_1(imageUrl_1);
		rankItem.setImageUrl_2(imageUrl_2);
		rankItem.setShareUrl(shareUrl);
		rankItem.setShareTitle(shareTitle);
		rankItem.setShareContent(shareContent);
		rankItem.setFavouriteCount(favouriteCount);
		rankItem.setTagTitle(tagTitle);
		return rankItem;
	}

}
