package com.jalmezo.multimobile.app;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.device.service.MultiService;

/**
 * The application Robolectric creates in tests and in the start example. It plays the host's
 * part: it hands MultiService's binder to the binding MinaApp makes, and on terminate it
 * disconnects without ending the JVM (a device never calls onTerminate; Robolectric does after
 * every test).
 */
public class TestMinaApp extends MinaApp {
    private MultiService multiService;

    @Override
    public void onCreate() {
        multiService = Host.provideService(this, MultiService.class);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        if (GlobalServiceManager.service != null) {
            GlobalServiceManager.service.closeDevice();
            serviceManager.disconnect();
            serviceManager = null;
        }
        multiService.onDestroy();
        scanFiles.clear();
        mediaItems.clear();
        videoItems.clear();
    }
}
