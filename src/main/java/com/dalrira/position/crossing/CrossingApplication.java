package com.dalrira.position.crossing;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qihoo.sdk.report.QHStatAgentProxy;

/**
 * The app's start: hands ResUtil its context, sets up the image loader (with its disc cache) and
 * the statistics agent.
 */
public class CrossingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ResUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        QHStatAgentProxy.init(this);
    }
}
