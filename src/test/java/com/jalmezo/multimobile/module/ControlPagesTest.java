package com.jalmezo.multimobile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.Host.FragmentHost;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.module.ir.IRFragment;
import com.jalmezo.multimobile.module.keyboard.MiceIMEFragment;
import com.jalmezo.multimobile.module.sensor.GameCtrlFragment;
import com.jalmezo.multimobile.module.sensor.TouchPadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The control pages, each in an activity, sending to a connected TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlPagesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String next(TvBox tv) throws InterruptedException {
        return tv.received.poll(5, TimeUnit.SECONDS);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void irKeySendsItsKeyValue() throws Exception {
        TvBox tv = Host.connectTv();
        try {
            FragmentHost host = FragmentHost.show(new IRFragment());
            touch(findByText(host.getWindow().getDecorView(), "Vol +"), MotionEvent.ACTION_DOWN, 5, 5, 0);
            assertEquals("key 115", next(tv));
            touch(host.findViewById(R.id.key_power), MotionEvent.ACTION_DOWN, 5, 5, 0);
            assertEquals("key 116", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void mousePadMovesWithSensitivityAndKeyboardTypes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sensitivity", 80).commit();
        TvBox tv = Host.connectTv();
        try {
            FragmentHost host = FragmentHost.show(new MiceIMEFragment());
            View pad = host.findViewById(R.id.touch_pad);
            touch(pad, MotionEvent.ACTION_DOWN, 100, 100, 0);
            touch(pad, MotionEvent.ACTION_MOVE, 150, 120, 20);
            // distance 50, 20 at sensitivity 80 (x1.8)
            assertEquals("mouse mode=1 x=90 y=36 z=0", next(tv));

            InputConnection input = host.findViewById(R.id.keyboard).onCreateInputConnection(new EditorInfo());
            input.commitText("h", 1);
            assertEquals("text " + (int) 'h', next(tv));
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
            assertEquals("key 8", next(tv));
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("sync", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void accelerometerReadingSendsItsRect() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TvBox tv = Host.connectTv();
        try {
            FragmentHost.show(new GameCtrlFragment());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{1.5f, 9.81f, 2.0f})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            assertEquals("sensor x=1 y=9 w=-1 h=-2", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void touchPadSendsPressDragRelease() throws Exception {
        TvBox tv = Host.connectTv();
        try {
            TouchPadFragment page = new TouchPadFragment();
            FragmentHost.show(page);
            touch(page.getView(), MotionEvent.ACTION_DOWN, 10, 20, 0);
            touch(page.getView(), MotionEvent.ACTION_MOVE, 30, 45, 10);
            touch(page.getView(), MotionEvent.ACTION_UP, 30, 45, 20);
            assertEquals("mouse mode=12 x=10 y=20 z=0", next(tv));
            assertEquals("mouse mode=13 x=30 y=45 z=0", next(tv));
            assertEquals("mouse mode=14 x=30 y=45 z=0", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void withoutATvAKeyShowsTheHintAndOpensTheDeviceScreen() {
        Host.idle();
        FragmentHost host = FragmentHost.show(new IRFragment());
        touch(findByText(host.getWindow().getDecorView(), "Vol +"), MotionEvent.ACTION_DOWN, 5, 5, 0);
        Host.idle();
        assertNotNull(findByText(host.getWindow().getDecorView(), app.getString(R.string.no_connected_hint)));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.jalmezo.action.app.DevStateActivity", next.getAction());
        assertTrue(host.isFinishing());
    }
}
