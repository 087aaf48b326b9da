/*
 * Runs MaskLocation's sync against sync_server.py, started as a separate process that serves a
 * temporary copy of places.json signed with a given key. Each test then edits that copy or
 * restarts the server to set up the next reply. sync() runs one sync, waits for MaskLocation's
 * threads, drains the main looper and returns the listener calls as strings; col and versions read
 * the resulting tables back. The tests cover a full first sync, an incremental sync driven by the
 * rows' "_version" values, a forced full sync, and a parser failure partway through a transaction.
 * They also cover a server with the wrong key and one that is not running.
 */
package com.example.providerdatas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.dalrira.position.crossing.camouflage.NetworkDatabaseHelper;
import com.dalrira.serversdk.custom.AppConf;
import com.example.providerdatas.parser.InfomationParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * MaskLocation against the stub server (stubs/server/sync_server.py) serving a copy of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceSyncTest {
    /**
     * Row versions used in the data file; V1 is later than V0, so rows edited with V1 count as
     * changed since a sync that recorded V0.
     */
    private static final long V0 = 1704067200000L, V1 = V0 + 1000;
    private Process server;
    private String url;
    private File data;

    @Before
    public void setUp() throws Exception {
        // Each test edits its own copy, so the shared file stays unchanged between tests.
        data = File.createTempFile("places", ".json");
        Files.copy(new File("stubs/server/places.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        startServer("HMAC_KEY_PLACEHOLDER");
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        data.delete();
    }

    private void startServer(String key) throws Exception {
        // Port 0 lets the server pick a free port. Standard error is discarded, and the first line
        // of standard output names the URL.
        server = new ProcessBuilder("python3", "stubs/server/sync_server.py", "0", "--data", data.getPath(), "--key", key)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // "sync server on http://127.0.0.1:PORT/ data FILE"
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[3];
        // MaskLocation reads its server URL from this property, so restarting the server also
        // redirects the next sync.
        ShadowSystemProperties.override("persist.crossing.server_url", url);
    }

    private List<String> sync() throws Exception {
        return sync(false);
    }

    /** Runs one sync to its end and returns what reached the listener. */
    private List<String> sync(boolean all) throws Exception {
        final List<String> events = new ArrayList<String>();
        // The Handler on the main looper is where MaskLocation posts its listener calls, so they
        // run only when the main looper is idled below.
        MaskLocation mask = new MaskLocation(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        mask.setSynchroAll(all);
        mask.setOnSynchroListener(new OnSynchroListener() {
            public void onInvalidRequest(String type) { events.add("invalid " + type); }
            public void onNoDatas(String type) { events.add("none " + type); }
            public void onLocationSynchroComplete() { events.add("complete"); }
        });
        mask.getLocationInfos();
        // Joins every live thread whose class is nested in MaskLocation, waiting up to 20 s each,
        // so the network work is done before the looper is drained.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == MaskLocation.class) {
                t.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /**
     * Reads one column from every row and closes the cursor, so the helpers' cursors never stay
     * open.
     */
    private static List<String> col(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return values;
    }

    private List<String> versions() {
        // One row per synced table, ordered by table name, so two tables give a two-item list.
        return col(new DataBaseHelper(RuntimeEnvironment.getApplication(), Config.DB_NAME, null).getReadableDatabase()
                .rawQuery("SELECT * FROM SyncRecord ORDER BY sync_table", null), "last_version");
    }

    @Test
    public void fullSyncFillsTheTablesTheScreensRead() throws Exception {
        // a screen may open the file first: its tables must be the ones the sync fills
        NetworkDatabaseHelper db = new NetworkDatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper opens the same file the sync writes, so the screens see the synced rows
        // without reopening.
        assertEquals(0, db.CountQuery());
        assertEquals(Arrays.asList("complete"), sync());
        assertEquals(7, db.CountQuery());
        String[] china = {"中国"};
        // Of the 7 places, 4 are in the given state and 3 are outside it, each in table order.
        assertEquals(Arrays.asList("大雁塔", "西湖", "故宫", "外滩"), col(db.InternalStateQuery(china), "name"));
        assertEquals(Arrays.asList("布拉格老城广场", "埃菲尔铁塔", "自由女神像"), col(db.ExternalStateQuery(china), "name"));
        // imageUrls is stored with the server's base URL put in front of the relative path.
        assertEquals(Arrays.asList(url + "images/xihu.png"), col(db.NameQuery(new String[]{"西湖"}), "imageUrls"));
        assertEquals(Arrays.asList("true"), col(db.NetIdQuery(new String[]{"11"}), "toUser"));
        assertEquals(Arrays.asList("com.android.settings", "com.android.systemui"),
                col(db.appConfigTypeQuery(new String[]{"0"}), "pkg_name"));
        // Both tables record the highest row version served, which is V0 for every row in the file
        // at first.
        assertEquals(Arrays.asList("" + V0, "" + V0), versions());
    }

    @Test
    public void incrementalSyncAppliesOnlyTheChangedRows() throws Exception {
        sync();
        JSONObject d = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        JSONArray places = d.getJSONObject("getLocationInfos").getJSONArray("rows");
        // Renames place 1, deletes place 6 and adds a copy of place 0 with a new id, all at V1;
        // the table goes from 7 to 7 − 1 + 1 = 7 rows.
        places.getJSONObject(1).put("name", "西湖景区").put("_version", V1);
        places.getJSONObject(6).put("_deleted", true).put("_version", V1);
        places.put(new JSONObject(places.getJSONObject(0).toString()).put("_id", 40).put("name", "泰山").put("_created", V1).put("_version", V1));
        JSONArray apps = d.getJSONObject("getAppConfigs").getJSONArray("rows");
        apps.getJSONObject(2).put("_deleted", true).put("_version", V1);
        // Deletes app config 2 and moves config 3 from type 1 to type 0, so no type-1 package is
        // left afterwards.
        apps.getJSONObject(3).put("config_type", "0").put("_version", V1);
        Files.write(data.toPath(), d.toString().getBytes(StandardCharsets.UTF_8));

        assertEquals(Arrays.asList("complete"), sync());
        NetworkDatabaseHelper db = new NetworkDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("大雁塔", "西湖景区", "故宫", "外滩", "布拉格老城广场", "埃菲尔铁塔", "泰山"),
                col(db.selectAll(), "name"));
        assertEquals(Arrays.asList("com.android.settings", "com.android.systemui", "com.autonavi.minimap"),
                col(db.selectAppConfig(), "pkg_name"));
        assertEquals(0, col(db.appConfigTypeQuery(new String[]{"1"}), "pkg_name").size());
        assertEquals(Arrays.asList("" + V1, "" + V1), versions());
    }

    @Test
    public void fullSyncOnRequestTakesRowsThatKeptTheirVersion() throws Exception {
        sync();
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Renames a place without raising its version, so an incremental sync has nothing to take.
        Files.write(data.toPath(), text.replace("\"西湖\"", "\"西湖景区\"").getBytes(StandardCharsets.UTF_8));
        // Each table with no newer rows reports "none", yet the sync still completes.
        assertEquals(Arrays.asList("none getLocationInfos", "none getAppConfigs", "complete"), sync());
        assertEquals(Arrays.asList("complete"), sync(true));
        NetworkDatabaseHelper db = new NetworkDatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, col(db.NameQuery(new String[]{"西湖景区"}), "name").size());
        // The forced full sync replaces the stale row instead of adding a second one, so the count
        // stays 7.
        assertEquals(7, db.CountQuery());
    }

    @Test
    public void aReplyThatFailsMidTransactionLeavesNoTransactionOpen() throws Exception {
        // The reply holds only time, attribute and data under "list", and parsing it throws
        // JSONException partway through.
        AppConf noMode = new AppConf("{'resourceUrl':'api/list/'}") {
            @Override
            public JSONObject getAppConfSync(String app, String apiVersion, String apiName, String version,
                                             Map<String, String> params) {
                try {
                    return new JSONObject("{result:true,list:{time:1,attribute:['name'],data:[['x']]}}");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication(), Config.DB_NAME, null).getWritableDatabase();
        try {
            new InfomationParser(null).parse(db, null, noMode);
            fail();
        } catch (JSONException expected) {
        }
        // The parser must end the transaction it opened even when parsing fails, or the shared
        // database would stay locked in it.
        assertFalse(db.inTransaction());
        db.close();
    }

    @Test
    public void serverErrorsReachTheListenerAndAnUnreachableServerNeverCompletes() throws Exception {
        sync();
        assertEquals(Arrays.asList("none getLocationInfos", "none getAppConfigs", "complete"), sync());
        server.destroy();
        // A server signing with another key makes both requests invalid; the sync still completes,
        // with one "invalid" event per table.
        startServer("another key");
        assertEquals(Arrays.asList("invalid getLocationInfos", "invalid getAppConfigs", "complete"), sync());
        server.destroy();
        // Waits until the process has exited, so the next sync cannot reach it.
        server.waitFor();
        // no completion: ChinaFragment's 30 s timeout then shows the retry toast
        assertEquals(new ArrayList<String>(), sync());
        // Failed syncs leave the 7 stored places untouched.
        assertEquals(7, new NetworkDatabaseHelper(RuntimeEnvironment.getApplication()).CountQuery());
    }
}
