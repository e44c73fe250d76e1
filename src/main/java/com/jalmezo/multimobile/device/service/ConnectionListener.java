package com.jalmezo.multimobile.device.service;

/**
 * Told on the main thread when the TV connection comes or goes.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean isConnected);
}
