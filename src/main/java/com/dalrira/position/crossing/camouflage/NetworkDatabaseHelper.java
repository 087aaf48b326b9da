/*
 * Opens setting_camouflag.db, version 3, with three tables: PositionInformation, whose ID column
 * is unique and which adds a toUser column; AppConfig; and SyncRecord. No method here writes rows.
 * Every query method except CountQuery returns an open cursor that the caller must close;
 * CountQuery closes its own.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetworkDatabaseHelper  extends SQLiteOpenHelper {

	// 表名
	private static final String TABLE_NAME = "PositionInformation";

	//应用配置的表名
	private static final String TABLE_NAME_APPCONFIG = "AppConfig";

	// 数据库版本
	private static final int DATABASE_VERSION = 3;

	// 数据库名
	private static final String DATABASE_NAME = "setting_camouflag.db";

	public NetworkDatabaseHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID NOT NULL UNIQUE makes a second row with the same ID fail with a constraint error
		// unless the writer asks for conflict handling.
		db.execSQL("CREATE TABLE PositionInformation ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "ID INTEGER NOT NULL UNIQUE,"
						+ "name TEXT,"
						+ "state TEXT,"
						+ "area TEXT,"
						+ "addr TEXT,"
						+ "GPS TEXT,"
						+ "WIFI TEXT,"
						+ "GSM TEXT,"
						+ "CDMA TEXT,"
						+ "imageUrls TEXT,"
						+ "title TEXT,"
						+ "content TEXT,"
						+ "toUser TEXT"
						+ ");");
		// Same tables as DataBaseHelper, which syncs into this file: each AppConfig row pairs a
		// pkg_name with the config_type that appConfigTypeQuery filters on.
		db.execSQL("CREATE TABLE AppConfig ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "pkg_name TEXT,"
						+ "config_type TEXT"
						+ ");");
		// SyncRecord is created here but not read by any method in this class.
		db.execSQL("CREATE TABLE SyncRecord (_id INTEGER PRIMARY KEY,sync_table TEXT,last_version TEXT,sync_time TEXT)");
	}

	//数据库版本变化时会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from any older version drops the tables and their data, then recreates them
		// empty.
		db.execSQL("DROP TABLE IF EXISTS PositionInformation");
		db.execSQL("DROP TABLE IF EXISTS AppConfig");
		db.execSQL("DROP TABLE IF EXISTS SyncRecord");
		onCreate(db);
	}

	public Cursor IdQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM PositionInformation WHERE _id =?", args);
		return cursor;
	}

	public Cursor NetIdQuery(String[] args) {
		// SQLite column names are case-insensitive, so "id" matches ID, not _id.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM PositionInformation WHERE id =?", args);
		return cursor;
	}

	public Cursor InternalStateQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM PositionInformation WHERE state =?", args);
		return cursor;
	}

	public Cursor ExternalStateQuery(String[] args) {
		// Rows whose state is NULL are excluded, as NULL != x is not true in SQL.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM PositionInformation WHERE state !=?", args);
		return cursor;
	}
	public Cursor NameQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM PositionInformation WHERE name =?", args);
		return cursor;
	}
	
	public long CountQuery() {
		// count(*) always yields exactly one row, so moveToFirst and getLong(0) return 0 for an
		// empty table.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM PositionInformation", null);
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		return cnt;
	}

	public Cursor selectAll() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("PositionInformation", null, null, null, null, null, null);
		return cursor;
	}

	public Cursor selectAppConfig() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("AppConfig", null, null, null, null, null, null);
		return cursor;
	}
	public Cursor appConfigTypeQuery(String[] args) {
		// args must hold the single config_type value to match.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM AppConfig WHERE config_type =?", args);
		return cursor;
	}

}
