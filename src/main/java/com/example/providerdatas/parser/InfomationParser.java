/*
 * Applies server rows for getLocationInfos to PositionInformation, matching the server's _id
 * against the ID column. Its fallback version is kept under the preference key "time".
 */
package com.example.providerdatas.parser;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.example.providerdatas.BaseParser;
import com.example.providerdatas.Config;

import org.json.JSONArray;
import org.json.JSONException;

public class InfomationParser extends BaseParser {

    public InfomationParser(Handler handler) {
        super(handler);
    }

    @Override
    protected String getApiName() {
        return "getLocationInfos";
    }

    @Override
    protected String getTableName() {
        return "PositionInformation";
    }

    @Override
    protected void parseRow(SQLiteDatabase db, JSONArray attrs,
            JSONArray dataItem,boolean isFullSync) throws JSONException {
        int dataLen = dataItem.length();
        String id = null;
        String name = null;
        String state = null;
        String area = null;
        String addr = null;
        String gps = null;
        String wifi = null;
        String gsm = null;
        String cdma = null;
        String imgUrl = null;
        String title = null;
        String content = null;
        String toUser = null;
        // In a full sync a row without _instruct is inserted; in an incremental sync it is
        // skipped.
        String instruct = isFullSync ? "0" : null;
                
        // Values are matched to columns by position in attrs. For example, attrs
        // ["_id","name","_instruct"] with the row ["7","Home","1"] updates the name where ID is 7.
        // The server's "_id" feeds the ID column, not the local _id.
        for(int i = 0;i<dataLen;i++){/** parse the datas **/
            String attrName = attrs.getString(i);
            if("_id".equals(attrName)){
                id = dataItem.getString(i);
            }else if("name".equals(attrName)){
                name = dataItem.getString(i);
            }else if("state".equals(attrName)){
                state = dataItem.getString(i);
            }else if("area".equals(attrName)){
                area = dataItem.getString(i);
            }else if("addr".equals(attrName)){
                addr = dataItem.getString(i);
            }else if("GPS".equals(attrName)){
                gps = dataItem.getString(i);
            }else if("WIFI".equals(attrName)){
                wifi = dataItem.getString(i);
            }else if("GSM".equals(attrName)){
                gsm = dataItem.getString(i);
            }else if("CDMA".equals(attrName)){
                cdma = dataItem.getString(i);
            }else if("imageUrls".equals(attrName)){
                imgUrl = dataItem.getString(i);
            }else if("title".equals(attrName)){
                title = dataItem.getString(i);
            }else if("content".equals(attrName)){
                content = dataItem.getString(i);
            }else if("toUser".equals(attrName)){
                toUser = dataItem.getString(i);
            }else if("_instruct".equals(attrName)){
                instruct = dataItem.getString(i);
            }
        }
        if(instruct != null){/** add insert  update delete  to DB **/
        // A non-numeric code throws NumberFormatException, and the caller's transaction rolls
        // back. Codes other than 0, 1 and 2 are ignored.
        switch(Integer.parseInt(instruct)){
        case Config.INSTRUCT_ADD:{
            ContentValues values = new ContentValues();
            values.put("ID", id);
            values.put("name", name);
            values.put("state", state);
            values.put("area", area);
            values.put("addr", addr);
            values.put("GPS", gps);
            values.put("WIFI", wifi);
            values.put("GSM", gsm);
            values.put("CDMA", cdma);
            values.put("imageUrls", imgUrl);
            values.put("title", title);
            values.put("content", content);
            values.put("toUser", toUser);
            // Because ID is UNIQUE, inserting an existing ID fails inside SQLiteDatabase.insert,
            // which returns -1 instead of throwing, so the sync goes on.
            db.insert("PositionInformation", null, values);
            break;
        }
        case Config.INSTRUCT_UPDATE:{
            // Every column is written, so attributes the server left out are overwritten with
            // NULL. In the example above, all columns except name become NULL.
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("state", state);
            values.put("area", area);
            values.put("addr", addr);
            values.put("GPS", gps);
            values.put("WIFI", wifi);
            values.put("GSM", gsm);
            values.put("CDMA", cdma);
            values.put("imageUrls", imgUrl);
            values.put("title", title);
            values.put("content", content);
            values.put("toUser", toUser);
            db.update("PositionInformation", values,"ID=?",  new String[]{id});
            break;
        }
        case Config.INSTRUCT_DELETE:{
            db.delete("PositionInformation", "ID=?", new String[]{id});
            break;
        }
        }
        }
    }

    @Override
    protected String getShareKey() {
        // DataBaseHelper resets this same key to 0 when upgrading from version 1.
        return "time";
    }

}
