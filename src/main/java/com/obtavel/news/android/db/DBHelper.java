/*
 * Opens the app's SQLite file and builds its schema from five table singletons, each of which
 * supplies its own CREATE and DROP statements. onCreate runs the five CREATE statements when the
 * file is first made. onUpgrade drops all five tables and rebuilds them, so stored rows are lost
 * whenever the version number rises.
 */
package com.obtavel.news.android.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtavel.news.android.db.table.ChannelTable;
import com.obtavel.news.android.db.table.ChannelTagTable;
import com.obtavel.news.android.db.table.ChoiceTable;
import com.obtavel.news.android.db.table.FavoriteTable;
import com.obtavel.news.android.db.table.RankTable;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ZOLNews.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which wipes and
	 * recreates every table listed below.
	 */
	private static final int DB_VSERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VSERSION);
	}

	/**
	 * Needs API level 11 because the SQLiteOpenHelper constructor taking a DatabaseErrorHandler
	 * first appeared there.
	 */
	@TargetApi(11)
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first matters because the CREATE statements use IF NOT EXISTS, as ChannelTable
		// and ChannelTagTable do, and would otherwise leave the old tables and their rows in
		// place.
		if (newVersion > oldVersion) {
			String deletechannelsql = ChannelTable.getInstance()
					.deleteTable();
			db.execSQL(deletechannelsql);
			String deleterankSQL = RankTable.getInstance().deleteTable();
			db.execSQL(deleterankSQL);
			String deletechoiceSQL = ChoiceTable.getInstance().deleteTable();
			db.execSQL(deletechoiceSQL);
			String deletechannelTagSQL = ChannelTagTable.getInstance()
					.deleteTable();
			db.execSQL(deletechannelTagSQL);
			String deleteFavoriteSQL = FavoriteTable.getInstance()
					.deleteTable();
			db.execSQL(deleteFavoriteSQL);
			onCreate(db);
		}
	}

	private void createTable(SQLiteDatabase db) {
		String createchannelSQL = ChannelTable.getInstance().createTable();
		db.execSQL(createchannelSQL);
		String createRankSQL = RankTable.getInstance().createTable();
		db.execSQL(createRankSQL);
		String createChoiceSQL = ChoiceTable.getInstance().createTable();
		db.execSQL(createChoiceSQL);
		String createchannelTagSQL = ChannelTagTable.getInstance()
				.createTable();
		db.execSQL(createchannelTagSQL);
		String createFavoriteSQL = FavoriteTable.getInstance().createTable();
		db.execSQL(createFavoriteSQL);
	}
}
