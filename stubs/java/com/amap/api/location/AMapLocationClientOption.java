// Stand-in for the AMap SDK (com.amap.api.location.AMapLocationClientOption): how AMapLocationClient locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The AMap SDK also offers Battery_Saving and Device_Sensors; this stub has one mode.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    boolean mOnceLocation;
    long mInterval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }
}
