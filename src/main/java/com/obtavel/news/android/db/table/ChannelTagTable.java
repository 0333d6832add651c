/*
 * Keeps a list of channel names, each with a write time, and maps rows to and from ChannelItem.
 * DBHelper uses createTable and deleteTable for the schema. The other methods work on the database
 * handle from MyApplication. The table has no primary key, so the same name can be stored more
 * than once.
 */
package com.obtavel.news.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtavel.news.android.MyApplication;
import com.obtavel.news.android.explore.mode.ChannelItem;
import com.obtavel.news.android.util.TimerUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelTagTable  {
	
	public static final String TAB_CHANNELTAG_NAME = "ZOLNews_ChannelTagTable";

	private static final ChannelTagTable instance = new ChannelTagTable();
	
	private static final String DELETE = "DROP TABLE IF EXISTS " ;
	
	
	private String channelname="channelname";
	private String lastUpdateTime = "lastUpdateTime";
	/**
	 * Only the name is read back; lastUpdateTime is written but never queried.
	 */
	private String[] columns = { channelname};

	
	public static ChannelTagTable getInstance() {
		return instance;
	}
	private ChannelTagTable(){}
	

	/**
	 * IF NOT EXISTS leaves an existing table unchanged, so a column change made here only reaches
	 * existing installs through DBHelper's drop-and-recreate upgrade.
	 */
	public String createTable(){
		String SQL_CREATE_CHANNELTAGTABLE = "CREATE TABLE IF NOT EXISTS " + TAB_CHANNELTAG_NAME
				+ "(" + channelname + " TEXT,"
				+ lastUpdateTime + " TEXT" + ");";
		return SQL_CREATE_CHANNELTAGTABLE;
	}
	
	public String deleteTable(){
		return DELETE + TAB_CHANNELTAG_NAME;
	}

	/**
	 * 添加频道tag数据
	 */
	public void insert(List<ChannelItem> listChannelTag) {
		// All names go in one transaction and commit together. Nothing here checks for an existing
		// row, so inserting the same list twice doubles its rows. A null or empty list does
		// nothing.
		if (listChannelTag != null && !listChannelTag.isEmpty()) {
			SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
			database.beginTransaction();
			for (ChannelItem channelItem : listChannelTag) {
				ContentValues values = new ContentValues();
				values.put(this.channelname, channelItem.getChannelname());
				values.put(this.lastUpdateTime, TimerUtil.getcurrentTimeMillis());
				database.insert(TAB_CHANNELTAG_NAME, null, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
	/**
	 * 查询所有数据
	 */
	public List<ChannelItem> queryAll() {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			Cursor cursor = database.query(TAB_CHANNELTAG_NAME, columns, null, null, null, null, null);
			// Returns null, not an empty list, when the table is empty or the database is closed.
			if (cursor != null && cursor.getCount() > 0) {
				List<ChannelItem> list = new ArrayList<ChannelItem>();
				while(cursor.moveToNext()) {
					String channelname = cursor.getString(cursor.getColumnIndex(this.channelname));
					list.add(new ChannelItem(channelname));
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
	 * 通过频道名查询单条数据
	 * @param channelname
	 */
	public ChannelItem queryItem(String channelname) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			String selection = this.channelname + " = ?";
			String[] selectionArgs = { channelname };
			Cursor cursor = database.query(TAB_CHANNELTAG_NAME, columns, selection,
					selectionArgs, null, null, null);
			// Only the first matching row is read. The returned item holds just the name, which
			// equals the argument when a row is found.
			if (cursor != null && cursor.moveToFirst()) {
				String channelNameTitle = cursor.getString(cursor.getColumnIndex(this.channelname));
				cursor.close();
				return new ChannelItem(channelNameTitle);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 删除数据
	 * @param channelname
	 */
	public void delete(String channelname) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			String whereClause = this.channelname + " = ?";
			String[] whereArgs = { channelname };
			// Removes every row with this name, since names are not unique.
			database.delete(TAB_CHANNELTAG_NAME, whereClause, whereArgs);
		}

	}
	
	/**
	 * 删除表中所有数据
	 */
	public void  deleteAll(){
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			database.delete(TAB_CHANNELTAG_NAME, null, null);
		}
	}
	
	/**
	 * 更新数据
	 * @param channelname
	 * @param channelItem
	 */
	public void update(String channelname,ChannelItem channelItem) {
		SQLiteDatabase database = MyApplication.getInstance().getSQLDb();
		if (database.isOpen()) {
			// Renames every row matching the old name to the item's name and refreshes its
			// timestamp. If no row matches, nothing changes.
			String where = this.channelname + "=?";
			String[] whereArgs = { channelname };
			ContentValues values = new ContentValues();
			values.put(this.channelname, channelItem.getChannelname());
			values.put(this.lastUpdateTime, TimerUtil.getcurrentTimeMillis());
			database.update(TAB_CHANNELTAG_NAME, values, where, whereArgs);
		}
	}
}
