/*
 * Applies server rows for the getAppConfigs API to the AppConfig table, keyed by package name.
 */
package com.example.providerdatas.parser;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.example.providerdatas.BaseParser;
import com.example.providerdatas.Config;

import org.json.JSONArray;
import org.json.JSONException;

public class AppConfigParser extends BaseParser{
    
    public AppConfigParser(Handler handler){
        super(handler);
    }

    @Override
    protected String getTableName() {
        return "AppConfig";
    }

    @Override
    protected void parseRow(SQLiteDatabase db, JSONArray attrs, JSONArray dataItem,boolean isFullSync)
            throws JSONException {
        
        int dataLen = dataItem.length();
        String pkg_name = null;
        String config_type = null;
        // In a full sync a row without _instruct counts as an add into the emptied table; in an
        // incremental sync such a row is skipped.
        String instruct = isFullSync ? "0" : null;
        
        // The loop runs over the row's length and reads attrs at the same index, so a row longer
        // than attrs throws JSONException. Unknown names are ignored.
        for(int i = 0;i<dataLen;i++){
            String attrName = attrs.getString(i);
            if("pkg_name".equals(attrName)){
                pkg_name = dataItem.getString(i);
            }else if("config_type".equals(attrName)){
                config_type = dataItem.getString(i);
            }else if("_instruct".equals(attrName)){
                instruct = dataItem.getString(i);
            }
        }
        
        if(instruct != null){
        // A non-numeric code throws NumberFormatException, which escapes parse and rolls the whole
        // transaction back. Codes other than 0, 1 and 2 are ignored.
        switch(Integer.parseInt(instruct)){
        case Config.INSTRUCT_ADD:{
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkg_name);
            values.put("config_type", config_type);
            db.insert("AppConfig", null, values);
            break;
        }
        case Config.INSTRUCT_UPDATE:{
            ContentValues values = new ContentValues();
            values.put("config_type", config_type);
            // Updates every row with this package name.
            db.update("AppConfig", values,"pkg_name=?",  new String[]{pkg_name});
            break;
        }
        case Config.INSTRUCT_DELETE:{
            db.delete("AppConfig", "pkg_name=?",new String[]{pkg_name});
            break;
        }
        }
        }
    }

    @Override
    protected String getApiName() {
        return "getAppConfigs";
    }

    @Override
    protected String getShareKey() {
        // This is the literal key "null", so the fallback reads that key and gets 0 unless it was
        // set.
        return "null"; // no share time in this optioner
    }

}
