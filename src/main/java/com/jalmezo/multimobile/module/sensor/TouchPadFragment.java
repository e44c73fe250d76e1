/*
 * Turns one-finger touches on a full-page pad into mouse left-button packets for the TV: down
 * becomes a press, move a drag, and up or cancel a release. Each event is encoded into a
 * ParamsPacket and handed to a ServiceLauncher created with the view. If no device service is
 * connected, the page shows a hint, starts the device state activity and finishes instead of
 * sending.
 */
package com.jalmezo.multimobile.module.sensor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.d.message.ParamsPacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.module.base.PortraitFragment;
import com.jalmezo.multimobile.module.keyboard.action.MouseAction;

/**
 * The touch screen page: the finger's press, drag and release on the pad go to the TV with the
 * finger's position on the pad.
 */
public class TouchPadFragment extends PortraitFragment {
    private ServiceLauncher sender;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the page's view; only its background and touch handling are set
        // here.
        View pad = super.onCreateView(inflater, container, savedInstanceState);
        pad.setBackgroundResource(R.color.touch_pad_color);
        sender = new ServiceLauncher(getActivity());
        pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MouseAction action;
                // The action is masked, so events from extra fingers fall through to default and
                // are consumed without sending.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        action = MouseAction.LEFT_PRESS;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        action = MouseAction.LEFT_PRESS_MOVE;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        action = MouseAction.LEFT_PRESS_RELEASE;
                        break;
                    default:
                        return true;
                }
                // Coordinates are in the pad's own pixels, cut to short, so 123.7 is sent as 123.
                sendTouchEvent((byte) action.getValue(), (short) event.getX(), (short) event.getY());
                return true;
            }
        });
        return pad;
    }

    private void sendTouchEvent(byte action, short x, short y) {
        // The connection is checked on every event, so the first touch after it drops leads away
        // from the page.
        if (GlobalServiceManager.service == null || !GlobalServiceManager.service.isConnected()) {
            Snackbar.make(getView(), R.string.no_connected_hint, Snackbar.LENGTH_SHORT).show();
            // Blocks the calling thread for 200 ms between showing the hint and leaving.
            SystemClock.sleep(200);
            MinaApp.startDevStateActivity(getActivity());
            getActivity().finish();
            return;
        }
        ParamsPacket packet = new ParamsPacket();
        // The buffer is sized by the packet before encode fills it; the fourth parameter is always
        // 0 here.
        byte[] data = new byte[packet.getPacketLength()];
        packet.setParams(action, x, y, (short) 0);
        packet.encode(data);
        sender.requestSendPacket(data);
    }
}
