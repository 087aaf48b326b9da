package com.dalrira.serversdk.custom;

import java.net.HttpURLConnection;

/**
 * One async RestClient request: its callback, its connection and the body to send (replaced by
 * the response text once the request has run).
 */
public class AsyncHandler {
    public RestClientResponseCallback cb;
    public HttpURLConnection con;
    public String dataOut;

    public AsyncHandler(RestClientResponseCallback cb, HttpURLConnection con, String dataOut) {
        this.cb = cb;
        this.con = con;
        this.dataOut = dataOut;
    }
}
