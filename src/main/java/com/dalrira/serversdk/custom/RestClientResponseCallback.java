package com.dalrira.serversdk.custom;

import org.json.JSONObject;

/**
 * Receives the answer of an async RestClient call on the main thread; null when the call failed.
 */
public interface RestClientResponseCallback {
    public void resHandler(JSONObject obj);
}
