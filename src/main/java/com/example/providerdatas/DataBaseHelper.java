/*
 * Creates and upgrades the SQLite schema at version 3, which has the tables PositionInformation,
 * AppConfig and SyncRecord.
 */
package com.example.providerdatas;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * ID holds the server's id and must be unique; _id is only the local row key. toUser is added
	 * afterwards by ALTER.
	 */
	private String CREATE_TABLE ="CREATE TABLE PositionInformation (_id INTEGER PRIMARY KEY," +
			                            "ID INTEGER  NOT NULL UNIQUE," +
			                            "name TEXT," +
			                            "state TEXT," +
			                            "area TEXT," +
			                            "addr TEXT," +
			                            "GPS TEXT," +
			                            "WIFI TEXT," +
			                            "GSM TEXT," +
			                            "CDMA TEXT," +
			                            "imageUrls TEXT," +
			                            "title TEXT," +
			                            "content TEXT)";
	private static final int DB_VERSION = 3 ;
	Context ctx = null;
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DB_VERSION);
		Log.d(Config.DebugTag,"version =  " + DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(Config.DebugTag,"onCreate");
		db.execSQL(CREATE_TABLE);
		// Adding toUser the same way as the upgrade path gives fresh and upgraded databases the
		// same columns.
		db.execSQL("ALTER TABLE PositionInformation ADD COLUMN toUser TEXT;");
		db.execSQL("CREATE TABLE AppConfig (_id INTEGER PRIMARY KEY,pkg_name TEXT,config_type TEXT)");
		// Each synced table gets one row here, found by sync_table.
		db.execSQL("CREATE TABLE SyncRecord (_id INTEGER PRIMARY KEY,sync_table TEXT,last_version TEXT,sync_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(Config.DebugTag,"updategrade oldVersion = " + oldVersion);
		// Case 1 has no break, so a version-1 database gets the preference reset and then the
		// version-2 schema changes; a version-2 database gets only the schema changes.
		switch(oldVersion){
		case 1:
			if(ctx != null){
				SharedPreferences share = ctx.getSharedPreferences("time_inc", Context.MODE_PRIVATE);
				if(share != null){
					// Resets the "time" key that InfomationParser falls back to, so the next
					// request sends 0.
					share.edit().putLong("time", 0).commit();
				}
			}
		case 2:
			db.execSQL("ALTER TABLE PositionInformation ADD COLUMN toUser TEXT;");
			db.execSQL("CREATE TABLE AppConfig (_id INTEGER PRIMARY KEY,pkg_name TEXT,config_type TEXT)");
			db.execSQL("CREATE TABLE SyncRecord (_id INTEGER PRIMARY KEY,sync_table TEXT,last_version TEXT,sync_time TEXT)");
			break;
		}
		
	}

}
