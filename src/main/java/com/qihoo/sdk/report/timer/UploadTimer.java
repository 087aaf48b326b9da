/*
 * Process-wide singleton that runs periodic uploads: a single-thread scheduler fires ticks, and
 * each upload runs on a separate single-thread executor. start2 arms it with a tick limit and the
 * L5 interval in seconds. Each tick re-reads the interval, reschedules if it changed, uploads, and
 * stops once tickCount reaches maxTicks. The last upload time is kept in memory and in a "tick"
 * data file, so that in multi-process mode processes share the schedule. If the first tick would
 * come later than tolerance seconds, the timer stops instead of scheduling it.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.ForegroundMonitor;
import com.qihoo.sdk.report.common.KeyValueFile;
import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.common.UploadLock;
import com.qihoo.sdk.report.network.ReportNetwork;
import com.qihoo.sdk.report.store.StoreManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

//定时器
public class UploadTimer {
    private static UploadTimer instance;
    private final Context context;
    /**
     * Current upload interval in seconds; a value of 0 or less shuts both executors down instead
     * of scheduling.
     */
    private long interval;
    /**
     * Number of ticks before the timer stops itself; start2 forces it to 1 in multi-process mode.
     */
    private long maxTicks = 0;
    private long tickCount = 0;
    /**
     * Epoch milliseconds at which the last upload got the lock; 0 until then or until it is read
     * from the tick file.
     */
    private long lastTickTime = 0;
    /**
     * Seconds of allowed wait before the first tick; the constructor replaces this default with
     * AppInfo.getTimerTolerance.
     */
    private long tolerance = 30;
    /**
     * Starts true so the first start2 arms the timer; stop sets it back to true.
     */
    private boolean stopped = true;
    /**
     * Makes the first upload that gets the lock call uploadNow even when shouldUploadNow is false.
     */
    private boolean firstUpload = true;
    /**
     * Called from stop only when the timer changes from running to stopped.
     */
    private StopListener stopListener;
    private ScheduledExecutorService scheduler;
    private ExecutorService executor;
    private ScheduledFuture tickTask;
    private Future uploadTask;

    private UploadTimer(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold the component
        // that was passed in.
        this.context = context.getApplicationContext();

        ForegroundMonitor.register(this.context, new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onForeground(boolean isViewForeground, int step) {

            }

            @Override
            public void onResumed(boolean isViewResumed, int step) {

            }

            @Override
            public void onBackground(boolean fromNotify, int step) {
                // A separate thread keeps the one-second sleep off the monitor callback; after it,
                // the timer stops unless background upload is enabled.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!QHConfig.isEnabledBackgroundUpload()) {
                                Thread.sleep(1000L);
                                stop();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                thread.start();
            }
        });

        tolerance = AppInfo.getTimerTolerance(context);
    }

    public synchronized static UploadTimer getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTimer(context);
        }
        return instance;
    }

    /**
     * Cancels the current tick task without interrupting a tick in progress, then reschedules with
     * the new interval. For 0 or less it shuts down both executors and leaves the stopped flag and
     * the listener untouched.
     */
    private void applyInterval(long currentInterval) {
        ReportLog.log("Timer", "上报间隔已由" + interval + "变更为：" + currentInterval + "秒");
        interval = currentInterval;
        if (this.tickTask != null && !this.tickTask.isCancelled()) {
            this.tickTask.cancel(false);
        }

        if (currentInterval > 0) {
            scheduleTick(currentInterval);
        } else {
            if (scheduler != null)
                scheduler.shutdown();
            if (executor != null)
                executor.shutdown();
        }
    }

    /**
     * Acts only when stopped, so repeated calls while running are ignored; the scheduler is
     * recreated if an earlier stop shut it down.
     */
    public synchronized void start2(long maxTicks) {
        if (this.stopped) {
            this.stopped = false;
            this.tickCount = 0;
            this.maxTicks = QHConfig.isMultiProcessMode() ? 1 : maxTicks;
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
            }

            applyInterval(ReportLog.getUploadInterval(context, QHStatAgent.DataUploadLevel.L5));
        }
    }

    public synchronized void stop() {
        if (this.tickTask != null && !this.tickTask.isCancelled()) {
            this.tickTask.cancel(true);
        }
        if (scheduler != null)
            this.scheduler.shutdown();
        if (executor != null)
            executor.shutdown();

        if (this.stopListener != null && !this.stopped) {
            this.stopListener.onStop();
        }
        this.stopped = true;
        ReportLog.log("Timer", "stoped");
    }

    /**
     * Single-process mode uses the value in memory. In multi-process mode the tick file is read
     * only when the in-memory value would already allow scheduling. Example: interval 300 with the
     * last tick 100 s ago gives span 100 and firstTime 200, which exceeds 30, so the file is
     * skipped. A lastTickTime of 0 gives a huge span and firstTime 0, so the file written by
     * another process is read.
     */
    private long readLastTickTime(long interval) {
        long lastTime = 0;
        if (!QHConfig.isMultiProcessMode()) {
            lastTime = this.lastTickTime;
        } else {
            //多进程
            long current = System.currentTimeMillis();
            long span = Math.abs(current - this.lastTickTime) / 1000L;
            long firstTime = interval > span ? interval - span : 0;
            if (firstTime <= tolerance) {
                try {
                    String line = KeyValueFile.readString(AppInfo.getDataFile(context, "tick"), 20L);
                    ReportLog.log("Timer", "get lastTickTime:" + line);
                    if (!TextUtils.isEmpty(line)) {
                        this.lastTickTime = Long.parseLong(line);
                    }
                } catch (Exception e) {
                    ReportLog.logError("Timer", "", e);
                }
            }

            lastTime = this.lastTickTime;
        }

        return lastTime;
    }

    private void scheduleTick(long interval) {
        long current = System.currentTimeMillis();
        long lastTime = readLastTickTime(interval);
        // Math.abs makes a last time in the future count the same as one equally far in the past.
        long span = Math.abs(current - lastTime) / 1000L;
        // Example: interval 600 and span 590 give firstTime 10, which is within tolerance, so the
        // first tick comes in 10 s. Span 700 gives 0, so the tick is immediate. Span 60 gives 540,
        // which exceeds 30, so the timer stops.
        long firstTime = interval > span ? interval - span : 0;
        ReportLog.log("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + lastTime);
        if (firstTime > tolerance) {
            stop();
        } else {
            this.tickTask = this.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onTick();
                }
            }, firstTime, interval, TimeUnit.SECONDS);
        }
    }

    /**
     * Recreates the executor after stop or applyInterval has shut it down.
     */
    void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * tickCount grows even when the upload is skipped, either because the store reports pending
     * data or because the previous upload task is still running.
     */
    public void upload() {
        this.tickCount++;
        if (StoreManager.hasPending(context)) {
            return;
        }

        if (uploadTask != null && !uploadTask.isDone()) {
            return;
        }

        ensureExecutor();
        uploadTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                UploadLock lock = null;
                try {
                    lock = UploadLock.open(context, "report");
                    // If another holder has the "report" lock, it returns without updating
                    // lastTickTime.
                    if (!lock.tryLock()) {
                        ReportLog.log("Timer", "locked");
                        return;
                    }

                    ReportLog.log("Timer", "upload");
                    // The time is saved in memory and in the tick file before the upload, so other
                    // processes see it in readLastTickTime.
                    lastTickTime = System.currentTimeMillis();
                    ReportLog.log("Timer", "update lastTickTime:" + lastTickTime);
                    KeyValueFile.writeString(AppInfo.getDataFile(context, "tick"), String.valueOf(lastTickTime));
                    try {
                        boolean shouldUpload = ReportLog.shouldUploadNow(context);
                        if (shouldUpload || firstUpload) {
                            StoreManager.clearLocal(context);
                            ReportNetwork.uploadNow();
                        }
                    } catch (OutOfMemoryError e) {
                        ReportLog.logError("Timer", "", e);
                    } catch (Exception e) {
                        ReportLog.logError("Timer", "", e);
                    }
                    // Cleared after the first run that obtained the lock, even if the upload
                    // threw.
                    firstUpload = false;
                } catch (OutOfMemoryError e) {
                    ReportLog.logError("Timer", "", e);
                } catch (InternalError e) {
                    ReportLog.logError("Timer", "", e);
                } catch (StackOverflowError e) {
                    ReportLog.logError("Timer", "", e);
                } catch (Exception e) {
                    ReportLog.logError("Timer", "", e);
                } finally {
                    lock.unlock();
                    lock.close();
                }
            }
        });
    }

    /**
     * A changed interval reschedules through applyInterval, which cancels this task without
     * interruption, so the rest of this tick still runs.
     */
    void onTick() {
        try {
            long currentInterval = ReportLog.getUploadInterval(context, QHStatAgent.DataUploadLevel.L5);
            ReportLog.log("Timer", "当前网络上报间隔为:" + interval + ",应为:" + currentInterval);
            if (currentInterval != interval) {
                applyInterval(currentInterval);
            }
        } catch (Exception e) {
            ReportLog.logError("Timer", "", e);
        }

        ReportLog.log("Timer", "tick");
        upload();
        // With maxTicks 1 in multi-process mode, the timer stops after its first tick.
        if (this.tickCount >= this.maxTicks) {
            stop();
        }
    }

    public interface StopListener {
        void onStop();
    }
}
