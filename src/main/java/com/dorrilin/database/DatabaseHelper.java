/*
 * Opens store_data.db through SQLiteOpenHelper, which runs onCreate to build the data_list table
 * only when the file does not exist yet.
 */
package com.dorrilin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. Its one table, data_list, holds every saved reading with its memo.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "store_data.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column but the autoincrement _id is text, so a reading keeps its string form, such
		// as "12.5", exactly as it was saved.
		db.execSQL("create table data_list(_id integer primary key autoincrement, "
				+ "percent text, temp text, m_date text, model text, m_flg text, m_memo text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
