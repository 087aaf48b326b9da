// Stand-in for the AMap SDK (com.amap.api.location.AMapLocation): a fix from AMapLocationClient, or
// its error (code 0 means a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int mErrorCode;
    String mErrorInfo = "success";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    /** The stand-in's device fix carries no address. */
    public String getAddress() {
        return "";
    }

    public String getPoiName() {
        return "";
    }
}
