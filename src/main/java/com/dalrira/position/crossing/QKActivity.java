/*
 * onCreate builds a vertical LinearLayout with the inflated top bar on top and a FrameLayout below
 * that takes the remaining height. It sets that layout as the window content through the
 * superclass and looks up the bar's views once. The overridden setContentView(int) then only swaps
 * what sits in the FrameLayout, so the bar stays. Subclasses must call it after super.onCreate,
 * because the container does not exist before then. The setters change the text, icon and
 * visibility of the stored bar views, and the back button finishes the activity.
 */
package com.dalrira.position.crossing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwipeBackBaseActivity;

/**
 * A swipe-back screen with the app's top bar (R.layout.qk_actionbar) above its content: back
 * button, title, a right button with an icon, and the abroad title and right button of the map
 * screen. The bar exists from onCreate on, so the title can be set before setContentView.
 */
public class QKActivity extends QkSwipeBackBaseActivity {

    /**
     * This field is protected, so subclasses reach the right button layout directly.
     */
    protected View mRightButtonlayout;
    private View mBackButton;
    private TextView mTitle;
    private ImageView mRightButtonIcon;
    private View mTopbarTitleAbroad;
    private View mTopbarRightbuttonlayoutAbroad;
    private FrameLayout mContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.qk_actionbar, root, true);
        mContentContainer = new FrameLayout(this);
        // A height of 0 with a weight of 1 makes the container fill whatever height the bar
        // leaves.
        root.addView(mContentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // This calls the View overload, which this class does not override. The int overload below
        // sends layouts into the container instead.
        super.setContentView(root);

        mBackButton = findViewById(R.id.topbar_back);
        mTitle = (TextView) findViewById(R.id.topbar_title);
        mRightButtonlayout = findViewById(R.id.topbar_rightbuttonlayout);
        mRightButtonIcon = (ImageView) findViewById(R.id.topbar_rightbuttonIcon);
        mTopbarTitleAbroad = findViewById(R.id.topbar_title_abroad);
        mTopbarRightbuttonlayoutAbroad = findViewById(R.id.topbar_rightbuttonlayout_abroad);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // The container is cleared first, so a second call replaces the layout rather than
        // stacking it under the first.
        mContentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer, true);
    }

    public void setActionBarTitle(String title) {
        mTitle.setText(title);
    }

    public void setActionBarBackButtonVisibility(boolean visible) {
        mBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionBarRightButtonIcon(int resId) {
        mRightButtonIcon.setImageResource(resId);
    }

    // Shows the right button with just its icon.
    public void setOnlyActionBarRightButtonIconVisible() {
        // Unlike setActionBarRightButtonVisibility(true), this also makes the icon itself visible.
        mRightButtonlayout.setVisibility(View.VISIBLE);
        mRightButtonIcon.setVisibility(View.VISIBLE);
    }

    public void setActionBarRightButtonVisibility(boolean visible) {
        mRightButtonlayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTopbarTitleAbroadVisibility(boolean visible) {
        mTopbarTitleAbroad.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setmTopbarRightbuttonlayoutAbroadVisibility(boolean visible) {
        mTopbarRightbuttonlayoutAbroad.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getmTopbarRightbuttonlayoutAbroad() {
        return mTopbarRightbuttonlayoutAbroad;
    }
}
