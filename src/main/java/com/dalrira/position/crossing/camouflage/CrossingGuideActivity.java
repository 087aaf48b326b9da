/*
 * Shows a crossing guide whose start button, when Utils.isAbroad() returns 1, launches the map
 * position picker through an intent action and then always closes the guide. In that same abroad
 * case, onCreate hides the first guide panel and runs a security hint check. The check reads
 * system properties and a boolean hint flag in a private preferences file. Once
 * confirmSecurityDailog stores the flag, the hint dialog is not shown again. In the dialog, agree
 * stores the flag, cancel kills the app process, and Back closes the screen.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.ResUtil;
import com.dalrira.position.crossing.camouflage.util.Utils;

public class CrossingGuideActivity extends Activity{
    /**
     * Preferences file and key for the one-time hint flag; showSecurityDialog reads this pair and
     * confirmSecurityDailog writes it.
     */
    private static final String SHARED_PREFS_NAME = "com.dalrira.position.crossing_preferences";
    private static final String KEY_HINT_FLAG = "preferences_hint_flag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is added, so it comes before super.onCreate
        // and setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crossing_guide);
        setDarkStatusIcon(true);
        
        Button btnStart = (Button) findViewById(R.id.start_crossing);
        btnStart.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
                // Only an abroad value of exactly 1 starts the picker; any other value just closes
                // this screen.
                if (Utils.isAbroad()==1) {
                    int exitCrossing = Utils.getIntValue(CrossingGuideActivity.this, "crossing_exit");
                    Intent intent = new Intent("android.settings.camouflage.QK_SELECT_MAP_POSITION_ABROAD_ACTIVITY");
                    // When the stored crossing_exit value is 1, the stored latitude string is
                    // passed on as CrossedLat, but only if one is stored.
                    if (1 == exitCrossing) {
                        String strLat = Utils.getStringValue(CrossingGuideActivity.this, "crossed_lat");
                        if (null != strLat) {
                            Log.i("cross", strLat);
                            intent.putExtra("CrossedLat", strLat);
                        }
                    }
                    CrossingGuideActivity.this.startActivity(intent); 
                }
                CrossingGuideActivity.this.finish();
            }
        });		

        RelativeLayout guide1 = (RelativeLayout)findViewById(R.id.guide1);	
        // Abroad, the first guide panel is hidden and the security hint check runs over this
        // screen.
        if (Utils.isAbroad() == 1) {
            guide1.setVisibility(View.GONE);
            showSecurityDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
    /**
     * If the default mode is "0" and the express dialog property is not 1, the hint flag is stored
     * (abroad only). Otherwise, on a non-secure system where the flag is still unset, the dialog
     * is shown, its agree button stores the flag, and true is returned. Every other path returns
     * false.
     */
    private boolean showSecurityDialog(Context context)
    {
        final String SECURITY = "0";
        String strCurMode = SystemProperties.get("persist.qiku.defaultmode", "-1");
		
        boolean result = false;
        Log.d("gaochao", "strCurMode : " + strCurMode); 
        // Example: defaultmode "0", express property 0 and abroad 1 store the flag with no dialog.
        // An unset defaultmode reads as "-1", so on a system whose ro.secure.system isn't "true"
        // the check falls through to the dialog branch.
        if (SECURITY.equals(SystemProperties.get("persist.qiku.defaultmode", "-1")) && !showExpressDialog()){	
            if((Utils.isAbroad()) == 1){	
                confirmSecurityDailog();  
				}	
            } else if (!isSecSys()) {
                final int exitCrossing = Utils.getIntValue(CrossingGuideActivity.this, "crossing_exit");	
	
                final boolean isChecked = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                    .getBoolean(KEY_HINT_FLAG, false);
                Log.d("gaochao", "isChecked : " + isChecked);
                // A stored true flag means the user has already agreed, so nothing is shown and
                // false is returned.
                if(!isChecked){			
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The layout and the strings are resolved by name through ResUtil, not through
                    // R constants.
                    int layoutid = ResUtil.getResIdByFullName("R.layout.security_hint_dialog");
                    View securityView = inflater.inflate(layoutid, null);
                    QKAlertDialog hintDialog = new QKAlertDialog.Builder(context)
                        .setTitle(ResUtil.getStringByName("R.string.cross_security_hint_title"))
                        .setIcon(0)
                        .setView(securityView)
                        .setOnKeyListener(new DialogInterface.OnKeyListener(){

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                // Back closes the guide. Every key is reported as handled, Back
                                // included, so no key press cancels the dialog itself.
                                if(KeyEvent.KEYCODE_BACK == keyCode){
                                    finish();
                                }
                                return true;
                            }
                                
                        })
                        .setNegativeButton(ResUtil.getStringByName("R.string.cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Declining ends the whole app process, not just this screen.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                        .setPositiveButton(ResUtil.getStringByName("R.string.cy_tongyi"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Agreeing stores the flag, so later checks skip the dialog.
                                    confirmSecurityDailog();

                                }

                            })
                        .create();
                    // Touches outside can't dismiss the dialog, so the user must pick a button or
                    // press Back.
                    hintDialog.setCanceledOnTouchOutside(false);
                    if(!hintDialog.isShowing()){
                        Log.d("cross", "before bulider.show");
                        hintDialog.show();
                    }
                    result = true;
                    return result;
                }	
            }
            return result;
    	}
    static private final String EXPRESS_DIALOG_PROPERTY = "persist.qiku.express.dialog";
    /**
     * Stores the hint flag as true with commit, which writes to disk before returning.
     */
    private void confirmSecurityDailog(){
        SharedPreferences setting = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(KEY_HINT_FLAG, true);
        editor.commit();
    }

    /**
     * True only when ro.secure.system is exactly "true"; an unset property defaults to "false".
     */
    public boolean isSecSys(){
        return "true".equals(SystemProperties.get("ro.secure.system", "false"));
    }

    /**
     * True only when the express dialog property is 1; an unset property reads as 0.
     */
    public boolean showExpressDialog()
    {
        int expressDialog = SystemProperties.getInt(EXPRESS_DIALOG_PROPERTY, 0);
        return expressDialog == 1;
    }


    /**
     * Same styling as CrossingCityImageActivity.setDarkStatusIcon, except the window is held in a
     * local variable instead of a field. Navigation icons are always made dark, and below API 23
     * nothing changes.
     */
    public void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            if (decorView != null) {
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
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0xfffafafa);
            setNavigationBarIconDark(true);
        }
    }

    /**
     * Sets or clears the light-navigation-bar flag, keeping every other visibility flag.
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
