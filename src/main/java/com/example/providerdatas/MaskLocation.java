package com.example.providerdatas;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.example.providerdatas.parser.AppConfigParser;
import com.example.providerdatas.parser.InfomationParser;
import com.dalrira.serversdk.custom.AppConf;

/**
 * Entry point that runs both parsers on a background thread against one writable database.
 */
public class MaskLocation {
    DataBaseHelper helper = null;
    AppConf conf = null;
    boolean synchroAll = false;
    Context context;
    SharedPreferences share;
    Handler handler;
    OnSynchroListener listener;


    public MaskLocation(Context context,Handler handler){
        this.context = context;
        this.handler = handler;
        helper = new DataBaseHelper(context, Config.DB_NAME, null);
        // The same "time_inc" file that DataBaseHelper resets on upgrade and BaseParser clears
        // after its first recorded sync.
        share =  context.getSharedPreferences("time_inc", Context.MODE_PRIVATE);
    }
    
    public void  setOnSynchroListener(@NonNull OnSynchroListener listener){
        this.listener = listener;
    }
    
    public void setSynchroAll(boolean synchroAll){
        this.synchroAll = synchroAll;
    }

    /**
     * Position information is synced before app configs. An exception in either skips the rest,
     * and the database is closed in every case. The completion callback is posted only when no
     * exception came, so a server that cannot be reached leaves the caller's timeout to act.
     */
    public void getLocationInfos(){
        new Thread(){

            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                try{
                    if(synchroAll){
                        // Forgets the recorded versions, so both parsers ask the server for all.
                        db.delete("SyncRecord", null, null);
                        share.edit().clear().commit();
                    }
                    conf = new AppConf("{'resourceUrl':'api/list/'}");
                    InfomationParser infomation = new InfomationParser(handler);
                    infomation.setOnSynchroListener(listener);
                    infomation.parse(db, share, conf);
                    
                    AppConfigParser appConfig = new AppConfigParser(handler);
                    appConfig.setOnSynchroListener(listener);
                    appConfig.parse(db, share, conf);
                }catch(Exception e){
                    Log.e(Config.DebugTag, "getLocationInfos got exception");
                    e.printStackTrace();
                    return;
                }finally{
                    if(db != null){
                        db.close();
                    }
                }
                if(listener != null && handler != null){
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            listener.onLocationSynchroComplete();
                        }
                    });
                }
            }    
        }.start();
    }
}
