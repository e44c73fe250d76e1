package com.jalmezo.multimobile.device.service;

import android.content.Context;

import com.jalmezo.multimobile.app.GlobalServiceManager;

/**
 * Hands requests to the bound MultiService; each does nothing while no service is bound.
 */
public class ServiceLauncher {

    public ServiceLauncher(Context context) {
    }

    /**
     * Connects off the calling thread, since connecting blocks until the TV answers.
     */
    public void requestOpenDevice(final String ip, final String name) {
        final MultiService service = GlobalServiceManager.service;
        if (service != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    service.openDevice(ip, name);
                }
            }, "OpenDevice").start();
        }
    }

    public void requestSendPacket(byte[] data) {
        MultiService service = GlobalServiceManager.service;
        if (service != null) {
            service.sendPacket(data);
        }
    }
}
