/*
 * Tests the keyword search screen. search builds the activity, types a keyword into the input
 * field and idles the main looper, so the suggestion lookup and list update finish before the list
 * is read. Picking a row ends the activity with RESULT_OK and returns a serialized LocationBean
 * under "AData" with the title and coordinates. A cleared keyword and an unmatched keyword both
 * empty the list.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputtipsTest {

    private InputtipsActivity search(String keyword) {
        InputtipsActivity activity = Robolectric.buildActivity(InputtipsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_edittext)).setText(keyword);
        // The text change is handled through work posted to the main looper, so the adapter is
        // only current after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void keywordSuggestsPlacesAndPickReturnsIt() {
        InputtipsActivity activity = search("塔");
        ListView list = (ListView) activity.findViewById(R.id.inputlist);
        // This one-character keyword matches two places; index 1 is the row whose name, click and
        // result are checked.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the rows, so getChildAt returns real row views rather than null.
        shadowOf(list).populateItems();
        TextView name = (TextView) list.getChildAt(1).findViewById(R.id.poi_field_id);
        assertEquals("东京塔", name.getText().toString());
        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LocationBean bean = (LocationBean) shadowOf(activity).getResultIntent().getSerializableExtra("AData");
        assertEquals("东京塔", bean.getTitle());
        // A 1e-9 tolerance means the coordinates must come back as the list entry gave them, not
        // rounded.
        assertEquals(35.658581, bean.getLat(), 1e-9);
        assertEquals(139.745433, bean.getLon(), 1e-9);
    }

    @Test
    public void clearedOrUnknownKeywordListsNothing() {
        InputtipsActivity activity = search("西湖");
        ListView list = (ListView) activity.findViewById(R.id.inputlist);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.input_edittext)).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.input_edittext)).setText("火星");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
