/*
 * Opens each control page on HomeActivity through Host.openPage, feeds it touches, key input, soft
 * keyboard changes or accelerometer readings, and reads what a connected TvBox receives, one
 * message per next call. Tests without a TV check instead that the page shows a hint, starts the
 * device screen by action and finishes. Every test that connects a TvBox disconnects it in
 * finally. Sensor tests register an accelerometer on the shadow SensorManager before opening the
 * page so the page can listen to it.
 */
package com.jalmezo.multimobile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The control pages, each opened from the home screen's drawer, sending to a connected TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlPagesTest {
    /**
     * The test application, through which preferences and system services are reached.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits at most 5 seconds and returns null if nothing arrived, so a missing message fails the
     * assertion instead of hanging the test.
     */
    private static String next(TvBox tv) throws InterruptedException {
        return tv.received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void irPowerKeySendsItsKeyValue() throws Exception {
        TvBox tv = Host.connectTv();
        try {
            HomeActivity home = Host.openPage(R.id.ir_ctrl);
            Host.touch(home.findViewById(R.id.key_power), MotionEvent.ACTION_DOWN, 5, 5);
            // The power key is sent as soon as it is pressed; no release is needed.
            assertEquals("key 116", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void mousePadMovesAndClicksAndKeyboardTypes() throws Exception {
        // Sensitivity 80 is stored before the page opens so the pad uses it; the move of 50 and 20
        // times 1.8 gives 90 and 36.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sensitivity", 80).commit();
        TvBox tv = Host.connectTv();
        try {
            HomeActivity home = Host.openPage(R.id.mouse_keyboard_ctrl);
            View pad = home.findViewById(R.id.touch_pad);
            Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
            Host.touch(pad, MotionEvent.ACTION_MOVE, 150, 120);
            Host.touch(pad, MotionEvent.ACTION_UP, 150, 120);
            // distance 50, 20 at sensitivity 80 (x1.8)
            assertEquals("mouse mode=1 x=90 y=36 z=0", next(tv));

            // A single tap clicks where the finger is on the screen.
            int[] at = new int[2];
            // A tap is reported in screen coordinates: with the pad at (0, 200) on screen, a tap
            // at (40, 70) is sent as x=40 y=270.
            pad.getLocationOnScreen(at);
            Host.touch(pad, MotionEvent.ACTION_DOWN, 40, 70);
            Host.touch(pad, MotionEvent.ACTION_UP, 40, 70);
            // The click reaches the TV only after idling 400 ms past the release.
            Host.idleFor(400);
            assertEquals("mouse mode=11 x=" + (at[0] + 40) + " y=" + (at[1] + 70) + " z=0", next(tv));

            // The soft keyboard takes 600 px at the bottom of the content, as the system does.
            View content = home.findViewById(android.R.id.content);
            ShadowInputMethodManager ime = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
            // The handler stands for the system: showing the keyboard pads the bottom of the
            // content by 600 px and hiding it removes the padding.
            ime.setSoftInputVisibilityHandler(shown -> content.setPadding(0, 0, 0, shown ? 600 : 0));
            // One tap on the keyboard button opens the soft keyboard, and the TV is told; the
            // next tap closes it, and the TV is told that too.
            View keyboard = home.findViewById(R.id.keyboard);
            // The system makes the view's input connection when the view takes input.
            InputConnection input = keyboard.onCreateInputConnection(new EditorInfo());
            // Each tap must produce exactly the next listed message, in order; after three taps
            // the keyboard ends up shown.
            for (String told : new String[]{"get state", "init", "get state"}) {
                Host.touch(keyboard, MotionEvent.ACTION_DOWN, 5, 5);
                Host.touch(keyboard, MotionEvent.ACTION_UP, 5, 5);
                Host.idle();
                assertEquals(told, next(tv));
            }
            assertTrue(ime.isSoftInputVisible());
            // An open keyboard that only changes its height tells the TV nothing.
            content.setPadding(0, 0, 0, 500);
            // After idling, the next message read must be the typed text, which shows that the
            // height change sent nothing.
            Host.idle();

            // Committed text is sent one character at a time, as its code: 'o' is 111 and 'k' is
            // 107.
            input.commitText("ok", 1);
            assertEquals("text " + (int) 'o', next(tv));
            assertEquals("text " + (int) 'k', next(tv));
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
            assertEquals("key 8", next(tv));
            // Enter is sent as a sync message, not as a key.
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("sync", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    /**
     * The timestamp comes from the clock the sensor events use, so the page can accept each
     * reading as new.
     */
    private static void tilt(SensorManager sensors, Sensor accelerometer) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1.5f, 9.81f, 2.0f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    @Test
    public void accelerometerReadingSendsItsRect() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TvBox tv = Host.connectTv();
        try {
            HomeActivity home = Host.openPage(R.id.sensor_touch_ctrl);
            tilt(sensors, accelerometer);
            // x and y are the first two readings without their fractions: 1.5 gives 1 and 9.81
            // gives 9.
            assertEquals("sensor x=1 y=9 w=-1 h=-2", next(tv));

            // The window takes the surface away and gives it back, as on leaving the app and
            // returning: the readings go on.
            SurfaceView view = (SurfaceView) home.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
            // The callbacks the page registered on the surface holder; calling them directly plays
            // the window's part.
            Set<SurfaceHolder.Callback> window = shadowOf(view).getFakeSurfaceHolder().getCallbacks();
            for (SurfaceHolder.Callback callback : window) {
                callback.surfaceDestroyed(view.getHolder());
                callback.surfaceCreated(view.getHolder());
            }
            tilt(sensors, accelerometer);
            assertEquals("sensor x=1 y=9 w=-1 h=-2", next(tv));
            // The surface is taken away once more at the end so the page stops drawing before the
            // TV is disconnected.
            for (SurfaceHolder.Callback callback : window) {
                callback.surfaceDestroyed(view.getHolder());
            }
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void withoutATvTiltingOpensTheDeviceScreenOnce() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomeActivity home = Host.openPage(R.id.sensor_touch_ctrl);
        // Three readings without a connection must start the device screen only once.
        for (int i = 0; i < 3; i++) {
            tilt(sensors, accelerometer);
        }
        Host.idleFor(300);
        assertEquals("com.jalmezo.action.app.DevStateActivity", shadowOf(home).getNextStartedActivity().getAction());
        // No second start follows the first, and home finishes.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
    }

    @Test
    public void touchScreenSendsPressDragRelease() throws Exception {
        TvBox tv = Host.connectTv();
        try {
            HomeActivity home = Host.openPage(R.id.touch_virtual);
            // The page's root view is the touch surface itself.
            View pad = home.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
            Host.touch(pad, MotionEvent.ACTION_DOWN, 60, 80);
            Host.touch(pad, MotionEvent.ACTION_MOVE, 120, 150);
            Host.touch(pad, MotionEvent.ACTION_UP, 120, 150);
            // Press, drag and release each send one message carrying the view coordinates of their
            // touch.
            assertEquals("mouse mode=12 x=60 y=80 z=0", next(tv));
            assertEquals("mouse mode=13 x=120 y=150 z=0", next(tv));
            assertEquals("mouse mode=14 x=120 y=150 z=0", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void withoutATvAKeyShowsTheHintAndOpensTheDeviceScreen() {
        // No TV is connected, so a key press cannot be sent.
        HomeActivity home = Host.openPage(R.id.ir_ctrl);
        View root = home.getWindow().getDecorView();
        Host.touch(Host.findByText(root, "Vol +"), MotionEvent.ACTION_DOWN, 5, 5);
        Host.idle();
        // The hint appears in home's own window, and home then starts the device screen by action
        // and finishes.
        assertNotNull(Host.findByText(root, app.getString(R.string.no_connected_hint)));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("com.jalmezo.action.app.DevStateActivity", next.getAction());
        assertTrue(home.isFinishing());
    }
}
