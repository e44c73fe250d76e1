/*
 * Stand-in for the old LibVLC Android API (org.videolan.libvlc), which no registry serves here. It
 * is a renderer stand-in: it decodes nothing, keeps the player's state and posts the events a
 * player gives. Only the members this app calls exist.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.vlc.LibVlcException;

public class Util {
    private static LibVLC instance;

    /** The one LibVLC of the process. */
    public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }
}
