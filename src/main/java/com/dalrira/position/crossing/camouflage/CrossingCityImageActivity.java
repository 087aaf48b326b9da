/*
 * Shows one city image full screen and lets the user save or share it. onCreate reads the image
 * URI from the launching intent, and initView decodes the bitmap from the file that ImageLoader's
 * disc cache holds for that URI. The back button and a tap on the image both close the screen.
 * Save writes a JPEG to a public folder and reports the result in a toast. Share writes a second
 * copy, wraps it in a FileProvider URI for a send chooser, and remembers it in mShareFile so
 * onDestroy can delete it. Both buttons do nothing while mBitmap is null.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrira.position.crossing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrossingCityImageActivity  extends Activity {
    private ZoomImageView mCrossImage;
    /**
     * Image URI from the launching intent; it is the disc cache lookup key and supplies the base
     * name of every file written here.
     */
    private String mCityImageUri = null;
    private DisplayImageOptions options;
    /**
     * Decoded image, or null if decoding failed; while it is null the save and share buttons do
     * nothing.
     */
    private Bitmap  mBitmap = null;
    private Window mWindow;
    /**
     * Copy most recently written for sharing, deleted in onDestroy; it stays null until a share
     * click finds its file on disk.
     */
    private File mShareFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window styling only takes effect on API 23 and above.
        setDarkStatusIcon(true);
        setContentView(R.layout.crossing_city_image);

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        Intent intent = getIntent();
        try{
            mCityImageUri = intent.getStringExtra("CityImageUri" );
            Log.e("", "uri = " + mCityImageUri);
        } catch(Exception e){
            // If reading the extra throws, the screen closes without building its views.
            finish();
            return;
        }
        initView();
    }


    private void initView() {

        final View backButton = findViewById(R.id.cross_cityimage_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCrossImage = (ZoomImageView)findViewById(R.id.cross_city_image);
        
        // The file is looked up in ImageLoader's disc cache under the same URI string, so the
        // image must already be cached there. BitmapFactory.decodeFile returns null when it can't
        // decode the file, which leaves mBitmap null.
        String filePath = ImageLoader.getInstance().getDiscCache().get(mCityImageUri).getPath();
        mBitmap = BitmapFactory.decodeFile(filePath);
        mCrossImage.setImageBitmap(mBitmap);        
        // A tap on the image closes the screen, the same as the back button.
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View saveButton = findViewById(R.id.image_save);
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // export city image to sdcard
                if (mBitmap != null) {
                    // The file name is the URI's last segment without its extension, e.g.
                    // ".../cities/paris.jpg" gives "paris" and ".../cities/paris" gives "paris".
                    String bitName =  mCityImageUri.substring(mCityImageUri.lastIndexOf( "/") + 1);
                    bitName = bitName.contains(".") ? bitName.substring(0, bitName.lastIndexOf(".")) : bitName;
                    try {
                        saveBitmap(mBitmap, bitName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        final View shareButton = findViewById(R.id.image_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap != null) {
                    // Same base-name rule as the save button, so saving and sharing one URI give
                    // the same file name in their two folders.
                    String bitName =  mCityImageUri.substring(mCityImageUri.lastIndexOf( "/") + 1);
                    bitName = bitName.contains(".") ? bitName.substring(0, bitName.lastIndexOf(".")) : bitName;
                    try {
                        saveBitmapForShare(mBitmap, bitName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                        
                    // This must be the same path saveBitmapForShare writes, "/Setting/" + bitName +
                    // ".jpg", or the share points at a different file.
                    File f = new File(Environment.getExternalStorageDirectory() + "/Setting/" + bitName +
                        ".jpg");
                    // Nothing is shared when the copy could not be written.
                    if (!f.exists()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.cy_save_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                    mShareFile = f;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The authority must match the FileProvider declared for the app, and the file
                    // must lie under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri imgUri = FileProvider.getUriForFile(
                                         CrossingCityImageActivity.this,
                                         "com.dalrira.position.crossing.fileProvider",
                                         f);
                    intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    intent.setType("image/*");
                    // Lets the app the user picks read the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
                }
            }
        });
    }

    /**
     * Writes a quality-100 JPEG into "/MockLocation/", overwriting any file of the same name, and
     * tells the user where it went. Returns null, after saying so, when the file can't be opened.
     */
    private String saveBitmap(Bitmap bm, String bitName) throws IOException {
        // Folder directly under the external storage root, built by appending to the root path
        // string.
        String path = Environment.getExternalStorageDirectory() + "/MockLocation/";
        File dirFile = new File(path);
        Log.e("", "aa000 = " + dirFile.toString());
        if (!dirFile.exists()) {
            // mkdir creates only this last level. If the folder still doesn't exist, opening the
            // stream throws FileNotFoundException and the failure branch below runs.
            dirFile.mkdir();
        } 
        String fileName = bitName + ".jpg";
        File myCaptureFile = new File(dirFile, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // compress returns false when the JPEG wasn't fully written, so the partial file is
            // removed and failure is reported.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                myCaptureFile.delete();
                Toast.makeText(getApplicationContext(), getString(R.string.cy_save_fail), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplicationContext(),
                                     getString(R.string.cy_save_success, myCaptureFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("", "e0 = " + e.toString());
            Toast.makeText(getApplicationContext(), getString(R.string.cy_save_fail), Toast.LENGTH_LONG).show();
            return null;
        } finally {
            // The stream is flushed and closed on every path, the early null return included. An
            // IOException here reaches the click handler, which prints it.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        // This asks the media scanner to index the file so galleries show it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                   Uri.parse("file://" + myCaptureFile.getAbsolutePath())));
        return myCaptureFile.toString();
    }

    /**
     * The same as saveBitmap but without toasts. It writes into "/Setting/", and onDestroy deletes
     * the copy that was shared.
     */
    private String saveBitmapForShare(Bitmap bm, String bitName) throws IOException {
        // A separate folder from saveBitmap, so a shared copy never overwrites a saved image of
        // the same name.
        String path = Environment.getExternalStorageDirectory() + "/Setting/";
        File dirFile = new File(path);
        Log.e("", "aa000 = " + dirFile.toString());
        if (!dirFile.exists()) {
            dirFile.mkdir();
        } 
        String fileName = bitName + ".jpg";
        File myCaptureFile = new File(dirFile, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                // The failed file is removed, so the share click's existence check finds nothing
                // and shows the failure toast.
                myCaptureFile.delete();
            }
        } catch (FileNotFoundException e) {
            // An unopened file is only logged here; the caller detects the failure because the
            // file is absent.
            e.printStackTrace();
            Log.e("", "e0 = " + e.toString());
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                   Uri.parse("file://" + myCaptureFile.getAbsolutePath())));
        return myCaptureFile.toString();
    }

    /**
     * Deletes a file, or deletes a directory and everything below it depth-first, since a
     * directory can be removed only once it is empty. A null listing is treated like an empty
     * directory. A path that is neither a file nor a directory, such as one that doesn't exist, is
     * left alone. The result of each delete is not checked.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            file.delete();
        }
    }

    /**
     * Returns true at the first network the ConnectivityManager lists in the CONNECTED state,
     * logging each network's state and type up to that point. It returns false when the manager or
     * its list is missing or empty, or when none is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    Log.e("", i + " = " + info[i].getState());
                    Log.e("", i + " = " + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.e("setting", "CrossingCityImageActivity-onDestroy");
        // This removes the share copy; other files under "/Setting/" are not this screen's.
        if (mShareFile != null) {
            delete(mShareFile);
        }
        super.onDestroy();
    }

    /**
     * On API 23 and above, makes the status bar transparent and lays content out behind it. A true
     * bDark turns on dark status bar icons, and false clears that flag. It then sets the
     * navigation bar colour and always asks for dark navigation icons, whatever bDark is. Below
     * API 23 nothing changes.
     */
    public void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWindow = getWindow();
            // Translucent status must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
            // setStatusBarColor to take effect.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = mWindow.getDecorView();
            if (decorView != null) {
                // The current flags are read and OR-ed or masked, so unrelated visibility flags
                // stay as they were.
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {	
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
            mWindow.setNavigationBarColor(0xfffafafa);
            setNavigationBarIconDark(true);
        }
    }

    /**
     * Sets the light-navigation-bar flag, which draws dark navigation icons, or clears it, keeping
     * every other visibility flag.
     */
    private void setNavigationBarIconDark(boolean isDark){
        View decor = getWindow().getDecorView();
        int flag = decor.getSystemUiVisibility();
        if(isDark){
            flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;// 如果为亮色的样式
        }else{
            flag &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flag);
     }
}
