/*
 * Stand-in for the old LibVLC Android API (org.videolan.libvlc), which no registry serves here. It
 * is a renderer stand-in: it decodes nothing, keeps the player's state and posts the events a
 * player gives. Only the members this app calls exist.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** Hands the player's events to every added Handler: a message whose data holds "event". */
public class EventHandler {
    public static final int MediaParsedChanged = 1;
    public static final int MediaPlayerPlaying = 2;
    public static final int MediaPlayerPaused = 3;
    public static final int MediaPlayerStopped = 4;
    public static final int MediaPlayerEndReached = 5;
    public static final int MediaPlayerEncounteredError = 6;
    public static final int MediaPlayerPositionChanged = 7;
    public static final int MediaPlayerVout = 8;
    public static final int HardwareAccelerationError = 9;

    private static final EventHandler instance = new EventHandler();
    private final List<Handler> handlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event, Bundle data) {
        data.putInt("event", event);
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler);
            msg.setData(new Bundle(data));
            handler.sendMessage(msg);
        }
    }
}
