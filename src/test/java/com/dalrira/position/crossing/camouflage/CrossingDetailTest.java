/*
 * Drives the place detail activity under Robolectric against the provider rows seeded before each
 * test. open builds the activity with optional extras and runs setup, so views are filled before
 * any assertion. cross opens id 2 and presses the select button. The tests check that this writes
 * the crossing state read through Utils, starts the map action, posts a notification that cannot
 * be cleared and has a stop action, and increments the crossed-count row. Other tests cover an
 * unknown id, the random button, the here extra, and the stop receiver ignoring a broadcast
 * without its extra.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrossingDetailTest {
    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        DefaultInfoUtils.initDefaultInfo(app); // _id 1..3; _id 2 is Prague's Old Town Square
    }

    private RandomCrossingPositionActivity open(Intent extras) {
        Intent i = new Intent(app, RandomCrossingPositionActivity.class);
        // With null extras no id is passed, which is how the random test gets a randomly drawn
        // place instead of a fixed one.
        if (extras != null) i.putExtras(extras);
        ActivityController<RandomCrossingPositionActivity> c =
                Robolectric.buildActivity(RandomCrossingPositionActivity.class, i);
        // setup runs create, start and resume, so the detail views are filled when the activity is
        // returned.
        return c.setup().get();
    }

    private static String text(RandomCrossingPositionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private RandomCrossingPositionActivity cross() {
        RandomCrossingPositionActivity a = open(new Intent().putExtra("id", 2));
        a.findViewById(R.id.crossing_bottom_select).performClick();
        return a;
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void detailById() {
        RandomCrossingPositionActivity a = open(new Intent().putExtra("id", 2));
        assertEquals("布拉格老城广场", text(a, R.id.txt_city_display));
        assertEquals("捷克·布拉格老城广场", text(a, R.id.title_description));
        assertTrue(text(a, R.id.position_description).startsWith("Old Town Square"));
        assertTrue(text(a, R.id.crossing_detail).startsWith("布拉格老城广场是"));
    }

    @Test
    public void unknownIdClosesTheDetail() {
        // Id 99 is outside the three seeded rows, so the activity finishes instead of showing an
        // empty detail.
        assertTrue(open(new Intent().putExtra("id", 99)).isFinishing());
    }

    @Test
    public void randomDrawsAnotherPlace() {
        RandomCrossingPositionActivity a = open(null);
        String first = text(a, R.id.txt_city_display);
        assertNotEquals("", first);
        a.findViewById(R.id.crossing_bottom_radom).performClick();
        // With three seeded places, the random button must show a different place than the one
        // first drawn.
        assertNotEquals(first, text(a, R.id.txt_city_display));
    }

    @Test
    public void randomAfterOpeningByIdShowsAnotherPlace() {
        // The draw is random, so the check repeats 20 times to show the place opened by id is
        // never drawn again.
        for (int i = 0; i < 20; i++) {
            RandomCrossingPositionActivity a = open(new Intent().putExtra("id", 2));
            a.findViewById(R.id.crossing_bottom_radom).performClick();
            assertNotEquals("布拉格老城广场", text(a, R.id.txt_city_display));
        }
    }

    @Test
    public void selectCrossesAndOpensMap() {
        RandomCrossingPositionActivity a = cross();
        // The stored value is latitude, longitude and name joined by commas; the same string is
        // written to settings and passed to the map as the CrossedLat extra.
        String lat = "50.085170,14.414647,布拉格老城广场";
        assertEquals(lat, Utils.getStringValue(app, "crossed_lat"));
        // crossing_exit holds "1" while a crossing is active; the stop tests expect "0" after
        // stopping.
        assertEquals("1", Utils.getStringValue(app, "crossing_exit"));
        assertTrue(a.isFinishing());
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.camouflage.QK_SELECT_MAP_POSITION_ACTIVITY", map.getAction());
        assertEquals(lat, map.getStringExtra("CrossedLat"));

        // The crossing notification is posted under id 4660. Its first action is the stop label,
        // it carries FLAG_NO_CLEAR so it cannot be swiped away, and tapping it opens
        // SelectPositionForMapAbroadActivity.
        Notification n = shadowOf(nm()).getNotification(4660);
        assertEquals(app.getString(R.string.cy_stopcross), n.actions[0].title);
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SelectPositionForMapAbroadActivity.class.getName(), tap.getComponent().getClassName());

        assertEquals(1, crossedCount());
        // Crossing the same place again increments the existing row; crossedCount asserts that
        // there is still exactly one row for the name.
        cross();
        assertEquals(2, crossedCount());
    }

    private int crossedCount() {
        // NameQuery takes the name as a selection argument; the helper asserts there is exactly
        // one row before it reads crossedCount.
        Cursor c = new HasCrossedDBHelper(app).NameQuery(new String[] {"布拉格老城广场"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int n = c.getInt(c.getColumnIndexOrThrow("crossedCount"));
        c.close();
        return n;
    }

    @Test
    public void stopActionEndsCrossing() throws Exception {
        cross();
        // Sends the stop action's PendingIntent, then idles the main looper so the broadcast is
        // delivered before the state is read.
        shadowOf(nm()).getNotification(4660).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", Utils.getStringValue(app, "crossing_exit"));
        // Stopping deletes notification channel "1", so looking it up returns null.
        assertNull(nm().getNotificationChannel("1"));
    }

    @Test
    public void stopReceiverIgnoresBroadcastWithoutStopExtra() {
        cross();
        // Only the action is set, with no stop extra, so the receiver must leave crossing_exit at
        // "1" and keep the channel.
        new StopCrossReceiver().onReceive(app, new Intent("android.intent.action.STOP_CROSS"));
        assertEquals("1", Utils.getStringValue(app, "crossing_exit"));
        assertNotNull(nm().getNotificationChannel("1"));
    }

    @Test
    public void hereExtraHidesBottomBar() {
        // The here extra hides the whole bottom bar, so neither the random button nor the select
        // button is reachable.
        RandomCrossingPositionActivity a = open(new Intent().putExtra("id", 1).putExtra("here", true));
        assertEquals(View.GONE, a.findViewById(R.id.crossing_bottom_layout).getVisibility());
    }
}
