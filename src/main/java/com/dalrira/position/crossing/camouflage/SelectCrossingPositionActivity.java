/*
 * Shows a screen for picking a crossing position: a tab strip over two fragment pages, a button
 * that opens a map picker, and a settings button. Before building the layout, onCreate reads a
 * hint flag from preferences and the result of Utils.isAbroad(). When abroad with the flag set, it
 * forwards to the abroad map picker. onResume reads the stored crossing_exit and crossed_lat
 * values and uses them to restyle the picker button, so the label, background and icon reflect the
 * current position each time the screen returns. The views it touches are bound at the end of
 * onCreate, which always runs before onResume.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SelectCrossingPositionActivity extends FragmentActivity {
	
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	/**
	 * Both fragments are created lazily by MyPagerAdapter.getItem and reused on every later call
	 * for the same position.
	 */
	private ChinaFragment chinaFragment;
	private AbroadFragment abroadFragment;
    private Context mContext;
	private Window mWindow;
	/**
	 * These three views are bound at the end of onCreate and rewritten in onResume to show the
	 * stored crossing state.
	 */
	private TextView mLocationName;	
	private LinearLayout mLinearLayout;
	private ImageView mCrossIndexLocation;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String SHARED_PREFS_NAME = "com.dalrira.position.crossing_preferences";
		String KEY_HINT_FLAG = "preferences_hint_flag";
		SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
		// The flag defaults to false when it has never been written, so a fresh install takes the
		// not-checked branch.
		final boolean isChecked = sharedPreferences.getBoolean(KEY_HINT_FLAG, false);
		mContext = this;
		Log.i("PositionDebug", "isChecked : " + isChecked);
		Log.i("PositionDebug", "Utils.isAbroad() = " + Utils.isAbroad());		
		// Abroad with the flag set forwards to the abroad picker action. The stored position is
		// attached as CrossedLat only when crossing_exit is 1 and a value exists.
		if (Utils.isAbroad() == 1 && isChecked) {
            int exitCrossing = Utils.getIntValue(this,
                    "crossing_exit");
            Intent intent = new Intent(
                    "android.settings.camouflage.QK_SELECT_MAP_POSITION_ABROAD_ACTIVITY");
            if (1 == exitCrossing) {
                String strLat = Utils.getStringValue(mContext,
                        "crossed_lat");
                if (strLat != null) {
                    Log.i("cross", strLat);
                    intent.putExtra("CrossedLat", strLat);
                }
            }
            startActivity(intent);
            finish();
		}
		// Abroad with the flag unset finishes the activity without forwarding anywhere.
		if (Utils.isAbroad() == 1 && isChecked == false) {
			finish();
		}
		super.onCreate(savedInstanceState);
		setDarkStatusIcon(true);
		setContentView(R.layout.activity_main);
		setOverflowShowingAlways();
		// dm must be assigned before setTabsValue, which converts its dp and sp sizes to pixels
		// with it.
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The adapter is set before tabs.setViewPager so the strip can read the page count and
		// titles from it.
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
        mContext = this;
        // Default info is written only when both the Utils and DefaultInfoUtils database checks
        // return false.
        if(!Utils.checkDataBase() && !DefaultInfoUtils.checkDataBase()) {
                DefaultInfoUtils.initDefaultInfo(this);
        }        
		LinearLayout button = (LinearLayout)findViewById(R.id.any_position_crossing);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the click as an analytics event before opening the picker.
				QHStatAgent.onEvent(mContext,"any_position_crossing");
                int exitCrossing = Utils.getIntValue(mContext,
                        "crossing_exit");
                Intent intent = new Intent(
                        "android.settings.camouflage.QK_SELECT_MAP_POSITION_ACTIVITY");
                // When crossing_exit is 1, the picker opens only if a stored position exists,
                // carrying it as CrossedLat; with no stored value the click starts nothing. Any
                // other crossing_exit value opens the picker with no extra.
                if (1 == exitCrossing) {
                    String strLat = Utils.getStringValue(mContext,
                            "crossed_lat");
                    if (strLat != null) {
                        Log.i("cross", strLat);
                        intent.putExtra("CrossedLat", strLat);
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
		});
		
        Button crossSetting = (Button)findViewById(R.id.position_setting);
        crossSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                                                           
                        Intent intent = new Intent();
                        intent.setClass(SelectCrossingPositionActivity.this, CrossingSettingActivity.class);
                        startActivity(intent);
                }
        });       
		mLocationName = (TextView)findViewById(R.id.any_position_text);
		// This is the same view as the click target above, kept so onResume can change its
		// background.
		mLinearLayout = (LinearLayout)findViewById(R.id.any_position_crossing);
		mCrossIndexLocation = (ImageView)findViewById(R.id.cross_index_location);
	}

	@Override
	protected void onResume() {
   		// Runs after onCreate and again on returning from the picker or settings, so the button is
   		// refreshed every time.
   		int exitCrossing = Utils.getIntValue(mContext, "crossing_exit");
		if (1 == exitCrossing) {
			String strCrossed = Utils.getStringValue(mContext, "crossed_lat");
			if (strCrossed != null) {
				Log.i("cross", strCrossed);
				// The stored value is split on commas and its third field, index 2, is shown. If
				// the value contains ":(" anywhere, the fourth field is appended after a comma.
				// For example "a,b,Place" shows "Place", and "a,b,P,Q:(r" shows "P,Q:(r". The
				// value needs at least three fields, or four in the ":(" case, or the index lookup
				// throws.
				String[] strLat = strCrossed.split(",");
				if (strCrossed.contains(":(")) {
					mLocationName.setText(strLat[2] + "," + strLat[3]);
				} else {
					mLocationName.setText(strLat[2]);
				}
				// A green background and a visible icon mark an active crossing; both other
				// branches restore the default background, label and hidden icon.
				mLinearLayout.setBackgroundResource(R.drawable.shape_corner_green);
				mCrossIndexLocation.setVisibility(View.VISIBLE);
			} else {
				mLinearLayout.setBackgroundResource(R.drawable.shape_corner);
				mLocationName.setText(getString(R.string.any_position_crossing));
				mCrossIndexLocation.setVisibility(View.GONE);
			}
		} else {
			mLinearLayout.setBackgroundResource(R.drawable.shape_corner);
			mLocationName.setText(getString(R.string.any_position_crossing));
			mCrossIndexLocation.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
			super.onPause();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The titles come from the activity's resources when the adapter is built, and their
		 * length of two drives getCount.
		 */
		private final String[] titles = { getString(R.string.china), getString(R.string.other) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions 0 and 1 return the cached fragments; any other position returns null,
			// which a count of two keeps from being requested.
			switch (position) {
			case 0:
				if (chinaFragment == null) {
					chinaFragment = new ChinaFragment();
				}
				fragment = chinaFragment;
				break;
			case 1:
				if (abroadFragment == null) {
					abroadFragment = new AbroadFragment();
				}
				fragment = abroadFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}

	/**
	 * Sizes are converted to pixels with dm. At a density of 3.0 the 2dp underline becomes 6px and
	 * the 3dp indicator 9px; at a scaled density of 3.0 the 16sp text becomes 48px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// The indicator colour and the selected-text colour set below are two slightly different
		// blues.
		tabs.setIndicatorColor(Color.parseColor("#4599F7"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#4A9BF4"));
		tabs.setTabBackground(0);
	}
	
    @Override  
    public boolean onMenuOpened(int featureId, Menu menu) {  
        // Applies only to an action-bar menu whose runtime class is named MenuBuilder. Its hidden
        // setOptionalIconsVisible(true) is called by reflection so overflow items show their
        // icons. Any failure is swallowed, and the menu still opens normally.
        if(featureId == Window.FEATURE_ACTION_BAR && menu!=null){  
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){  
                try{  
                    Method m = menu.getClass().getDeclaredMethod(  
                            "setOptionalIconsVisible", Boolean.TYPE);  
                    m.setAccessible(true);  
                    m.invoke(menu, true);  
                }catch(Exception e){}  
            }  
        }  
        return super.onMenuOpened(featureId, menu);  
    }  
    
	/**
	 * Clears sHasPermanentMenuKey on the ViewConfiguration instance by reflection, so the action
	 * bar shows an overflow button even on devices with a hardware menu key. If this fails, only
	 * the stack trace is printed.
	 */
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}     
	
	  public void setDarkStatusIcon(boolean bDark) {
	        // Runs only on API 23 (M) and above, where the light status bar flag exists; older
	        // versions keep the default bars.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            mWindow = this.getWindow();
	            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            View decorView = mWindow.getDecorView();
	            if (decorView != null) {
	                int vis = decorView.getSystemUiVisibility();
	                // True adds fullscreen layout, stable layout and light status bar (dark
	                // icons). False clears only the light status bar flag and leaves the others as
	                // they were.
	                if (bDark) {
	                    vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	                } else {

	                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	                }
	                decorView.setSystemUiVisibility(vis);
	            }
	            // The window must draw the system bar backgrounds for the transparent status
	            // colour and the 0xfffafafa navigation colour to take effect.
	            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            mWindow.setStatusBarColor(Color.TRANSPARENT);
	            mWindow.setNavigationBarColor(0xfffafafa);
	            // This is called after setSystemUiVisibility so it reads, and keeps, the flags
	            // just set.
	            setNavigationBarIconDark(true);
	        }
	    }
	  /**
	   * Reads the current flags and toggles only LIGHT_NAVIGATION_BAR, so every other visibility
	   * flag is preserved.
	   */
	  private void setNavigationBarIconDark(boolean isDark) {
	        final View decor = getWindow().getDecorView();
	        final int flag = decor.getSystemUiVisibility();
	        if (isDark) {
	            decor.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
	        } else {
	            decor.setSystemUiVisibility(flag & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
	        }
	    }

}
