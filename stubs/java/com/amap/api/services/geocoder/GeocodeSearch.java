// Stand-in for the AMap SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding from the
// stand-in gazetteer (com.amap.api.services.core.Gazetteer). The answer, code 1000, comes on the main
// looper: the place nearest the point within the query's radius, or an all-empty address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Gazetteer;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    /**
     * The context is ignored here; the SDK's GeocodeSearch needs it to query AMap's online
     * service.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Gazetteer.Place nearest = null;
        double best = query.radius;
        for (Gazetteer.Place place : Gazetteer.places()) {
            double d = Gazetteer.distance(query.point, place.point);
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        final RegeocodeAddress address = nearest == null ? new RegeocodeAddress("", "", "", "")
                : new RegeocodeAddress(nearest.province + nearest.city + nearest.district + nearest.township
                        + nearest.name, nearest.province, nearest.city, nearest.township);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // This always reports code 1000, the SDK's success code, whereas the SDK
                    // reports other codes when a search fails.
                    mListener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
                }
            }
        });
    }
}
