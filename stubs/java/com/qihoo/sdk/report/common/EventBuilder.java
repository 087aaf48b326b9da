// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.EventBuilder): turns an event call
// into the JSON record that is stored.
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.AbTestTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class EventBuilder {
    public static JSONObject buildEvent(Context context, String eventId, String key, HashMap kv, int value, String extended, AbTestTag abTestTag) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("id", eventId);
        event.put("time", System.currentTimeMillis());
        event.put("value", value);
        if (key != null) event.put("label", key);
        if (kv != null) event.put("kv", new JSONObject(kv));
        if (extended != null) event.put("tag", extended);
        if (abTestTag != null) event.put("ab", abTestTag.toString());
        return event;
    }
}
