/*
 * A button that, on each finger-down, sends one key code to the connected device as an encoded
 * KeyValuePacket. The code comes from the keyCode XML attribute read in the constructor. The touch
 * listener builds and encodes the packet, and sendData either hands the bytes to ServiceLauncher
 * or, when GlobalServiceManager has no connected service, sends the user to the device state
 * screen and closes the current activity.
 */
package com.jalmezo.multimobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.Snackbar;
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

import net.qiujuer.genius.ui.widget.Button;

public class IRKeyButton extends Button {
    private final String tag = "IRKeyButton";
    private Activity activity;

    private short keyCode;

    private ServiceLauncher deviceService;

    public IRKeyButton(Context context, AttributeSet attr) {
        super(context, attr);
        // The view can only be inflated inside an Activity; any other context type throws
        // ClassCastException here.
        activity = (Activity) context;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attr,
                R.styleable.IRKeyButton,
                0, 0);

        try {
            // A missing attribute gives 0, and values are cut to 16 bits, so 70000 becomes 4464.
            keyCode = (short) a.getInt(R.styleable.IRKeyButton_keyCode, 0);
        } finally {
            a.recycle();
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                Logger.log(tag, "---onTouch action:" + act);
                // Only the down event sends, so one press gives one packet however long it is
                // held.
                if (act == MotionEvent.ACTION_DOWN) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    Logger.log(tag, "---onClick keyCode:" + keyCode);
                    KeyValuePacket packet = new KeyValuePacket(keyCode);

                    byte[] packetData = new byte[packet.getPacketLength()];
                    packet.encode(packetData);
                    sendData(packetData);
                }
                // Returning false leaves the event unconsumed, so the normal pressed state and
                // click handling still run.
                return false;
            }
        });

        deviceService = new ServiceLauncher(context);
    }

    private void sendData(byte[] packetData) {
        if ((GlobalServiceManager.service == null) || !GlobalServiceManager.service.isConnected()) {
            Snackbar.make(this, R.string.no_connected_hint, Snackbar.LENGTH_SHORT).show();
            MinaApp.startDevStateActivity(activity);
            // Finishing the hosting activity after launching the device state screen means Back
            // does not return to this keypad.
            activity.finish();
        } else {
            deviceService.requestSendPacket(packetData);
        }
    }
}
