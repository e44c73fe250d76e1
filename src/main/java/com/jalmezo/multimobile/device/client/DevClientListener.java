/*
 * Callbacks through which the device client connection reports connects, disconnects and received
 * data.
 */
package com.jalmezo.multimobile.device.client;

public interface DevClientListener {

    void onConnected(String mobileIp, String devIp);

    void onDisconnected(String mobileIp, String devIp);

    void onDataReceived(byte[] data);
}
