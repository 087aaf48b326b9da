/*
 * Keeps a history of locations crossed to, in its own SQLite file. Each row copies a
 * PositionInformation and adds a crossed count and a last-crossed time. InsertCrossedCount looks
 * up rows by name: if one exists, it overwrites the row's data, adds one to the count and stores
 * the current time; otherwise it inserts a new row with count 1. The query methods return open
 * cursors that the caller must close, and selectAll lists the newest crossings first.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

/**
 * 记录已穿越过的位置信息
 */
 public class HasCrossedDBHelper extends SQLiteOpenHelper {

	 // 表名
	 private static final String TABLE_NAME = "HasCrossedInformation";

	 // 数据库版本
	 private static final int DATABASE_VERSION = 1;

	 // 数据库名
	 private static final String DATABASE_NAME = "setting_hascrossed.db";

	/**
	 * The file is created on the first getReadableDatabase or getWritableDatabase call, which runs
	 * onCreate.
	 */
	public HasCrossedDBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The columns mirror PositionInformation, plus crossedCount and crossedTime; _id INTEGER
		// PRIMARY KEY is assigned by SQLite when omitted.
		db.execSQL("CREATE TABLE HasCrossedInformation ("
                + "_id INTEGER PRIMARY KEY,"
                + "ID INTEGER,"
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
                + "crossedCount INTEGER,"
				+ "crossedTime INTEGER"
                + ");");
	} 
	
	//数据库版本变化时会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the whole history.
		db.execSQL("DROP TABLE IF EXISTS HasCrossedInformation");  
        onCreate(db);  
	}

	/**
	 * args must hold exactly one value, which binds to the single "?".
	 */
	public Cursor IdQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM HasCrossedInformation WHERE _id =?", args);
		return cursor;
	}

	public Cursor NetIdQuery(String[] args) {
		// SQLite column names are case-insensitive, so "id" here matches the ID column, not _id.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM HasCrossedInformation WHERE id =?", args);
		return cursor;
	}

	public Cursor InternalStateQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM HasCrossedInformation WHERE state =?", args);
		return cursor;
	}

	public Cursor ExternalStateQuery(String[] args) {
		// Rows with a NULL state are left out, because NULL != x does not evaluate to true in SQL.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM HasCrossedInformation WHERE state !=?", args);
		return cursor;
	}
	public Cursor NameQuery(String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM HasCrossedInformation WHERE name =?", args);
		return cursor;
	}
	
	public Cursor selectAll() {
		SQLiteDatabase db = getReadableDatabase();
		// crossedTime holds milliseconds from Date.getTime, so DESC lists the most recent crossing
		// first.
		Cursor cursor = db.query("HasCrossedInformation", null, null, null, null, null, "crossedTime DESC");
		return cursor;
	}

	/**
	 * 删除全部穿越记录
	 */
	public void deleteAllCrossedInfor(){
		SQLiteDatabase db = getReadableDatabase();
		// WHERE 1 = 1 matches every row; the table itself stays.
		String   delSql   =   "delete from HasCrossedInformation WHERE 1 = 1";
		db.execSQL(delSql);
	}

	/**
	 * Always returns true, whichever branch runs.
	 */
	public boolean  InsertCrossedCount(PositionInformation positionInfo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ID", positionInfo.ID);
		values.put("name", positionInfo.name);
		values.put("state", positionInfo.state);
		values.put("area", positionInfo.area);
		values.put("addr", positionInfo.addr);
		values.put("GPS", positionInfo.GPS);
		values.put("WIFI", positionInfo.WIFI);
		values.put("GSM", positionInfo.GSM);
		values.put("CDMA", positionInfo.CDMA);
		values.put("imageUrls", positionInfo.imageUrls);
		values.put("title", positionInfo.title);
		values.put("content", positionInfo.content);
		//按名称查询已有记录，存在则次数加1
		String[] args = {positionInfo.name};
		// Matching is by name, not ID, so records with different IDs but the same name share one
		// count.
		Cursor cursor = NameQuery(args);
		Log.e("cross","corsor = " + cursor);
		// Milliseconds since the epoch, stored as a long; the same value serves the update and the
		// insert.
		values.put("crossedTime", (new Date()).getTime());
		if (cursor != null && cursor.getCount() > 0) {
			Log.e("cross","not 0");
			cursor.moveToFirst();
			// Only the first matching row's count is read; for example, a stored 2 becomes 3.
			int crossedCountNumber = cursor.getInt(cursor.getColumnIndexOrThrow("crossedCount"));
			values.put("crossedCount", crossedCountNumber + 1); //add one more
			// Every row with this name gets the new values and count, not just the first.
			db.update("HasCrossedInformation", values, "name = ?", new String[] {"" +  positionInfo.name});
			db.close();
		} else {
			// Stored as the string "1"; INTEGER column affinity makes SQLite keep it as the
			// integer 1.
			values.put("crossedCount", "1");
			db.insert("HasCrossedInformation", null, values);
		}
		if (cursor != null) {
			cursor.close();
		}

        return true;
    }
}
