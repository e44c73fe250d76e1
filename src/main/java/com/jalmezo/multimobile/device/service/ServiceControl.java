package com.jalmezo.multimobile.device.service;

import android.os.IBinder;

/**
 * Told by GlobalServiceManager when MultiService is bound (getBinder) and when the binding is lost
 * (stop).
 */
public interface ServiceControl {
    IBinder getBinder();

    void stop();
}
