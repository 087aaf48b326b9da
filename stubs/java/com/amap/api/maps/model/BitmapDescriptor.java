// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptor): a marker image, either an
// app drawable (decoded when first drawn) or a round pin of a given hue.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapDescriptor {
    private final int mResId;
    private final float mHue;
    private Bitmap mBitmap;

    BitmapDescriptor(int resId, float hue) {
        mResId = resId;
        mHue = hue;
    }

    public Bitmap getBitmap(Resources res) {
        if (mBitmap == null) {
            if (mResId != 0) {
                mBitmap = BitmapFactory.decodeResource(res, mResId);
            } else {
                mBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.HSVToColor(new float[]{mHue, 1f, 1f}));
                new Canvas(mBitmap).drawCircle(12, 12, 12, paint);
            }
        }
        return mBitmap;
    }
}
