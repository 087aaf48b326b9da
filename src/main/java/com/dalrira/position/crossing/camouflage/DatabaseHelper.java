/*
 * Creates and versions the local SQLite file "setting_camouflag_local.db" with two tables: full
 * position records keyed by _id, and per-ID crossing counts with a last-crossed value.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * use SQLiteOpenHelper build a local database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String	DATABASE_NAME		= "setting_camouflag_local.db";
	private static final int	DATABASE_VERSION	= 1;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LocalPositionInformation (_id INTEGER PRIMARY KEY,ID INTEGER,name TEXT,"
			+ "state TEXT,area TEXT,addr TEXT,GPS TEXT,WIFI TEXT,GSM TEXT,CDMA TEXT,imageUrls TEXT,"
			+ "title TEXT,content TEXT);");
		db.execSQL("CREATE TABLE CrossedPositionCount (ID INTEGER,NumberOfTimes INTEGER,LastTimes INTEGER);");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables before recreating them, so all stored rows are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS LocalPositionInformation");
		db.execSQL("DROP TABLE IF EXISTS CrossedPositionCount");
		onCreate(db);
	}
}
