package com.jalmezo.multimobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.HomeActivity;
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
        idleUntil(() -> tv.connections.get() == 0, 5000);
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

    /** Starts the home screen and picks the drawer's item with that id, as a user does. */
    public static HomeActivity openPage(int drawerItemId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(drawerItemId));
        idle();
        return home;
    }

    /** A finger's touch at a point of the view (in its own coordinates), sent through its window. */
    public static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view under root that shows the text, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host's media store for a test: what it answers a query is the test's; it takes no writes. */
    public abstract static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
