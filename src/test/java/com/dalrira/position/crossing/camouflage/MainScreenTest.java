/*
 * Tests the main place-selection screen. start builds it through setup. Its fragment manager holds
 * the domestic tab first and the abroad tab second, each with a cross_list ListView whose adapter
 * is a HeaderViewListAdapter: the header at position 0 holds the image banner ViewPager, and the
 * place rows come from the wrapped adapter as Maps with a "title" entry. The tests cover the tab
 * contents from seeded provider rows, a banner that advances only while resumed, the abroad banner
 * after its view is rebuilt, the first-run notice and its stored flag, opening a place's detail,
 * and the crossing button reading the crossing state from system settings.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.position.crossing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private SelectCrossingPositionActivity start() {
        return Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup().get();
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.cross_list);
    }

    private static List<Object> titles(Fragment fragment) {
        // Unwrapping skips the header rows, so the count and the titles cover only place rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list(fragment).getAdapter()).getWrappedAdapter();
        List<Object> titles = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Map<?, ?>) adapter.getItem(i)).get("title"));
        }
        return titles;
    }

    @Test
    public void tabsListTheDefaultPlaces() {
        List<Fragment> fragments = start().getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof ChinaFragment);
        // The domestic tab lists two of the three seeded places, and the remaining one appears in
        // the abroad tab.
        assertEquals(2, titles(fragments.get(0)).size());
        assertTrue(titles(fragments.get(0)).contains("大雁塔"));
        assertTrue(titles(fragments.get(0)).contains("西湖"));
        assertTrue(titles(fragments.get(1)).contains("布拉格老城广场"));
    }

    private static ViewPager banner(Fragment fragment) {
        ListView list = list(fragment);
        // Position 0 of the outer adapter is the header, and its view contains the banner pager.
        return (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.cross_image_viewpager);
    }

    @Test
    public void bannerAdvancesOnlyWhileTheScreenIsResumed() {
        ActivityController<SelectCrossingPositionActivity> c =
                Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup();
        ViewPager pager = banner(c.get().getSupportFragmentManager().getFragments().get(0));
        // While paused, 4 s of looper time leave the pager on page 0; after resuming, the same 4 s
        // move it to page 1, so the timed advance runs only while the screen is resumed.
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());
        c.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void abroadBannerKeepsFourPagesWhenItsViewIsCreatedAgain() {
        FragmentManager fm = start().getSupportFragmentManager();
        Fragment abroad = fm.getFragments().get(1);
        // Detaching and reattaching the fragment destroys and recreates its view, which rebuilds
        // the banner.
        fm.beginTransaction().detach(abroad).commitNow();
        fm.beginTransaction().attach(abroad).commitNow();
        ViewPager pager = banner(abroad);
        // Page 5 is expected to select dot2, which holds only if the rebuilt banner still cycles
        // its indicator over four pages.
        pager.setCurrentItem(5);
        assertTrue(((View) pager.getParent()).findViewById(R.id.dot2).isSelected());
    }

    @Test
    public void agreeingToTheNoticeStoresTheFlag() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CharSequence text = ((TextView) dialog.findViewById(R.id.security_hint_dailog_title)).getText();
        // The notice text carries exactly two clickable spans.
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length);
        // Agreeing closes the dialog and stores preferences_hint_flag as true in the app's named
        // preferences file.
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.dalrira.position.crossing_preferences", Context.MODE_PRIVATE)
                .getBoolean("preferences_hint_flag", false));

        // The dialog record is cleared so the second start shows either no dialog or one without
        // the notice title, proving the stored flag suppresses the notice.
        ShadowDialog.reset();
        start();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next == null || next.findViewById(R.id.security_hint_dailog_title) == null);
    }

    @Test
    public void tappingAPlaceStartsItsDetail() {
        SelectCrossingPositionActivity activity = start();
        ListView list = list(activity.getSupportFragmentManager().getFragments().get(0));
        // The first place row sits right after the header views, so its adapter position equals
        // the header count.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        String title = ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString();
        list.performItemClick(row, first, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.camouflage.QK_RANDOM_CROSSING_POSITION_ACTIVITY", started.getAction());
        android.database.Cursor c = activity.getContentResolver().query(
                CamouflageProvider.PositionInformationColumns.CONTENT_URI, new String[]{"_id"}, "name=?",
                new String[]{title}, null);
        c.moveToFirst();
        // The started detail intent's id extra must equal the provider _id looked up by the
        // clicked row's title.
        assertEquals(c.getInt(0), started.getIntExtra("id", 0));
        c.close();
    }

    @Test
    public void crossingButtonShowsTheStateAndOpensTheMap() {
        Context context = RuntimeEnvironment.getApplication();
        SelectCrossingPositionActivity activity = start();
        activity.findViewById(R.id.any_position_crossing).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.camouflage.QK_SELECT_MAP_POSITION_ACTIVITY", map.getAction());
        // With no crossing stored, the map is opened without a CrossedLat extra.
        assertNull(map.getStringExtra("CrossedLat"));

        // The screen reads the crossing state from Settings.System: crossing_exit "1" with
        // crossed_lat "lat,lng,name" makes the label show the part after the last comma and shows
        // the location indicator.
        Settings.System.putString(context.getContentResolver(), "crossing_exit", "1");
        Settings.System.putString(context.getContentResolver(), "crossed_lat", "30.25,120.15,西湖");
        activity = Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup().get();
        assertEquals("西湖", ((TextView) activity.findViewById(R.id.any_position_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cross_index_location).getVisibility());
        // Drains the activities started during setup, so the next started activity is the one from
        // the click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.any_position_crossing).performClick();
        assertEquals("30.25,120.15,西湖", shadowOf(activity).getNextStartedActivity().getStringExtra("CrossedLat"));

        activity.findViewById(R.id.position_setting).performClick();
        // The settings button opens CrossingSettingActivity by explicit component.
        assertEquals(CrossingSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
