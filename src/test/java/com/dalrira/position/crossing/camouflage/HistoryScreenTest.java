/*
 * Checks the crossing history screen, which is built from the crossed-count table. The cross
 * helper writes a row through HasCrossedDBHelper and sleeps briefly after each write, so
 * successive crossings get distinct times to order by. The tests cover grouping by name with
 * newest-first order, a row button that returns the place to the caller with result code 123,
 * clearing the history after the confirm dialog, and the empty state where the clear button is
 * hidden.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void cross(String name, String gps) throws InterruptedException {
        PositionInformation p = new PositionInformation();
        p.name = name;
        p.GPS = gps;
        new HasCrossedDBHelper(app).InsertCrossedCount(p);
        // A 5 ms gap keeps the crossing times distinct, so the newest-first order does not depend
        // on writes landing in the same millisecond.
        Thread.sleep(5);
    }

    @Test
    public void listsCrossingsNewestFirstAndRowButtonReturnsThePlace() throws Exception {
        cross("West Lake", "[120.15,30.25]");
        cross("Eiffel Tower", "[2.29,48.86]");
        // The first name is crossed twice, so the list groups into 2 entries: that name is on top
        // because its last crossing is the newest, and its summary shows the count 2.
        cross("West Lake", "[120.15,30.25]");
        CrossingHistoryActivity a = Robolectric.buildActivity(CrossingHistoryActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.time_machine_record_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("West Lake", ((TextView) row.findViewById(R.id.history_item_layout_title)).getText().toString());
        assertEquals("穿越过2次", ((TextView) row.findViewById(R.id.history_item_layout_summary)).getText().toString());
        View second = adapter.getView(1, null, list);
        assertEquals("Eiffel Tower", ((TextView) second.findViewById(R.id.history_item_layout_title)).getText().toString());

        // The row button ends the screen with result code 123 and returns the stored GPS string
        // and name under HistoryGPS and HistoryNAME, unchanged.
        second.findViewById(R.id.history_item_btn).performClick();
        assertEquals(123, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("[2.29,48.86]", result.getStringExtra("HistoryGPS"));
        assertEquals("Eiffel Tower", result.getStringExtra("HistoryNAME"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void clearAfterConfirmShowsNoRecordAndTrimsHereIds() throws Exception {
        cross("West Lake", "[120.15,30.25]");
        Utils.putValue(app, "crossing_exit", "1");
        // The here-id string starts as "4,7"; after clearing, the test expects only "7" to remain.
        Utils.putValue(app, "crossing_here_id_str", "4,7");
        CrossingHistoryActivity a = Robolectric.buildActivity(CrossingHistoryActivity.class).setup().get();
        View clear = a.findViewById(R.id.topbar_rightbuttonlayout);
        // The clear button is visible only while records exist, as the empty-history test confirms
        // by expecting it to be GONE.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        // button1 is the dialog's confirm button; the history is cleared only after confirming,
        // and then the no-record layout replaces the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.time_machine_no_record_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.time_machine_record_layout).getVisibility());
        assertEquals(0, new HasCrossedDBHelper(app).selectAll().getCount());
        assertEquals("7", Utils.getStringValue(app, "crossing_here_id_str"));
    }

    @Test
    public void emptyHistoryShowsNoRecordAndHidesClear() {
        CrossingHistoryActivity a = Robolectric.buildActivity(CrossingHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.time_machine_no_record_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.time_machine_record_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.topbar_rightbuttonlayout).getVisibility());
    }
}
