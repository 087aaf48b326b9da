/*
 * Plays a full-screen reveal effect over a supplied bitmap: a ripple that bends a vertex mesh
 * outward as a ring grows from a point just above screen center, a fading ring image that grows
 * from the same point, and a short scale-up of the whole view. setResId prepares the metrics,
 * mesh, paints and ring image, and startBitMeshAnimator then starts the animators together. 500 ms
 * after the ring finishes, startScaleToTop shrinks the image toward its top edge, reports progress
 * to registered listeners and ends through the end listener. The animators share state with onDraw
 * through mVerts, waveRadius, the ring point and paint, currentScale and two mode flags, and
 * onDraw picks between the warped mesh and the plain shrinking bitmap.
 */
package com.dalrira.position.crossing.camouflage.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.common.util.JMath;
import com.dalrira.common.util.JPoint;
import com.dalrira.common.util.Line;
import com.dalrira.position.crossing.R;

import java.util.ArrayList;
import java.util.List;

public class TopScaleView extends View {
    /**
     * The grid is 11 by 11 cells, so it has 12 by 12 = 144 vertices, and each vertex array holds
     * 288 floats as x,y pairs.
     */
    private int WIDTH_SPLIT = 11;
    private int HEIGHT_SPLIT = 11;
    private int COUNT = (WIDTH_SPLIT + 1) * (HEIGHT_SPLIT + 1);
    /**
     * mVerts holds the displaced vertex positions that onDraw draws. mOrig keeps the rest
     * positions that initMesh reads from on every frame.
     */
    private float[] mVerts = new float[COUNT * 2];
    private final float[] mOrig = new float[COUNT * 2];
    /**
     * fastBitmap prescaled by heightScale. It is the image warped by drawBitmapMesh, so the mesh
     * coordinates are in its pixel space.
     */
    private Bitmap mBackgroudBitmap;
    boolean isCentrumX;
    boolean isCentrumY;
    float mCachedAmplitude;
    float mMaxBitmapMesh;
    /**
     * Vertices farther than this from the ring, measured along the ray from the center, keep their
     * rest position.
     */
    float maxWaveDistance;
    /**
     * Distance from the wave center to the farthest screen corner. The ripple radius reaches it
     * when the mesh animation ends.
     */
    private float mHeight;
    float mCx;
    float mCy;
    float mAmplitude;
    private RectF mRectF = new RectF();
    private Paint paint;
    private long outterDuration = 700;
    private long innerDuration = 800;
    float outradius;
    float innerRadius;
    private float diff = 0;
    /**
     * In milliseconds of the outer ring's play time. The ring fades only after this.
     */
    private float fadeStartTime = 300;

    private int outterStartAlpha = 150;
    private boolean isShowOutterShockWave = true;

    Bitmap fastBitmap;
    private Bitmap mOutterWave;

    private Paint innerPaint;
    private JPoint innerPoint;
    private Paint circlePaint;
    private Paint outterPaint;
    private JPoint outterPoint;

    /**
     * waveRadius is the current ripple radius in pixels. The mesh animator overwrites it on every
     * frame.
     */
    int outWaveRadius = 400;
    int waveRadius = 200;

    Matrix matrix = new Matrix();

    int bitmapWidth;
    int bitmapHeight;
    DisplayMetrics mDisplayMetrics;
    float currentScale = 1.0f, heightScale, widthScale, endScale;
    float startScale;
    public int mSclaeTopDuration = 400;
    /**
     * Horizontal offset that centers the bitmap on screen. A 1200 px wide bitmap on a 1080 px
     * screen gives -(120)/2 = -60.
     */
    int widthOff;
    /**
     * When true, onDraw draws the plain bitmap at currentScale instead of the warped mesh.
     */
    boolean isStartScaleToSamll = false;
    List<JPoint> granulePoints;
    int granuleStartPos;
    float granuleMinToPos, granuleMaxToPos;
    /**
     * Reused by initMesh for every vertex, so no point is allocated inside the per-frame loop.
     */
    JPoint exPoint = new JPoint();
    boolean isLongPress = false;
    int granuleMaxRadius;
    public int minRadius = 0;
    public boolean isWaveStart = false;

