/*
 * Caches choice items in one SQLite table, keeping topic rows and news rows apart through a type
 * column. The singleton supplies the create and drop SQL. Its insert, query, update and delete
 * methods each fetch the shared database from MyApplication. Rows are written from ChoiceItem
 * fields, with tags joined through createTags, and read back by createItem, which splits them with
 * spliteTags. The type column is written only by insert, so a query can filter on it but the
 * returned items do not carry it.
 */
package com.obtavel.news.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.choice.model.ChoiceItem;
import com.obtavel.news.android.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceTable extends BaseTable {

	private static final String TAB_CHOICE_NAME = "ZOLNews_ChoiceTable";
	private static final String DELETE = "DROP TABLE IF EXISTS ";
	private static final ChoiceTable instance = new ChoiceTable();
	/**
	 * Column name for the TOPIC or NEWS tag. It is declared here rather than inherited, and it is
	 * left out of columns, so it is never read back into an item.
	 */
	private String newsType = "newsType";
	
	private static final String DATA_TYPE_TOPIC = "topic";
	private static final String DATA_TYPE_NEWS = "news";
	
	/**
	 * Maps each kind of choice row to the text stored in the newsType column; for example, NEWS is
	 * stored as "news" and TOPIC as "topic".
	 */
	public enum DataType{
		TOPIC(DATA_TYPE_TOPIC),
		NEWS(DATA_TYPE_NEWS);
		
		private String dataType;
		
		private DataType(String dataType){
			this.dataType = dataType;
		}
		
		public String getDataType() {
			return dataType;
		}
	}
	
	private ChoiceTable() {

	}

	public static ChoiceTable getInstance() {
		return instance;
	}

	/**
	 * Columns fetched by both queries. newsType and lastUpdateTime are omitted. createItem looks
	 * every column up by name, so the order of this array does not matter.
	 */
	private String[] columns = { newsID, newsTitle, imageUrl_0, imageUrl_1,
			imageUrl_2, shareUrl, shareTitle, shareContent, favouriteCount,
			tagTitle };

	public String createTable() {
		// The primary key spans newsID and newsType, so one news ID can be stored twice: once as a
		// topic row and once as a news row.
		String SQL_CREATE_CHOICETABLE = "CREATE TABLE IF NOT EXISTS "
				+ TAB_CHOICE_NAME
				+ "("
				+ newsID
				+ " TEXT,"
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
				+ newsType
				+ " TEXT,"
				+ lastUpdateTime
				+ " TEXT," 
				+ "PRIMARY KEY("+newsID+","+newsType+")" +");";
		return SQL_CREATE_CHOICETABLE;
	}

	public String deleteTable() {
		return DELETE + TAB_CHOICE_NAME;
	}

	/**
	 * 向精选表插入数据
	 * @param listChoice 精选数据
	 * @param dataType {@code DataType.TOPIC} 专题  {@code DataType.NEWS} 资讯
	 */
	public synchronized void insert(List<ChoiceItem> listChoice,DataType dataType) {
		// A null or empty list returns before any transaction is opened.
		if (listChoice == null || listChoice.isEmpty()) {
			return;
		} 
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		db.beginTransaction();
		// Taken once per call, so every row of one batch shares the same lastUpdateTime.
		String lastTime = TimerUtil.getcurrentTimeMillis();
		for (ChoiceItem choiceItem : listChoice) {
			ContentValues values = new ContentValues();
			values.put(newsID, choiceItem.getNewsID());
			values.put(newsTitle, choiceItem.getNewsTitle());
			values.put(newsType, dataType.getDataType());
			values.put(imageUrl_0, choiceItem.getImageUrl_0());
			values.put(imageUrl_1, choiceItem.getImageUrl_1());
			values.put(imageUrl_2, choiceItem.getImageUrl_2());
			values.put(shareUrl, choiceItem.getShareUrl());
			values.put(shareTitle, choiceItem.getShareTitle());
			values.put(shareContent, choiceItem.getShareContent());
			values.put(favouriteCount, choiceItem.getFavouriteCount());
			values.put(tagTitle, createTags(choiceItem.getTagTitle()));
			values.put(lastUpdateTime, lastTime);
			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. A row
			// whose newsID and type are already stored is therefore skipped, the stored row is
			// kept, and the loop goes on.
			db.insert(TAB_CHOICE_NAME, null, values);
		}
		// Marking the transaction successful before endTransaction makes all rows of the batch
		// commit together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 查询 ChoiceTable 中所有的数据
	 * 
	 * @return 存储所有数据的列表
	 */
	public ArrayList<ChoiceItem> queryAll() {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			Cursor cursor = db.query(TAB_CHOICE_NAME, columns, null, null,
					null, null, null);
			// Returns null, not an empty list, when the table has no rows or the database is
			// closed, so callers must check for null.
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
				while (cursor.moveToNext()) {
					list.add(createItem(cursor));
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
	 * queryNewsByDataType 根据数据类型查询
	 * @param dataType {@code DataType.TOPIC} 专题  {@code DataType.NEWS} 资讯 相应条件数据
	 * @return 数据列表
	 */
	public ArrayList<ChoiceItem> queryNewsByDataType(DataType dataType) {
		// Unlike queryAll, this returns an empty list when nothing matches or the database is
		// closed.
		ArrayList<ChoiceItem> listDatas = new ArrayList<ChoiceItem>();
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			String selection = newsType + "=?";
			String[] selectionArgs = { dataType.getDataType() };
			Cursor cursor = db.query(TAB_CHOICE_NAME, columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					listDatas.add( createItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return listDatas;
	}

	/**
	 * 删除对应资讯ID的所有的数据
	 * 
	 * @param newsID
	 *            资讯的ID
	 */
	public void delete(String newsID) {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			// Matches on newsID alone, so the topic row and the news row for that ID are both
			// removed.
			String whereClause = "newsID = ?";
			String whereArgs[] = { newsID };
			db.delete(TAB_CHOICE_NAME, whereClause, whereArgs);
		}
	}
	
	public void deleteAll(){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if(db.isOpen()){
			db.delete(TAB_CHOICE_NAME, null, null);
		}
	}
	
	/**
	 * 更新资讯内容
	 * @param newsID 更新的资讯ID
	 * @param choiceItem 新的存储在数据库中的对象
	 */
	public void update(String newsID, ChoiceItem choiceItem) {
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			// this.newsID is the inherited column name, while the parameter newsID is the value
			// matched. Every row with that ID, topic or news, is overwritten. It may be given a
			// new ID, while its stored newsType is left as it was.
			String where = this.newsID + "=?";
			String[] whereArgs = { newsID };
			ContentValues values = new ContentValues();
			values.put(this.newsID, choiceItem.getNewsID());
			values.put(this.newsTitle, choiceItem.getNewsTitle());
			values.put(this.imageUrl_0, choiceItem.getImageUrl_0());
			values.put(this.imageUrl_1, choiceItem.getImageUrl_1());
			values.put(this.imageUrl_2, choiceItem.getImageUrl_2());
			values.put(this.shareUrl, choiceItem.getShareUrl());
			values.put(this.shareTitle, choiceItem.getShareTitle());
			values.put(this.shareContent, choiceItem.getShareContent());
			values.put(this.favouriteCount, choiceItem.getFavouriteCount());
			values.put(this.tagTitle, createTags(choiceItem.getTagTitle()));
			values.put(lastUpdateTime, TimerUtil.getcurrentTimeMillis());
			db.update(TAB_CHOICE_NAME, values, where, whereArgs);
		}
	}
	
	/**
	 * 更新资讯点赞次数
	 * @param newsId
	 * @param favouriteCount 要设置的点赞次数
	 */
	public void updateFavouriteCount(String newsId,int favouriteCount){
		SQLiteDatabase db = MyApplication.getInstance().getSQLDb();
		if (db.isOpen()) {
			String where = newsID + "=?";
			String[] whereArgs = { newsId };
			ContentValues values = new ContentValues();
			// The count is passed as text. The column was declared int, so SQLite's integer
			// affinity stores it back as a number.
			values.put(this.favouriteCount, String.valueOf(favouriteCount));
			db.update(TAB_CHOICE_NAME, values, where, whereArgs);
		}
	}

	/**
	 * Builds a ChoiceItem from the cursor's current row. The caller positions the cursor and
	 * closes it afterwards.
	 */
	private ChoiceItem createItem(Cursor cursor){
		ChoiceItem choiceItem = new ChoiceItem();
		String newsIDText = cursor.getString(cursor.getColumnIndex(newsID));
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

		choiceItem.setNewsID(newsIDText);
		choiceItem.setNewsTitle(newTitleText);
		choiceItem.setImageUrl_0(iamgeUrl_0Text);
		choiceItem.setImageUrl_1(imageUrl_1Text);
		choiceItem.setImageUrl_2(iamgeUrl_2Text);
		choiceItem.setShareUrl(shareUrlText);
		choiceItem.setShareTitle(shareTitleText);
		choiceItem.setShareContent(shareContentText);
		choiceItem.setFavouriteCount(favouriteCountText);
		choiceItem.setTagTitle(tagTitleText);
		return choiceItem;
	}
}
