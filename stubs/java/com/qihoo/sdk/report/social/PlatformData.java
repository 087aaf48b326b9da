// Stand-in for the analytics SDK (com.qihoo.sdk.report.social): what a social share reports
// (the platform and what was shared). Written from its callers.
package com.qihoo.sdk.report.social;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformData {
    private final String platform;
    private final String content;

    public PlatformData(String platform, String content) {
        this.platform = platform;
        this.content = content;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("platform", platform);
        object.put("content", content);
        return object;
    }
}
