/*
 * Binds the app to MultiService and keeps the bound instance in a static field that other classes
 * read directly. connect stores a listener and asks for a binding only while no instance is held.
 * ServiceBinding then stores the instance and calls the listener's getBinder, or calls stop when
 * the binding is lost. disconnect clears the listener, unbinds and drops both the connection and
 * the static instance.
 */
package com.jalmezo.multimobile.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalmezo.multimobile.device.service.MultiService;
import com.jalmezo.multimobile.device.service.ServiceControl;
import com.jalmezo.multimobile.logging.Logger;

public class GlobalServiceManager {
    /**
     * Null until onServiceConnected runs, and null again after disconnect; HomeActivity and
     * MinaApp read it through the class.
     */
    public static MultiService service;
    private Context context;
    private ServiceControl listener;
    private ServiceBinding connection = new ServiceBinding();

    GlobalServiceManager(Application context) {
        this.context = context;
    }

    void connect(ServiceControl listener) {
        this.listener = listener;

        // When an instance is already held, connect only replaces the listener and requests no
        // second binding.
        if (service == null) {
            Intent intent = new Intent(context, MultiService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    void disconnect() {
        listener = null;
        // Unbinds whenever a binding was asked for, even if it has not completed yet.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            service = null;
        }
    }

    class ServiceBinding implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.log("GlobalServiceManager", "---onServiceConnected---");
            // cast the IBinder and get the service instance
            MultiService.LocalBinder b = (MultiService.LocalBinder) binder;
            // The binder must be a MultiService.LocalBinder, or this cast throws
            // ClassCastException.
            service = b.getService();
            // No listener is told once disconnect has cleared it.
            if (listener != null) {
                listener.getBinder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("GlobalServiceManager", "---onServiceDisconnected---");
            // Only the listener is told; the static service field keeps its last value here.
            if (listener != null) {
                listener.stop();
            }
        }
    }
}
