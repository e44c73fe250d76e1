package com.jalmezo.multimobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.device.service.ServiceLauncher;

import java.time.Duration;

import tvbox.TvBox;

/**
 * The host's part that Robolectric leaves to the tests: creating bound services and running the
 * main looper.
 */
public final class Host {
    private Host() {
    }

    /** Creates the service and hands its binder to whoever binds it. */
    public static <T extends Service> T provideService(Class<T> serviceClass) {
        return provideService(RuntimeEnvironment.getApplication(), serviceClass);
    }

    public static <T extends Service> T provideService(Application app, Class<T> serviceClass) {
        T service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            idleFor(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the TV stand-in and connects the app to it as the device screen does. */
    public static TvBox connectTv() throws Exception {
        TvBox tv = new TvBox("Living Room");
        tv.start();
        idle();
        new ServiceLauncher(RuntimeEnvironment.getApplication()).requestOpenDevice("127.0.0.1", "Living Room");
        idleUntil(() -> GlobalServiceManager.service.isConnected(), 10000);
        // The TV's greeting (basic info, then volume) arrives before anything is sent.
        Thread.sleep(400);
        idle();
        return tv;
    }

    public static void disconnectTv(TvBox tv) throws Exception {
        GlobalServiceManager.service.closeDevice();
        tv.close();
        idleUntil(() -> !GlobalServiceManager.service.isConnected(), 5000);
    }

    /** Waits until a finished TV search has let go of its UDP port, so the next search can bind it. */
    public static void awaitSearchPortFree() {
        idleUntil(() -> {
            try (java.net.DatagramSocket probe = new java.net.DatagramSocket(8009)) {
                return true;
            } catch (java.net.SocketException e) {
                return false;
            }
        }, 10000);
    }

    /** An activity that shows one page, as HomeActivity's container does. */
    public static class FragmentHost extends android.support.v7.app.AppCompatActivity {
        public static FragmentHost show(android.support.v4.app.Fragment page) {
            FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            idle();
            return host;
        }
    }
}
