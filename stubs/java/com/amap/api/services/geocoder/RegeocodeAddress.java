// Stand-in for the AMap SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address found for a
// point; every part is "" when nothing is near (never null).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mFormatAddress, mProvince, mCity, mTownship;

    RegeocodeAddress(String formatAddress, String province, String city, String township) {
        mFormatAddress = formatAddress;
        mProvince = province;
        mCity = city;
        mTownship = township;
    }

    /** The whole address: province, city, district, township and the place's name. */
    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getTownship() {
        return mTownship;
    }
}
