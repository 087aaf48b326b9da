// Stand-in for the AMap SDK (com.amap.api.services.help.Inputtips): keyword suggestions from the
// stand-in gazetteer (com.amap.api.services.core.Gazetteer): the places whose name contains the
// keyword (and whose province, city or district contains the query's city, if one is given),
// answered with code 1000 on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Gazetteer;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        for (Gazetteer.Place place : Gazetteer.places()) {
            String area = place.province + place.city + place.district;
            if (place.name.contains(mQuery.keyword) && area.contains(mQuery.city)) {
                tips.add(new Tip(place.name, area, place.point));
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
