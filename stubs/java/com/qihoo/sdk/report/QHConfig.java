// Stand-in for the analytics SDK (com.qihoo.sdk.report): its settings. Plain static settings with
// plain defaults (all modes off); the host provider's authority is where recorder mode sends records.
package com.qihoo.sdk.report;

import android.content.Context;

public class QHConfig {
    private static boolean recorderMode = false;

    public static boolean isDebugMode(Context context) { return false; }

    /** Recorder mode: records are handed to the host app's HostContentProvider instead of the local store. */
    public static void setRecorderMode(boolean recorder) { recorderMode = recorder; }
    public static boolean isRecorderMode() { return recorderMode; }

    public static boolean isMultiProcessMode() { return false; }

    public static boolean isEnabledBackgroundUpload() { return false; }

    public static String getHostProviderAuthorities() { return "com.qihoo.sdk.report.host"; }
}
