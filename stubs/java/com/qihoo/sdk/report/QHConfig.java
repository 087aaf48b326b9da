// Stand-in for the analytics SDK (com.qihoo.sdk.report): its settings. Plain static settings with
// plain defaults (all modes off); the host provider's authority is where recorder mode sends records.
package com.qihoo.sdk.report;

import android.content.Context;

public class QHConfig {
    private static boolean debugMode = false;
    private static boolean recorderMode = false;
    private static boolean multiProcessMode = false;
    private static boolean backgroundUpload = false;

    public static void setDebugMode(boolean debug) { debugMode = debug; }
    public static boolean isDebugMode(Context context) { return debugMode; }

    /** Recorder mode: records are handed to the host app's HostContentProvider instead of the local store. */
    public static void setRecorderMode(boolean recorder) { recorderMode = recorder; }
    public static boolean isRecorderMode() { return recorderMode; }

    public static void setMultiProcessMode(boolean multiProcess) { multiProcessMode = multiProcess; }
    public static boolean isMultiProcessMode() { return multiProcessMode; }

    public static void setEnabledBackgroundUpload(boolean enabled) { backgroundUpload = enabled; }
    public static boolean isEnabledBackgroundUpload() { return backgroundUpload; }

    public static String getHostProviderAuthorities() { return "com.qihoo.sdk.report.host"; }
}
