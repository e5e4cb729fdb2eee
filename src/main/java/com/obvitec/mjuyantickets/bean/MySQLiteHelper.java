/*
 * Creates the account table the first time the database file is made; the name, cursor factory and
 * version come from the caller. onUpgrade does nothing, so raising the version leaves the existing
 * table and its rows as they are.
 */
package com.obvitec.mjuyantickets.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvitec.mjuyantickets.kit.AppConstants;

/** 账户数据库 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + AppConstants.DB_TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, access_token TEXT, expiry_date TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
