/*
 * Holds the views and state for an animated first view inside a given root view. initView must run
 * first: it finds the content, shade and root views, records the real screen size and its halves,
 * starts blurring the given bitmap, and reads half of the switch view size. The blur runs on a
 * worker thread. Its result goes into blurDrawble, and mHandler then sets it as the root
 * background on the handler's thread. TopScaleView's end callback clears the playing flag, and
 * release recycles the bitmap behind an ImageView background.
 */
package com.dalrira.position.crossing.camouflage.animation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dalrira.common.util.JMath;
import com.dalrira.position.crossing.R;

@SuppressLint("HandlerLeak")
public class FirstViewUtil implements TopScaleView.OnAnimationEndListener {
	/**
	 * The only message code mHandler acts on.
	 */
	private static final int SET_BLUR_BACKGROUD = 0;
	private View mRootView;
	private Activity mContext;
	/**
	 * Set in initView from the real display metrics, which include the system bars. The halves use
	 * integer division, so a width of 1080 gives 540 and 1081 also gives 540.
	 */
	int mWidth, mHeight, mHalfWidth, mHalfHeight,mHalfStartWidth;
	private boolean mIsAnimationPlaying = false;
	private int curId = 0;
	View mContentRootLalyout,mRoot,mShade;
	boolean isTubeStart = false;
	float lightInitAlpha = 1.0f;
	Drawable blurDrawble,waveDrawble = null,partical1Drawable,partical2Drawable,partical3Drawable,partical4Drawable;
	final float startTubeScale = 0f;
	final float endTubeScale = 50f;
	int duration=1300;
	final float particalDuration = 500f;
	/**
	 * The particle phase as a fraction of duration, 500/1300 ≈ 0.385. It is computed once at
	 * construction from duration's initial value, so later changes to duration do not update it.
	 */
	final float partcialStartF = particalDuration/duration;
	final DecelerateInterpolator interploator = new DecelerateInterpolator();
	boolean isLightAnimatorStart = false,isLightStart = false;
	float lastScale = 0f;
	ImageView tubeCludView,imageView,waveImageView,xingzuo1,xingzuo3,xingzuo5;
	View mTubeVeiw;
	
	
	
	/**
	 * Only stores the activity and root view; no views are looked up until initView.
	 */
	public FirstViewUtil(Activity context, View rootView) {
		super();
		mContext = context;
		mRootView = rootView;
	}

	public int getCurId() {
		return curId;
	}

	public void setCurId(int curId) {
		this.curId = curId;
	}

	public void initView(Bitmap bitmap) {
		mContentRootLalyout = mRootView.findViewById(R.id.firstContentVeiw);
		mShade = mRootView.findViewById(R.id.shade);
		mRoot  = mRootView.findViewById(R.id.root);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHalfWidth = mWidth / 2;
		mHeight = metrics.heightPixels;
		mHalfHeight = mHeight / 2;
		// The blur is started here but finishes asynchronously, so the root background can change
		// after initView has returned.
		setBlurBackgroud(bitmap);
		mHalfStartWidth = mContext.getResources().getDimensionPixelSize(R.dimen.common_switch_view_size)/2;
	}
	
	/**
	 * True loads the four particle drawables from resources; false drops the references to them.
	 */
	public void setParticalDrawble(boolean isLoad){
		if(isLoad){
			partical1Drawable = getResources().getDrawable(R.drawable.particallevel1,null);
			partical2Drawable = getResources().getDrawable(R.drawable.particallevel2,null);
			partical3Drawable = getResources().getDrawable(R.drawable.particallevel3,null);
			partical4Drawable = getResources().getDrawable(R.drawable.particallevel4,null);
		}else{
			partical1Drawable = null;
			partical2Drawable = null;
			partical3Drawable = null;
			partical4Drawable = null;
		}
	}
	
	public void setBlurBackgroud(final Bitmap bitmap) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread with the arguments 25 and 7 passed through. The view
				// is updated through mHandler rather than here, because views must be changed on
				// the thread that owns them.
				Bitmap ret = ImageBlur.getFastImageBlur(bitmap, 25, 7, mContext);
				blurDrawble = new BitmapDrawable(getResources(),ret);
				mHandler.sendEmptyMessage(SET_BLUR_BACKGROUD);
			}
		}).start();
	}
	
	
	/**
	 * Converts value in the range of fromMin - fromMax to the range toMin - toMax.
	 * 
	 * @param value
	 *            The input value.
	 * @param fromMin
	 *            The minimum of the original range.
	 * @param fromMax
	 *            The maximum of the original range.
	 * @param toMin
	 *            The minimum of the target range.
	 * @param toMax
	 *            The maximum of the target range.
	 */
	public float mapValueFromRangeToRange(double value, double fromMin, double fromMax, double toMin, double toMax) {
		return (float) JMath.mapValueFromRangeToRange(value, fromMin, fromMax, toMin, toMax);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs FirstViewUtil.
	 * Construction must therefore happen on the main thread for handleMessage to be allowed to
	 * call setBackground.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_BLUR_BACKGROUD:
				mRoot.setBackground(blurDrawble);
				break;
			}
		}
	};
	
	
	/**
	 * Searches only inside the root view given to the constructor.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * Called by TopScaleView when its animation finishes.
	 */
	@Override
	public void onAnimationEnd() {
		mIsAnimationPlaying = false;
	}

	public boolean getIsAnimationPlaying() {
		return mIsAnimationPlaying;
	}
	
	/**
	 * The view's background must be a BitmapDrawable or null, otherwise the cast throws. A bitmap
	 * that is already recycled is skipped. The view still holds the drawable, so it must not be
	 * drawn again afterwards.
	 */
	public void release(ImageView view) {
        BitmapDrawable bitmapDrawable =  (BitmapDrawable)view.getBackground();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

}
