/*
 * Stand-in for the old LibVLC Android API (org.videolan.libvlc), which no registry serves here. It
 * is a renderer stand-in: it decodes nothing, keeps the player's state and posts the events a
 * player gives. Only the members this app calls exist.
 */
package org.videolan.libvlc;

/** The addresses played, of which the stand-in keeps the current one. */
public class MediaList {
    private String current;

    void set(String mrl) {
        current = mrl;
    }

    public String getMRL(int position) {
        return position == 0 ? current : null;
    }
}
