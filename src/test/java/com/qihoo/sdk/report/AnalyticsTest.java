/*
 * Robolectric tests of the reporting SDK: events recorded through QHStatAgentProxy or
 * StoreManager.recordEvent are read back from the qhstat_records and qhstat_pending files by
 * stored(), and uploads go to a local HttpServer whose request bodies collect in uploads. The SDK
 * keeps its state in static fields that outlive a test, so setUp stops the upload timer, waits for
 * its scheduler and any upload task, quits the agent's HandlerThread, nulls those statics by
 * reflection and turns recorder mode off. Tests whose events pass through the agent call drain()
 * before reading the store, and upload tests call finish() before asserting. Host wraps the
 * provider to count update calls and to refuse them on demand.
 */
package com.qihoo.sdk.report;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.SelectCrossingPositionActivity;
import com.qihoo.sdk.report.common.UploadLock;
import com.qihoo.sdk.report.provider.HostContentProvider;
import com.qihoo.sdk.report.store.ReportEngine;
import com.qihoo.sdk.report.store.StoreManager;
import com.qihoo.sdk.report.store.StoreProxy;
import com.qihoo.sdk.report.timer.UploadTimer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private HttpServer collector;
    /**
     * Synchronized because the collector's handler adds bodies on the server's dispatcher thread
     * while the test reads them on its own thread.
     */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    /** Host side of recorder mode, counting what reaches it; down makes it refuse. */
    public static class Host extends HostContentProvider {
        /**
         * Counted before the down check, so a test can prove the provider was tried even when it
         * refuses.
         */
        int calls;
        boolean down;

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            calls++;
            // Returning 0 rows stands for a refusal; hostFailureStoresRecordLocally expects the
            // record to be kept locally and host_available to be written false in that case.
            return down ? 0 : super.update(uri, values, selection, selectionArgs);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK's singletons outlive a test (one class loader): stop what the app's start began
        // and let each test start from a fresh process.
        UploadTimer timer = (UploadTimer) field(null, UploadTimer.class, "instance");
        if (timer != null) {
            timer.stop();
            // Waits up to 5 s for the scheduler, and then for any upload task already submitted,
            // so work left from an earlier test cannot touch the store or the collector during
            // this one.
            ExecutorService scheduler = (ExecutorService) field(timer, UploadTimer.class, "scheduler");
            if (scheduler != null) scheduler.awaitTermination(5, TimeUnit.SECONDS);
            finish(timer);
        }
        HandlerThread thread = (HandlerThread) field(null, QHStatAgent.class, "thread");
        // The thread is quit before its static is nulled; otherwise its looper would keep running
        // with nothing left to reach it.
        if (thread != null) thread.quit();
        // Arguments come in class and field-name pairs, each naming a static field that is set to
        // null.
        clear(QHStatAgent.class, "thread", QHStatAgent.class, "handler", UploadTimer.class, "instance",
                StoreManager.class, "store", StoreProxy.class, "impl", ReportEngine.class, "instance");
        // Reset because two tests turn recorder mode on, and the flag would otherwise carry over
        // to the tests that follow.
        QHConfig.setRecorderMode(false);
    }

    @After
    public void tearDown() throws Exception {
        UploadTimer timer = (UploadTimer) field(null, UploadTimer.class, "instance");
        if (timer != null) timer.stop();
        // A delay of 0 closes the server at once, without waiting for exchanges in progress.
        if (collector != null) collector.stop(0);
    }

    @Test
    public void mainScreenButtonLeavesEventRecord() throws Exception {
        QHStatAgentProxy.init(app);
        assertTrue(ReportEngine.readKeyValue(app, "tags").startsWith("co_"));
        Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup().get()
                .findViewById(R.id.any_position_crossing).performClick();
        // The click is recorded on the agent's background handler, so the files are read only
        // after it has run.
        drain();
        assertTrue(stored().contains("\"id\":\"any_position_crossing\""));
    }

    @Test
    public void offReleaseRomMakesNoRecord() throws Exception {
        // The test expects nothing to be stored while the property is "1": not the click, and not
        // e1 once the property is back at "0" and init has run again.
        ShadowSystemProperties.override("persist.qiku.defaultmode", "1");
        QHStatAgentProxy.init(app);
        Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup().get()
                .findViewById(R.id.any_position_crossing).performClick();
        QHStatAgentProxy.onEvent(app, "e1");
        // Back on a release ROM a later event is stored, and nothing queued before it.
        ShadowSystemProperties.override("persist.qiku.defaultmode", "0");
        QHStatAgentProxy.init(app);
        QHStatAgentProxy.onEvent(app, "e2");
        drain();
        assertFalse(stored().contains("any_position_crossing"));
        assertFalse(stored().contains("e1"));
        assertTrue(stored().contains("e2"));
    }

    @Test
    public void samplingOffMakesNoRecord() throws Exception {
        QHStatAgentProxy.init(app);
        // Written after init, so the test requires the agent to read the sampling value when the
        // event arrives rather than only at init.
        app.getSharedPreferences("qhstat_config", 0).edit().putInt("sampling_A", 0).commit();
        QHStatAgentProxy.onEvent(app, "e1");
        drain();
        assertFalse(stored().contains("e1"));
    }

    @Test
    public void recorderModeRecordPassesThroughHostProvider() throws Exception {
        QHConfig.setRecorderMode(true);
        // Registers this Host instance under the SDK's host authority, so the SDK's update calls
        // reach it.
        Host host = Robolectric.setupContentProvider(Host.class, QHConfig.getHostProviderAuthorities());
        StoreManager.recordEvent(app, new JSONObject().put("id", "e1"), true, QHStatAgent.DataUploadLevel.L5);
        // Checked right after the call, so recordEvent must reach the provider synchronously, not
        // through the agent's handler.
        assertEquals(1, host.calls);
        assertTrue(stored().contains("e1"));
    }

    @Test
    public void hostFailureStoresRecordLocally() throws Exception {
        QHConfig.setRecorderMode(true);
        Host host = Robolectric.setupContentProvider(Host.class, QHConfig.getHostProviderAuthorities());
        host.down = true;
        StoreManager.recordEvent(app, new JSONObject().put("id", "e1"), true, QHStatAgent.DataUploadLevel.L5);
        assertEquals(1, host.calls);
        assertTrue(stored().contains("e1"));
        // The default is true, so the assertion passes only if false was actually written.
        assertFalse(app.getSharedPreferences("qhstat_config", 0).getBoolean("host_available", true));
    }

    @Test
    public void timerUploadDeliversToCollectorAndEmptiesStore() throws Exception {
        // Started before the timer is created, so the collector URL property is already set when
        // the upload runs.
        startCollector();
        StoreManager.recordEvent(app, new JSONObject().put("id", "e1"), true, QHStatAgent.DataUploadLevel.L5);
        UploadTimer timer = UploadTimer.getInstance(app);
        timer.upload();
        // upload() runs in the background; finish waits up to 10 s for that task before the
        // assertions.
        finish(timer);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("\"id\":\"e1\""));
        assertFalse(StoreManager.hasRecords(app));
        assertFalse(StoreManager.hasPending(app));
    }

    @Test
    public void noUploadWhileLockHeld() throws Exception {
        startCollector();
        StoreManager.recordEvent(app, new JSONObject().put("id", "e1"), true, QHStatAgent.DataUploadLevel.L5);
        // The test holds the same "report" lock the upload is expected to check, so the upload
        // must skip and leave the record in the store.
        UploadLock held = UploadLock.open(app, "report");
        assertTrue(held.tryLock());
        UploadTimer timer = UploadTimer.getInstance(app);
        timer.upload();
        finish(timer);
        // Released only after finish, so the whole upload attempt sees the lock held.
        held.unlock();
        held.close();
        assertTrue(uploads.isEmpty());
        assertTrue(StoreManager.hasRecords(app));
    }

    private void startCollector() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                uploads.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                // A length of -1 sends the 200 response with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        collector.start();
        // The "/" context matches by prefix, so requests to /upload reach the handler above.
        ShadowSystemProperties.override("persist.qhstat.collector_url",
                "http://127.0.0.1:" + collector.getAddress().getPort() + "/upload");
    }

    private String stored() throws IOException {
        StringBuilder text = new StringBuilder();
        // Both files are read, so a record counts whether it sits in records or in pending.
        for (String name : new String[] {"qhstat_records", "qhstat_pending"}) {
            File file = new File(app.getFilesDir(), name);
            // A file that does not exist is skipped, so an empty store gives "".
            if (file.exists()) text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    /** Waits until the agent's background handler has run what was posted before. */
    private static void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field(null, QHStatAgent.class, "handler")).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void finish(UploadTimer timer) throws Exception {
        Future task = (Future) field(timer, UploadTimer.class, "uploadTask");
        // Null when no upload was ever submitted; get rethrows a failed task as ExecutionException
        // and gives up after 10 s, failing the test either way.
        if (task != null) task.get(10, TimeUnit.SECONDS);
    }

    /**
     * With a null owner, get reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void clear(Object... typesAndNames) throws Exception {
        for (int i = 0; i < typesAndNames.length; i += 2) {
            Field f = ((Class<?>) typesAndNames[i]).getDeclaredField((String) typesAndNames[i + 1]);
            f.setAccessible(true);
            // Passing null as the owner works only for static fields; an odd-length array would
            // throw on the missing name.
            f.set(null, null);
        }
    }
}
