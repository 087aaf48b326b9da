/*
 * Exposes one SQLite table through a content provider, routing each URI through a matcher built in
 * the static block into either whole-table or single-row handling. The database helper is created
 * in onCreate, and every query, insert, update and delete goes through it. Writes notify the
 * content resolver, and query registers each cursor for change notification, so open cursors learn
 * of later changes. Inserts are accepted only on the whole-table URI and fill in any column the
 * caller left out.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.position.crossing.camouflage.CamouflageProvider.PositionInformationColumns;

import java.util.HashMap;

/**
 * Content provider over the LocalPositionInformation table under authority
 * com.dalrira.position.crossing.camouflage.common. Path LocalPositionInformations addresses the whole
 * table, and LocalPositionInformations/<number> addresses one row by _id.
 */
public class CommonCamouflageProvider extends ContentProvider {

    /**
     * Maps each exposed column name to itself. Because query sets it on the builder, a caller can
     * only project these thirteen columns.
     */
    private static HashMap<String, String> sPositionProjectionMap;

    /**
     * Match code for the whole-table path.
     */
    private static final int LOCAL_POSITION_INFORMATIONS = 1;

    /**
     * Match code for the table path followed by a numeric row id.
     */
    private static final int LOCAL_POSITION_INFORMATIONS_ID = 2;

    private static final UriMatcher sUriMatcher;

    /**
     * Set in onCreate; every operation below opens its database through it.
     */
    private DatabaseHelper mOpenHelper;

    public boolean onCreate() {

        mOpenHelper = new DatabaseHelper(getContext());
        return true;

    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // The outer switch rejects unknown URIs before any database is opened. The inner switch
        // matches again only to decide whether to add the row-id restriction.
        switch (sUriMatcher.match(uri)) {
            case LOCAL_POSITION_INFORMATIONS:
            case LOCAL_POSITION_INFORMATIONS_ID:
                qb.setTables(PositionInformationColumns.TABLE_NAME);
                String orderBy;
                // A null or empty sortOrder falls back to the default sort order.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = PositionInformationColumns.DEFAULT_SORT_ORDER;
                } else {
                    orderBy = sortOrder;
                }

                switch (sUriMatcher.match(uri)) {

                    case LOCAL_POSITION_INFORMATIONS:
                        qb.setProjectionMap(sPositionProjectionMap);
                        break;

                    case LOCAL_POSITION_INFORMATIONS_ID:
                        qb.setProjectionMap(sPositionProjectionMap);
                        // Segment 1 is the number after the table path, so
                        // LocalPositionInformations/7 adds _id=7. That condition is ANDed with any
                        // selection the caller passes.
                        qb.appendWhere(PositionInformationColumns._ID + "=" + uri.getPathSegments().get(1));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                SQLiteDatabase db = mOpenHelper.getReadableDatabase();

                // No GROUP BY or HAVING is applied.
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

                // Lets the notifyChange calls in insert, update and delete reach cursors returned
                // here.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case LOCAL_POSITION_INFORMATIONS:
                return CamouflageProvider.CONTENT_TYPE;
            case LOCAL_POSITION_INFORMATIONS_ID:
                return CamouflageProvider.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Works on a copy, so the defaults added below do not change the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        switch (sUriMatcher.match(uri)) {
            case LOCAL_POSITION_INFORMATIONS:
                String tableName = PositionInformationColumns.TABLE_NAME;

                // Null-column hack for insert. It is never needed in practice, because the
                // defaults below leave values non-empty.
                String nullColumn = "name";

                // Each missing column gets a default: 0 for ID and an empty string for the rest.
                // An inserted row therefore has no nulls in these columns.
                if (values.containsKey("ID") == false) {
                    values.put("ID", 0);
                }

                if (values.containsKey("name") == false) {
                    values.put("name", "");
                }

                if (values.containsKey("state") == false) {
                    values.put("state", "");
                }

                if (values.containsKey("area") == false) {
                    values.put("area", "");

                }

                if (values.containsKey("addr") == false) {
                    values.put("addr", "");
                }

                if (values.containsKey("GPS") == false) {
                    values.put("GPS", "");
                }

                if (values.containsKey("WIFI") == false) {
                    values.put("WIFI", "");
                }

                if (values.containsKey("GSM") == false) {
                    values.put("GSM", "");
                }

                if (values.containsKey("CDMA") == false) {
                    values.put("CDMA", "");

                }

                if (values.containsKey("imageUrls") == false) {
                    values.put("imageUrls", "");
                }

                if (values.containsKey("title") == false) {
                    values.put("title", "");
                }

                if (values.containsKey("content") == false) {
                    values.put("content", "");
                }

                SQLiteDatabase db = mOpenHelper.getWritableDatabase();

                long rowId = db.insert(tableName, nullColumn, values);
                // SQLiteDatabase.insert returns -1 on failure. A new row id of 5 yields the
                // caller's URI with /5 appended, and that row URI is what gets notified.
                if (rowId > 0) {
                    Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }

                // A failed insert surfaces as an exception rather than a null return.
                throw new SQLException("Failed to insert row into " + uri);

            default:
                // Inserts on a row-id URI are rejected here.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count;

        switch (sUriMatcher.match(uri)) {

            case LOCAL_POSITION_INFORMATIONS:
                count = db.delete(PositionInformationColumns.TABLE_NAME, where, whereArgs);
                break;

            case LOCAL_POSITION_INFORMATIONS_ID:
                String rowId = uri.getPathSegments().get(1);

                // For LocalPositionInformations/3 with where "name=?", the clause becomes "_id=3
                // AND (name=?)". The parentheses keep an OR in the caller's clause from escaping
                // the id restriction.
                count = db.delete(PositionInformationColumns.TABLE_NAME, PositionInformationColumns._ID + "="
                        + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI as given, even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {

            case LOCAL_POSITION_INFORMATIONS:
                // On the whole-table URI, a null where updates every row.
                count = db.update(PositionInformationColumns.TABLE_NAME, values, where, whereArgs);
                break;

            case LOCAL_POSITION_INFORMATIONS_ID:
                String rowId = uri.getPathSegments().get(1);
                // Builds the same id-plus-parenthesised-where clause as delete.
                count = db.update(PositionInformationColumns.TABLE_NAME, values,
                        PositionInformationColumns._ID + "=" + rowId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI as given, even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

    static {

        // Unregistered URIs match NO_MATCH, which falls to each method's default branch and
        // throws.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(CamouflageProvider.AUTHORITY, "LocalPositionInformations",
                LOCAL_POSITION_INFORMATIONS);
        sUriMatcher.addURI(CamouflageProvider.AUTHORITY, "LocalPositionInformations/#",
                LOCAL_POSITION_INFORMATIONS_ID);
        sPositionProjectionMap = new HashMap<String, String>();
        sPositionProjectionMap.put("_id", "_id");
        sPositionProjectionMap.put("ID", "ID");
        sPositionProjectionMap.put("name", "name");
        sPositionProjectionMap.put("state", "state");
        sPositionProjectionMap.put("area", "area");
        sPositionProjectionMap.put("addr", "addr");
        sPositionProjectionMap.put("GPS", "GPS");
        sPositionProjectionMap.put("WIFI", "WIFI");
        sPositionProjectionMap.put("GSM", "GSM");
        sPositionProjectionMap.put("CDMA", "CDMA");
        sPositionProjectionMap.put("imageUrls", "imageUrls");
        sPositionProjectionMap.put("title", "title");
        sPositionProjectionMap.put("content", "content");
    }
}
