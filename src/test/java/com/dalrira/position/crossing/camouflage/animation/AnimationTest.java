/*
 * Tests two animation helpers on plain Robolectric activities. FirstViewUtil is given a
 * half-black, half-white bitmap, and the test polls until the root view gets a background, then
 * checks that the background is a small blurred copy. TopScaleView is given a bitmap and a top
 * offset, and the test advances the clock three seconds, then checks the end listener, the view's
 * flags and the final scale it reports.
 */
package com.dalrira.position.crossing.camouflage.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrira.position.crossing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    @Test
    public void initViewSetsBlurredCopyAsRootBackground() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.random_crossing_position);
        View root = activity.findViewById(R.id.root);
        // Left half black, right half white: the blur must carry grey well into the white half.
        Bitmap bitmap = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 140; y++)
            for (int x = 0; x < 70; x++)
                bitmap.setPixel(x, y, Color.BLACK);

        new FirstViewUtil(activity, root).initView(bitmap);
        // initView can set the background later, from work posted back to the main looper, so the
        // loop sleeps and idles for up to 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && root.getBackground() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap blurred = ((BitmapDrawable) root.getBackground()).getBitmap();
        assertEquals(20, blurred.getWidth());
        int nearWhiteEdge = Color.red(blurred.getPixel(16, 10));
        // A red value strictly between 0 and 255 there means grey, so the blur spread dark pixels
        // far past the edge at x=70.
        assertTrue(nearWhiteEdge > 0 && nearWhiteEdge < 255);
    }

    @Test
    public void rippleThenShrinkToTopCallsEndListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopScaleView view = new TopScaleView(activity);
        activity.setContentView(view);
        view.setResId(Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888));
        view.setTopTranslationY(100);
        final boolean[] ended = {false};
        view.setOnAnimationEndListener(new TopScaleView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                ended[0] = true;
            }
        });

        view.startBitMeshAnimator();
        // Advances the main looper's clock far enough for the ripple and the shrink to finish, so
        // the end listener has run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(ended[0]);
        assertTrue(view.isWaveStart && view.isStartScaleToSamll);
        assertEquals(1.0f, view.getScaleX(), 0.001f);
        // The drawn height ends exactly the top offset short of the screen height.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // With a top offset of 100, the bitmap's 234 pixels times the last scale must equal the
        // display height minus 100, within half a pixel.
        assertEquals(dm.heightPixels - 100, view.getLastCurrentScale() * 234, 0.5f);
    }
}
