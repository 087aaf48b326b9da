/*
 * Robolectric tests for the city image screen, which is opened with an image URI in the
 * "CityImageUri" extra. open first places an 8x8 bitmap in the image loader's disk cache under
 * that URI, or removes it, and then builds and sets up the activity. The tests check four
 * behaviours. Save writes the image under MockLocation on external storage and shows a toast.
 * Share copies it into a Setting folder and starts a chooser with a file-provider content URI, and
 * the copy is deleted when the activity is destroyed. A missing image does nothing. Save into a
 * blocked folder reports failure.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dalrira.position.crossing.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CityImageTest {
    /**
     * The last path segment of this URI, paris.jpg, becomes the name of the saved and shared
     * files.
     */
    private static final String URI = "http://img.example/cities/paris.jpg";

    private ActivityController<CrossingCityImageActivity> open(boolean cached) throws Exception {
        return open(cached, URI);
    }

    private ActivityController<CrossingCityImageActivity> open(boolean cached, String uri) throws Exception {
        // The loader is a singleton, so its cache carries over between tests, and each call sets
        // the entry explicitly.
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        if (cached) {
            cache.save(uri, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        } else {
            cache.remove(uri); // the loader outlives each test's app
            ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CrossingCityImageActivity.class)
                .putExtra("CityImageUri", uri);
        return Robolectric.buildActivity(CrossingCityImageActivity.class, i).setup();
    }

    @Test
    public void showsSavesAndSharesCachedImage() throws Exception {
        ActivityController<CrossingCityImageActivity> c = open(true);
        CrossingCityImageActivity a = c.get();
        // A drawable on the view shows the image was found in the cache.
        assertNotNull(((ZoomImageView) a.findViewById(R.id.cross_city_image)).getDrawable());

        a.findViewById(R.id.image_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "MockLocation/paris.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(a.getString(R.string.cy_save_success, saved.getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.image_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and the shared file's Uri sits in
        // that intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dalrira.position.crossing.fileProvider", stream.getAuthority());
        File shared = new File(Environment.getExternalStorageDirectory(), "Setting");
        assertTrue(new File(shared, "paris.jpg").exists());
        // Destroying the activity deletes the copy that sharing left in Setting.
        c.destroy();
        assertFalse(new File(shared, "paris.jpg").exists());

        // A name without extension, on a host whose name has dots, is used whole.
        a = open(true, "http://img.example.com/cities/rome").get();
        a.findViewById(R.id.image_save).performClick();
        // The name "rome" has no extension, so ".jpg" is added when the file is saved.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MockLocation/rome.jpg").length() > 0);
        a.findViewById(R.id.image_share).performClick();
        assertTrue(new File(shared, "rome.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void imageMissingFromCacheSavesAndSharesNothing() throws Exception {
        // The image is not in the cache, so neither button shows a toast or starts an activity.
        CrossingCityImageActivity a = open(false).get();
        a.findViewById(R.id.image_save).performClick();
        a.findViewById(R.id.image_share).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void saveIntoBlockedFolderWritesNothingAndSaysSo() throws Exception {
        // A plain file named MockLocation stands where the folder should be. createNewFile
        // returning true shows the file did not exist before.
        File blocker = new File(Environment.getExternalStorageDirectory(), "MockLocation");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        CrossingCityImageActivity a = open(true).get();
        a.findViewById(R.id.image_save).performClick();
        // The blocking file is left in place, and the failure toast is shown instead of the
        // success message.
        assertTrue(blocker.isFile());
        assertEquals(a.getString(R.string.cy_save_fail), ShadowToast.getTextOfLatestToast());
    }
}
