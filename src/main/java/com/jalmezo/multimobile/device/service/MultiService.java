/*
 * Owns the app's link to a TV box: onCreate builds a MinaDeviceClient that reports back to this
 * service and a PacketDispatcher for incoming bytes, then starts the FileServer. openDevice
 * records the display name before it connects, so that onConnected can fill the static
 * ConnectionInfo, save the TV as the last one connected and tell the listener. Listener calls are
 * posted to the main thread, whichever thread the client calls back on. Screens reach the service
 * through LocalBinder.
 */
package com.jalmezo.multimobile.device.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.LongSparseArray;

import com.jalmezo.multimobile.device.client.DevClientListener;
import com.jalmezo.multimobile.device.client.MinaDeviceClient;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.packet.PacketDispatcher;
import com.jalmezo.multimobile.player.PreferenceStore;

import java.io.IOException;

/**
 * Holds the one connection to a TV box; what the TV sends goes to PacketDispatcher. While it lives
 * it serves the phone's files to the TV over HTTP.
 */
public class MultiService extends Service implements DevClientListener {
    private static final String tag = "MultiService";

    /**
     * The current connection, as the device screen shows it.
     */
    public static class ConnectionInfo {
        /**
         * These are static and are overwritten on each onConnected; onDisconnected does not clear
         * them.
         */
        public static String remoteIp;
        public static String remoteName;
        /** The phone's address on the TV's network. */
        public static String localName;
        /** The phone's model name. */
        public static String localModel;
    }

    public class LocalBinder extends Binder {
        public MultiService getService() {
            return MultiService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Client callbacks may arrive off the main thread; posting here keeps the listener's promise
     * of the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MinaDeviceClient client;
    private PacketDispatcher dispatcher;
    private ConnectionListener listener;
    /**
     * The name given to the last openDevice call, read by onConnected as the TV's display name.
     */
    private String openingName;
    private final FileServer fileServer = new FileServer();

    @Override
    public void onCreate() {
        super.onCreate();
        client = new MinaDeviceClient(this);
        dispatcher = new PacketDispatcher(this);
        try {
            // If the server fails to start, the error is logged and the service runs on without
            // serving files.
            fileServer.start();
        } catch (IOException e) {
            Logger.log(tag, "---file server not started: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        client.disconnect();
        fileServer.stop();
        super.onDestroy();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getConnectedIp() {
        return client.getConnectedIp();
    }

    public LongSparseArray<String> getDevices() {
        return client.getDiscoveredDevices();
    }

    /**
     * Blocks until the TV answers or the attempt fails.
     */
    void openDevice(String ip, String name) {
        // This must be set before connect, because connect blocks and onConnected may fire while
        // it runs.
        openingName = name;
        client.connect(ip, name);
    }

    void sendPacket(byte[] data) {
        client.send(data);
    }

    /**
     * Closes the connection. The listener is not told: it hears only of the TV's side closing.
     */
    public void closeDevice() {
        client.disconnect();
    }

    @Override
    public void onConnected(String mobileIp, String devIp) {
        Logger.log(tag, "---onConnected " + mobileIp + " -> " + devIp);
        ConnectionInfo.remoteIp = devIp;
        // A null name falls back to the IP; otherwise the name is trimmed, so " Living room "
        // becomes "Living room".
        ConnectionInfo.remoteName = openingName == null ? devIp : openingName.trim();
        ConnectionInfo.localName = mobileIp;
        ConnectionInfo.localModel = Build.MODEL;
        PreferenceStore.saveLastConnectedTv(this, devIp, ConnectionInfo.remoteName);
        notifyListener(true);
    }

    @Override
    public void onDisconnected(String mobileIp, String devIp) {
        Logger.log(tag, "---onDisconnected " + devIp);
        notifyListener(false);
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Raw bytes go to the dispatcher on whatever thread the client calls back on.
        dispatcher.dispatch(data);
    }

    private void notifyListener(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted; if none is
                // set then, the change is dropped.
                if (listener != null) {
                    listener.onConnectionChanged(connected);
                }
            }
        });
    }
}