    float granuleRadio = 0;
    float scaleStart = 0.9f;
    float scaleEnd = 1.0f;
    float scaleCur; //动画过程中的scale值
    private Context mContext;
    /**
     * Each constructor only stores the context. Nothing can be drawn until setResId supplies a
     * bitmap.
     */
    public TopScaleView(final Context context) {
        super(context);
        mContext = context;
    }

    public TopScaleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TopScaleView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TopScaleView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Vertex i takes slots 2i and 2i+1 of a flat array, the layout drawBitmapMesh expects.
     */
    private static void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    /**
     * This must be called before startBitMeshAnimator or reInitBmpSize, since it fills
     * mDisplayMetrics and the paints those methods read.
     */
    public void setResId(Bitmap bitmap) {
        fastBitmap = bitmap;
        init(mContext);
    }

    private void init(final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // Real metrics include the system bars, so the sizes below cover the whole physical
        // screen.
        display.getRealMetrics(mDisplayMetrics);
        mContext = context;
        setFocusable(true);
        bitmapWidth = fastBitmap.getWidth();
        bitmapHeight = fastBitmap.getHeight();

        // heightScale makes the bitmap's height fill the screen: a 1170 px tall bitmap on a 2340
        // px screen gives 2. currentScale starts there, so the later shrink begins from a
        // full-height image.
        heightScale = (float) mDisplayMetrics.heightPixels / (float) bitmapHeight;
        widthScale = (float) mDisplayMetrics.widthPixels / (float) bitmapWidth;
        // widthOff must be set before getScaledBitmap, which draws with it.
        widthOff = -(bitmapWidth - mDisplayMetrics.widthPixels) / 2;
        currentScale = heightScale;

        // It is built only once. recycleBitmap sets it back to null so that a later setResId
        // rebuilds it.
        if (mBackgroudBitmap == null)
            mBackgroudBitmap = getScaledBitmap(fastBitmap, bitmapWidth, bitmapHeight, heightScale);

        float w = mBackgroudBitmap.getWidth(), h = mBackgroudBitmap.getHeight();

        // Construct our mesh, a set of vertices (float pairs)
        int index = 0;
        // Rows go top to bottom and x varies fastest within a row. On a 1080 px wide image, column
        // 1 sits at 1080 * 1 / 11 ≈ 98.18.
        for (int y = 0; y <= HEIGHT_SPLIT; y++) {
            float fy = h * y / HEIGHT_SPLIT;
            for (int x = 0; x <= WIDTH_SPLIT; x++) {
                float fx = w * x / WIDTH_SPLIT;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }
        mRectF.set(200, 200, 600, 600);
        // setCenter ignores its arguments and always uses the screen-based center.
        setCenter(mDisplayMetrics.widthPixels / 2, mDisplayMetrics.heightPixels / 2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dpToPx(2));
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        maxWaveDistance = dpToPx(100);
        mAmplitude = dpToPx(50);//px  50

        mCachedAmplitude = mAmplitude;
        // The outer ring's radius runs from 0 up to the screen height.
        outradius = mDisplayMetrics.heightPixels;
        innerRadius = outradius + 300;
        mMaxBitmapMesh = dpToPx(500);

        granulePoints = new ArrayList<>();
        granuleStartPos = dpToPx(30);
        granuleMinToPos = dpToPx(50);
        granuleMaxToPos = dpToPx(140);
        granuleMaxRadius = dpToPx(3);

        // initPaint must run first, because initWavePoint sets alpha on the paints it creates.
        initPaint();
        initWavePoint();
    }

    private Bitmap getScaledBitmap(Bitmap bitmap, float width, float height, float scale) {
        int scaleWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        // RGB_565 keeps no alpha channel. The scale pivots on the screen's top center and the draw
        // uses widthOff, the same transform onDraw uses while shrinking, so the two modes line up.
        Bitmap resultBitmap = Bitmap.createBitmap(scaleWidth, scaledHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.scale(scale, scale, mDisplayMetrics.widthPixels / 2, 0);
        canvas.drawBitmap(bitmap, widthOff, 0, null);
        return resultBitmap;
    }

    public void setCenter(float cx, float cy) {
        // The center is half the screen width and half the height minus 50 dp. On a 1080x2340
        // screen at density 3, that is (540, 1020).
        mCx = (float) mDisplayMetrics.widthPixels / 2;
        mCy = (float) mDisplayMetrics.heightPixels / 2 - JMath.dpToPx(mContext, 50);
        // If any vertex coordinate equals a center coordinate exactly, the center moves 1 px. Then
        // initMesh and getLineExtendPoint do not get a zero slope or zero run for a vertex lined
        // up with the center.
        scanArray(mCx, mCy);
        if (isCentrumX)
            mCx += 1;
        if (isCentrumY)
            mCy += 1;
        float tempCx = Math.max(mCx, mDisplayMetrics.widthPixels - mCx);
        float tempCy = Math.max(mCy, mDisplayMetrics.heightPixels - mCy);
        // With center (540, 1020) on 1080x2340, the far corner lies 540 and 1320 px away, so
        // mHeight = sqrt(540² + 1320²) ≈ 1426.
        mHeight = (float) Math.sqrt(Math.pow(tempCx, 2.0f) + Math.pow(tempCy, 2.0f));

    }

    public void scanArray(float mcx, float mcy) {
        // Both x and y entries are checked against both center coordinates. The flags are only
        // ever set here, never cleared.
        for (float element : mVerts) {
            if (element == mcx)
                isCentrumX = true;
            if (element == mcy)
                isCentrumY = true;
        }
    }

    @Override

    protected void onDraw(Canvas canvas) {
        if (mBackgroudBitmap != null) {
            // While shrinking, the original fastBitmap is drawn scaled about the top center.
            // Otherwise the prescaled bitmap is drawn warped by the current mVerts.
            if (isStartScaleToSamll) {
                canvas.save();
                canvas.scale(currentScale, currentScale, mDisplayMetrics.widthPixels / 2, 0);
                canvas.drawBitmap(fastBitmap, widthOff, 0, null);
                canvas.restore();
            } else {
                canvas.save();
                canvas.drawBitmapMesh(mBackgroudBitmap, WIDTH_SPLIT, HEIGHT_SPLIT, mVerts, 0, null, 0, null);
                canvas.restore();
            }
        }

        // The ring is drawn over either image mode once the outer ring animator has started.
        if (isWaveStart)
            drawShockWave(canvas);
    }

    /**
     * Scale reached at the end of the last shrink. It stays 0 until a shrink completes.
     */
    private float mLastCurrentScale;

    public void startScaleToTop() {

        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        // endScale is the scale to remove so that the drawn height drops by mTranslationY pixels.
        // With screen 2340, heightScale 2 and mTranslationY 468: endScale = 0.2 * 2 = 0.4, the
        // final scale is 1.6, and 1.6 * 1170 = 1872 = 2340 - 468.
        endScale = mTranslationY / mDisplayMetrics.heightPixels;
        endScale = endScale * heightScale;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the fraction is used, so the 0 to 100 values set on the animator have no
                // effect.
                float currentRadio = animation.getAnimatedFraction();
                if (mListenerList != null) {
                    for (TopScaleViewLinstener listener : mListenerList)
                        listener.onTopScaleUpdate(currentRadio);
                }

                currentScale = heightScale - endScale * currentRadio;
                TopScaleView.this.invalidate();
            }
        });

