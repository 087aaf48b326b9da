/*
 * Exercises the place content provider and its database helper through the platform
 * ContentResolver under Robolectric. The tests seed the default places and check that an upgrade
 * leaves both local tables present and empty. They run insert, query, update and delete against
 * both the collection URI and a single-row URI, and confirm that a path the provider does not
 * match, or an insert on a row URI, raises IllegalArgumentException. setUp gets the resolver
 * before each test, and the names helper always projects _id, name and state sorted by _id, so
 * column 1 is the name and the first row has the lowest id.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CommonCamouflageProviderTest {
    private static final Uri URI = CamouflageProvider.PositionInformationColumns.CONTENT_URI;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Cursor names(Uri uri) {
        // Sorting by _id makes the first row the one with the lowest id, and the fixed projection
        // makes index 1 the name column in every test.
        return resolver.query(uri, new String[]{"_id", "name", "state"}, null, null, "_id");
    }

    @Test
    public void defaultPlacesAreSeededThroughTheProvider() {
        DefaultInfoUtils.initDefaultInfo(RuntimeEnvironment.getApplication());
        Cursor c = names(URI);
        // Seeding through the provider gives exactly three rows, and the _id ordering decides
        // which name comes first.
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("大雁塔", c.getString(1));
        c.close();
        assertEquals("西湖", DefaultInfoUtils.queryPositionInformation(16, RuntimeEnvironment.getApplication()).name);
    }

    @Test
    public void upgradeRecreatesBothLocalTables() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called directly on an open database; queryNumEntries would throw on a
        // missing table, so the two zero counts show that both tables were recreated and left
        // empty.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "CrossedPositionCount"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "LocalPositionInformation"));
        helper.close();
    }

    @Test
    public void crudByCollectionAndById() {
        ContentValues v = new ContentValues();
        v.put("name", "外滩");
        v.put("state", "中国");
        Uri row = resolver.insert(URI, v);
        long id = ContentUris.parseId(row);
        // A second, empty row makes collection-level operations touch two rows while the row URI
        // still touches one.
        resolver.insert(URI, new ContentValues());
        // Querying the row URI restricts the result to that id, so the count is 1 even though two
        // rows exist.
        Cursor c = names(row);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("外滩", c.getString(1));
        c.close();

        ContentValues u = new ContentValues();
        u.put("area", "上海");
        // On a row URI the id is combined with the selection: a matching name updates 1 row and a
        // non-matching name updates 0.
        assertEquals(1, resolver.update(row, u, "name=?", new String[]{"外滩"}));
        assertEquals(0, resolver.update(row, u, "name=?", new String[]{"别处"}));
        // The collection URI with no selection updates both inserted rows, giving 2.
        assertEquals(2, resolver.update(URI, u, null, null));

        // Deleting by id removes the named row, which leaves only the empty row for the collection
        // delete to remove, hence 1.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(URI, id), null, null));
        assertEquals(1, resolver.delete(URI, null, null));
        c = names(URI);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void unknownUriThrows() {
        // The provider's authority with a path it does not match; the query must fail with an
        // "Unknown URI" message.
        Uri unknown = Uri.parse("content://" + CamouflageProvider.AUTHORITY + "/Other");
        try {
            names(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
        try {
            // Inserts are accepted only on the collection URI, so an insert on a row URI must also
            // throw.
            resolver.insert(ContentUris.withAppendedId(URI, 1), new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
