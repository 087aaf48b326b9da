package com.dalrira.serversdk.custom;

import android.os.SystemProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the sync server for one API's rows. The server's base URLs (comma separated, tried in turn
 * by RestClient) come from the system property persist.crossing.server_url.
 */
public class AppConf {
    private static final String SERVER_URL_KEY = "persist.crossing.server_url";
    private String resourceUrl;
    private RestClient client;

    /**
     * conf is a JSON object naming the resourceUrl the API names are appended to.
     */
    public AppConf(String conf) throws Exception {
        resourceUrl = new JSONObject(conf).getString("resourceUrl");
        client = new RestClient("", null, SystemProperties.get(SERVER_URL_KEY, "").split(","));
    }

    /**
     * GET resourceUrl + apiName?app=&apiVersion=&version=[&params], signed by RestClient, on the
     * calling thread. Returns the server's JSON object, or null when the call fails.
     */
    public JSONObject getAppConfSync(String app, String apiVersion, String apiName, String version,
            Map<String, String> params) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("app", app);
        query.put("apiVersion", apiVersion);
        query.put("version", version);
        if (params != null) {
            query.putAll(params);
        }
        return client.Get(resourceUrl + apiName, query, null);
    }
}
