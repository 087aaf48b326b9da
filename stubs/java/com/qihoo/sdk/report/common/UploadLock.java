// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.UploadLock): a file lock in the app's
// files, so only one process (or thread) uploads at a time.
package com.qihoo.sdk.report.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class UploadLock {
    private final File file;
    private RandomAccessFile raf;
    private FileLock lock;

    private UploadLock(File file) {
        this.file = file;
    }

    public static UploadLock open(Context context, String name) {
        return new UploadLock(AppInfo.getDataFile(context, name + ".lock"));
    }

    /** false when another holder (this process included) has the lock. */
    public boolean tryLock() {
        try {
            if (raf == null) raf = new RandomAccessFile(file, "rw");
            lock = raf.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            lock = null;
        } catch (IOException e) {
            ReportLog.logError("Lock", "tryLock " + file, e);
            lock = null;
        }
        return lock != null;
    }

    public void unlock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                ReportLog.logError("Lock", "unlock " + file, e);
            }
            lock = null;
        }
    }

    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                ReportLog.logError("Lock", "close " + file, e);
            }
            raf = null;
        }
    }
}
