// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.ForegroundMonitor): follows the app's
// activities (lifecycle callbacks) and tells the listener when the app comes to the foreground,
// an activity resumes, or the last activity stops (background). step is the count of started activities.
package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ForegroundMonitor {

    public interface ForegroundListener {
        void onForeground(boolean isViewForeground, int step);

        void onResumed(boolean isViewResumed, int step);

        void onBackground(boolean fromNotify, int step);
    }

    public static void register(Context context, final ForegroundListener listener) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) listener.onForeground(true, started);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.onResumed(true, started);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0 && --started == 0) listener.onBackground(false, started);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