        animator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isStartScaleToSamll = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLastCurrentScale = currentScale;
                // The end listener must be set before the shrink finishes, because it is called
                // without a null check.
                mOnAnimationEndListener.onAnimationEnd();
                Log.i("ScaleDebug", "currentScale 1= " + currentScale);

                if (mOutterWave != null && mOutterWave.isRecycled()) {
                    mOutterWave.recycle();
                    fastBitmap.recycle();
                }
            }
        });
        animator.setDuration(mSclaeTopDuration);
        animator.start();

    }

    /**
     * The list is created on first use. Adding the same listener twice makes it get called twice
     * per frame.
     */
    public void addTopScaleViewLinstener(TopScaleViewLinstener linstener) {
        if (mListenerList == null)
            mListenerList = new ArrayList<TopScaleViewLinstener>(3);
        mListenerList.add(linstener);

    }

    private List<TopScaleViewLinstener> mListenerList;

    private void initMesh() {
        final float[] src = mOrig;
        final float[] dst = mVerts;
        if (mAmplitude != 0) {
            float vertexX = 0, vertexY = 0;
            for (int i = 0; i < COUNT * 2; i += 2) {
                vertexX = src[i + 0];
                vertexY = src[i + 1];
                // f and the y difference point from the vertex to the center, and dis is their
                // length. radio0 moves the vertex along that line to distance waveRadius from the
                // center, which is where the ray meets the ring. a_w is then the vertex's distance
                // from the ring.
                float f = mCx - vertexX;
                float dis = (float) Math.sqrt(Math.pow(f, 2.0f) + Math.pow(mCy - vertexY, 2.0f));
                float radio0 = (dis - waveRadius) / dis;
                float xx = vertexX + (f * radio0);

                float kk = (vertexY - mCy) / (vertexX - mCx);
                float bb = (vertexY - vertexX * kk);
                float yy = kk * xx + bb;
                float crossx = xx;
                float crossy = yy;
                float dx = crossx - vertexX;
                float dy = crossy - vertexY;
                float dd = dx * dx + dy * dy;
                float a_w = (float) Math.sqrt(dd);

                // getLineExtendPoint works from (mCx, mCy) and ignores its first two arguments. It
                // returns the vertex pushed outward by dis * mAmplitude / waveRadius.
                getLineExtendPoint(mCx, mCx, vertexX, vertexY, mAmplitude, exPoint);
                // The push fades linearly from full on the ring to none at maxWaveDistance. With
                // mAmplitude 150, waveRadius 600, dis 650 and maxWaveDistance 300: a_w = 50, radio
                // ≈ 0.833, and the full push of 162.5 px shrinks to about 135 px.
                if (a_w <= maxWaveDistance) {
                    float radio = 1 - a_w / maxWaveDistance;
                    float k = (exPoint.y - vertexY) / (exPoint.x - vertexX);
                    float b = exPoint.y - exPoint.x * k;//  y1=k1*x+b1

                    float dis1 = exPoint.x - vertexX;
                    float x = vertexX + (dis1 * radio);
                    float y = k * x + b;
                    dst[i + 0] = x;
                    dst[i + 1] = y;

                } else {
                    // Vertices outside the band return to rest. When mAmplitude is 0, the whole
                    // loop is skipped and mVerts keeps its last positions.
                    dst[i + 0] = src[i + 0];
                    dst[i + 1] = src[i + 1];
                }
            }
        }

    }

    public static JPoint getLineInnerPoint(float startX, float startY, float endX, float endY, float radio) {
        JPoint jPoint = new JPoint();
        float k = (endY - startY) / (endX - startX);
        float b = endY - endX * k;//  y1=k1*x+b1
        float dis1 = endX - startX;
        float x = startX + (dis1 * radio);
        // A vertical segment has an infinite slope, so y is interpolated directly. From (0,0) to
        // (10,20) at 0.5 the result is (5,10).
        float y = dis1 == 0 ? startY + (endY - startY) * radio : k * x + b;
        jPoint.set(x, y);
        return jPoint;
    }

    public void startBitMeshAnimator() {
        // Resets ring alpha and position so that a repeated run starts from full alpha at the
        // center.
        initWavePoint();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animRadio = animation.getAnimatedFraction();
                // waveRadius is an int. When minRadius is 0 and the fraction is tiny, it truncates
                // to 0. curMeshRadio then makes mAmplitude 0, so initMesh skips the mesh and
                // getLineExtendPoint never divides by a waveRadius of 0.
                waveRadius = (int) (minRadius + mHeight * animRadio);

                // The amplitude rises and then falls with the ripple's progress: 0.25 of the peak
                // at both 0.25 and 0.75 of mHeight, the full peak at half, and 0 when the radius
                // reaches mHeight.
                float curMeshRadio = waveRadius / mHeight;
                if (curMeshRadio > 1)
                    curMeshRadio = 1;
                if (curMeshRadio < 0.5)
                    mAmplitude = mCachedAmplitude * curMeshRadio;
                else
                    mAmplitude = mCachedAmplitude - mCachedAmplitude * curMeshRadio;

                initMesh();
                TopScaleView.this.invalidate();
            }
        });
        animator.start();

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setDuration(400);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animRadio = animation.getAnimatedFraction();
                // The whole view grows from 0.9 to 1.0 of its size over 400 ms, alongside the
                // ripple.
                scaleCur = scaleStart + (scaleEnd - scaleStart) * animRadio;
                setScaleX(scaleCur);
                setScaleY(scaleCur);
            }
        });
        scaleAnimator.start();


        ValueAnimator granuleAnimator = ValueAnimator.ofFloat(0, 1);
        granuleAnimator.setInterpolator(interpolator);
        granuleAnimator.setDuration(1000);

        granuleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                granuleRadio = animation.getAnimatedFraction();
                TopScaleView.this.invalidate();
            }
        });
        granuleAnimator.start();

        shockWaveOutter = ValueAnimator.ofFloat(0, 1200);
        shockWaveOutter.setDuration(outterDuration);
        shockWaveOutter.setInterpolator(interpolator);
        shockWaveOutter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animRadio = animation.getAnimatedFraction();
                // Only the fraction is used. The radius grows from 0 to outradius, the screen
                // height.
                float radius = animRadio * outradius;
                setOutterCentre(radius);
            }
        });

        shockWaveOutter.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isWaveStart = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The shrink begins 500 ms after the 700 ms ring, about 1200 ms in, which
                        // is after the 1000 ms ripple has ended.
                        startScaleToTop();
                    }
                }, 500);

            }
        });

        shockWaveOutter.start();

        shockWaveInner = ValueAnimator.ofFloat(0, 1500);
        shockWaveInner.setDuration(innerDuration);
        shockWaveInner.setInterpolator(interpolator);
        shockWaveInner.start();
    }

    public static Line getLine(float cx, float cy, float px, float py) {
        Line line = new Line();
        // Slope-intercept line through (px, py) with the slope toward (cx, cy). When px equals cx,
        // the slope is infinite.
        line.k = (py - cy) / (px - cx);
        line.b = py - line.k * px;//  y1=k1*x+b1
        return line;
    }

    private void initPaint() {
        outterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outterPaint.setAntiAlias(true);
        outterPaint.setFilterBitmap(true);
        outterPaint.setAlpha(outterStartAlpha);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setAntiAlias(true);
        innerPaint.setFilterBitmap(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(10);
        circlePaint.setTextSize(dpToPx(30));
        innerPoint = new JPoint();
        outterPoint = new JPoint();
        // The ring image is decoded once here, and drawShockWave stretches it on every frame.
        mOutterWave = BitmapFactory.decodeResource(getResources(), R.drawable.bitmapcircle);
        // Allocated once and reused by drawShockWave on every frame.
        outterRect = new Rect();

    }

    public void initWavePoint() {
        outterPaint.setAlpha(outterStartAlpha);
        innerPaint.setAlpha(255);
        innerPoint.x = mCx;
        innerPoint.y = mCy;
        innerPoint.radius = minRadius;

        // A fresh point replaces the old one, placed at the current center.
        outterPoint = new JPoint();
        outterPoint.x = mCx;
        outterPoint.y = mCy;
    }

    Rect outterRect;

    private void drawShockWave(Canvas canvas) {
        canvas.save();

        // The ring image is stretched into the square around the ring's center with half-side
        // radius + diff. The coordinates are truncated to int.
        outterRect.set((int) (outterPoint.x - outterPoint.radius - diff),
                (int) (outterPoint.y - outterPoint.radius - diff),
                (int) (outterPoint.x + outterPoint.radius + diff),
                (int) (outterPoint.y + outterPoint.radius + diff));

        if (isShowOutterShockWave)
            canvas.drawBitmap(mOutterWave, null, outterRect, outterPaint);

        canvas.restore();
    }

    private ValueAnimator shockWaveInner;
    private ValueAnimator shockWaveOutter;

    /**
     * The ring keeps full start alpha for the first fadeStartTime ms, then fades linearly. With
     * 150, 300 and 700, at 500 ms alpha = 150 * (1 - 200 / 400) = 75. Clamping to outterDuration
     * keeps alpha from going below 0.
     */
    public void setOutterCentre(float radius) {
        this.outterPoint.radius = radius;
        // Play time in milliseconds is used rather than the fraction, so the fade follows real
        // time, not the decelerate curve.
        long elapsedTime = shockWaveOutter.getCurrentPlayTime();

        // fade the outer wave out after fadeStartTime
        if (elapsedTime > fadeStartTime) {
            if (elapsedTime > outterDuration)
                elapsedTime = outterDuration;
            // fadeStartTime is a float, so the ratio is computed in floating point instead of
            // being truncated by long division.
            int alpha = (int) (outterStartAlpha * (1 - (elapsedTime - fadeStartTime) / (outterDuration - fadeStartTime)));
            outterPaint.setAlpha(alpha);
        }
        this.invalidate();
    }

    private OnAnimationEndListener mOnAnimationEndListener;

    public void drawPathGranule(List<JPoint> jPointList, float radio, Canvas canvas) {
        float startx, starty, endx, endy;
        for (JPoint jPoint : jPointList) {
            startx = jPoint.startx;
            starty = jPoint.starty;
            endx = jPoint.endx;
            endy = jPoint.endy;
            startx += (endx - startx) * radio;
            starty += (endy - starty) * radio;
            // Each granule moves from its start toward its end by radio and shrinks to radius 0 at
            // radio 1. At 0.5 it is halfway along at half its radius.
            float radius = jPoint.radius * (1 - radio);
            canvas.drawCircle(startx, starty, radius, circlePaint);
        }
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. 50 dp at density 2.625 is
        // 131.25, which becomes 131.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    public void getLineExtendPoint(float startx, float starty, float endx, float endy, float dis, JPoint jPoint) {
        float k = (endy - mCy) / (endx - mCx);
        float b = endy - endx * k;

        // Scales the vertex's offset from the center by (waveRadius + dis) / waveRadius: 1.25 for
        // 600 and 150. x is then recovered from the line, which needs a nonzero slope, so the
        // vertex must not share the center's x or y.
        float extendY = (endy - mCy) * (waveRadius + dis) / waveRadius + mCy;
        float extendX = (extendY - b) / k;
        jPoint.set(extendX, extendY);
    }

    public float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * The number of pixels the shrink takes off the drawn height. It must be set before
     * startScaleToTop reads it.
     */
    public void setTopTranslationY(float infoShareViewHeight) {
        mTranslationY = infoShareViewHeight;
    }

    public void init() {
        // Clears both mode flags, so the next frame draws the mesh without the ring.
        isStartScaleToSamll = false;
        isWaveStart = false;
    }

    public interface TopScaleViewLinstener {
        /**
         * Receives the shrink's animated fraction, from 0 to 1, on each frame.
         */
        void onTopScaleUpdate(float currentRadio);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public float getLastCurrentScale() {
        return mLastCurrentScale;
    }

    public void setCurrentScale(float currentScale) {
        // Read only by onDraw while it is in shrink mode.
        this.currentScale = currentScale;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.mOnAnimationEndListener = listener;
    }

    private float mTranslationY;


    public void recycleBitmap() {
        // Afterward onDraw draws no image until setResId builds a new mesh bitmap.
        if (mBackgroudBitmap != null && !mBackgroudBitmap.isRecycled()) {
            Log.e("", "mBackgroudBitmap.recycle()");
            mBackgroudBitmap.recycle();
            mBackgroudBitmap = null;
        }
    }

    /**
     * Jumps straight to the end-of-shrink scale for a new bitmap. It needs mDisplayMetrics from an
     * earlier setResId, and it does not rebuild the prescaled mesh bitmap.
     */
    public void reInitBmpSize(Bitmap bmp) {
        fastBitmap = bmp;
        bitmapWidth = fastBitmap.getWidth();
        widthOff = -(bitmapWidth - mDisplayMetrics.widthPixels) / 2;
        // The shrink amount comes from a dimension resource here, not from setTopTranslationY.
        mTranslationY = mContext.getResources().getDimensionPixelSize(R.dimen.last_view_info_share_view_height);
        bitmapHeight = fastBitmap.getHeight();
        heightScale = (float) mDisplayMetrics.heightPixels / (float) bitmapHeight;
        endScale = mTranslationY / mDisplayMetrics.heightPixels;
        endScale = endScale * heightScale;
        // This is the value startScaleToTop reaches at fraction 1, so shrink-mode drawing shows
        // the final size at once.
        currentScale = heightScale - endScale;
    }
}
