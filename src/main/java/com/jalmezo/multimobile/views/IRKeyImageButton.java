/*
 * An image button with the same behaviour as IRKeyButton. It reads keyCode from the shared
 * IRKeyButton styleable and, on finger-down, encodes a KeyValuePacket into a buffer sized by
 * getPacketLength and passes it to sendData. sendData forwards the bytes through ServiceLauncher
 * when GlobalServiceManager reports a connected service. Otherwise it shows a hint, opens the
 * device state screen and finishes the hosting activity.
 */
package com.jalmezo.multimobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.logging.Logger;

public class IRKeyImageButton extends AppCompatImageButton {

    private final String tag = "IRKeyImageButton";

    private short keyCode;
    private ServiceLauncher deviceService;
    private Activity activity;

    public IRKeyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context, which sendData later needs for finish and for
        // launching the device state screen.
        activity = (Activity) context;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.IRKeyButton,
                0, 0);

        try {
            // An absent attribute yields key code 0, and larger ints wrap to 16 bits, for example
            // 65537 becomes 1.
            keyCode = (short) a.getInt(R.styleable.IRKeyButton_keyCode, 0);
        } finally {
            a.recycle();
        }

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                Logger.log(tag, "---onTouch action:" + act);
                if (act == MotionEvent.ACTION_DOWN) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    Logger.log(tag, "---keyCode:" + keyCode);
                    KeyValuePacket packet = new KeyValuePacket(keyCode);

                    // The buffer is sized from the packet itself so that encode has room for the
                    // whole message.
                    byte[] packetData = new byte[packet.getPacketLength()];
                    packet.encode(packetData);
                    sendData(packetData);
                }
                return false;
            }
        });

        deviceService = new ServiceLauncher(context);
    }

    private void sendData(byte[] packetData) {
        // A null service and a disconnected one are handled the same way.
        if ((GlobalServiceManager.service == null) || !GlobalServiceManager.service.isConnected()) {
            Snackbar.make(this, "No connected device, back to set!", Snackbar.LENGTH_SHORT).show();
            // This blocks the calling thread, which is the UI thread since it runs from onTouch,
            // for 200 ms before the screen is left.
            SystemClock.sleep(200);
            MinaApp.startDevStateActivity(activity);
            activity.finish();
        } else {
            deviceService.requestSendPacket(packetData);
        }
    }
}
