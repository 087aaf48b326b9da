/*
 * Pulls one table's changes from the server and applies them to the local SQLite database inside
 * one transaction. Subclasses supply the table name, API name, preference key and the per-row
 * handling. parse reads the last version from that table's SyncRecord row, or from
 * SharedPreferences when none is recorded, and sends it to conf.getAppConfSync. A failed result is
 * reported through the listener on the handler's thread. A successful one has each data row passed
 * to parseRow, and then the server's time is stored back into SyncRecord.
 */
package com.example.providerdatas;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dalrira.serversdk.custom.AppConf;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser implements Config{
    /**
     * Callbacks are posted through this handler; when it is null, failures are not reported.
     */
    Handler handler = null;
    OnSynchroListener listener;
    
    public BaseParser(Handler handler){
        this.handler  = handler;
    }
    
    protected abstract String getTableName();
    protected abstract void parseRow(SQLiteDatabase db,JSONArray attrs,JSONArray dataItem,boolean isFullSync)throws JSONException;
    protected abstract String getApiName();
    protected abstract String getShareKey();
    
    /**
     * Subclasses may override this to ask for a different API version; the default is
     * Config.API_VERSION.
     */
    protected String getApiVersion(){
        return  Config.API_VERSION;
    }
    
    public void setOnSynchroListener(@NonNull OnSynchroListener listener){
        this.listener = listener;
    }
    
    /**
     * Extra request params for the server call; none at present.
     * @return
     */
    private Map<String,String> genParams(){
        return null;
    }
    
    /**
     * Runs entirely on the caller's thread. It throws JSONException when a key the server should
     * send is missing.
     */
    public void parse(SQLiteDatabase db,SharedPreferences share,AppConf conf)throws JSONException{
        Map<String,String> params = genParams();
        if(db == null || conf == null){
            /** database open failed or appconf init failed ,abort the progress*/
            return;
        }
        
        // Decides later whether the SyncRecord row is updated or a new one inserted.
        boolean syncTimeInDb = false;
        long   timeStamp = 0;
        Cursor cursor    = null;
        JSONObject all   = null;
        JSONObject list  = null;
        JSONArray attrs  = null;
        JSONArray data   = null;
        int attrLen      = 0;
        int dataLen      = 0;
        long time        = 0;
        
        cursor = db.query("SyncRecord", null, "sync_table=?", new String[]{getTableName()}, null, null, null);
        if(cursor != null && cursor.moveToFirst() ){
            timeStamp = cursor.getLong(cursor.getColumnIndex("last_version"));
            // Only a positive version counts as recorded, so a stored 0 behaves like no row.
            if(timeStamp > 0){
                syncTimeInDb = true;
            }
        }
        if(cursor != null){
            cursor.close();
        }
        // Falls back to the preference under getShareKey(); with neither source the request sends
        // "0", for example on a first run.
        if(timeStamp == 0 && share != null){
            timeStamp = share.getLong(getShareKey(), 0);
        }

        all = conf.getAppConfSync(APP, getApiVersion(), getApiName(), String.valueOf(timeStamp),params);
        // Compares by identity with the JSONObject.NULL sentinel that getAppConfSync may return.
        if(all == JSONObject.NULL){
            throw new RuntimeException("data from server is null");
        }
        // When result is false, the error code goes to notifyListener and nothing is written.
        if(!all.getBoolean("result")){
            notifyListener(all.getInt("error"));
            return;
        }
        
        list  = all.getJSONObject("list");
        // The server's version is stored below as last_version and sent as the timestamp on the
        // next call.
        time  = list.getLong("time"); // record the sync time 
        attrs = list.getJSONArray("attribute");
        data = list.getJSONArray("data");
        attrLen = attrs.length();
        dataLen = data.length();
       
        // An empty attribute or data list returns before any write, so the stored version stays
        // and the next call repeats the same timestamp.
        if(attrLen <= 0 || dataLen <= 0){
            return ;
        }
         db.beginTransaction();
         try{
             // Only the exact mode "all" clears the table; any other mode is applied as
             // increments.
             boolean isFullSync = "all".equals(list.getString("mode"));
             if(isFullSync){
                 /**the data is full sync ,so you should delete the all datas in the table and reinsert all datas which will be get from server **/
                 db.delete(getTableName(), "1=1", null);
             }else{
                /** update the table increasing data , need to do nothing **/
             }
             // Every row is read against the same attribute list, position by position.
             for(int i = 0;i<dataLen;i++){
                 parseRow(db, attrs, data.getJSONArray(i), isFullSync);
             }
         
             if(syncTimeInDb){
                 ContentValues values = new ContentValues();
                 values.put("last_version", time);
                 values.put("sync_time", System.currentTimeMillis());
                 db.update("SyncRecord", values, "sync_table=?", new String[]{getTableName()});
             }else{
                 ContentValues values = new ContentValues();
                 values.put("last_version", time);
                 values.put("sync_time", System.currentTimeMillis());
                 values.put("sync_table", getTableName());
                 db.insert("SyncRecord", null, values);
             }
             // Without this mark, endTransaction rolls back the delete, every row and the
             // SyncRecord write together.
             db.setTransactionSuccessful();
         }finally{
             // Ends the transaction even when a row or key throws, so the lock is released.
             db.endTransaction();
         }
         
         // Once the version lives in SyncRecord, the whole preferences file is cleared, not just
         // this parser's key.
         if(!syncTimeInDb && share != null){
             //clear all data in share
             share.edit().clear().commit();
         }
         

    }
    
    
    /**
     * Maps the server error code on the handler's thread. A code of -1 reports completion, 1004
     * reports no data for this API, and any other code reports an invalid request. Nothing is
     * posted when the listener or handler is null.
     */
    private void notifyListener(final int error){
        if(listener != null && handler != null){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(error == -1 ){
                        listener.onLocationSynchroComplete();
                    }else  if(error == 1004){
                        listener.onNoDatas(getApiName());
                    }else{
                        listener.onInvalidRequest(getApiName());
                    }
                }
            });
           
        }
    }
}
