/*
 * Stand-in for the old LibVLC Android API (org.videolan.libvlc), which no registry serves here. It
 * is a renderer stand-in: it decodes nothing, keeps the player's state and posts the events a
 * player gives. Only the members this app calls exist.
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
