/*
 * Stand-in for the old LibVLC Android API (org.videolan.libvlc), which no registry serves here. It
 * is a renderer stand-in: it decodes nothing, keeps the player's state and posts the events a
 * player gives. Only the members this app calls exist.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.view.Surface;

import org.videolan.vlc.interfaces.IVideoPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibVLC {
    /** The CPU's ARM architecture version, read from the machine; 0 for any other CPU. */
    private static final int cpuVersion = cpuVersion(System.getProperty("os.arch", ""));
    public static boolean mWithNeon = cpuVersion >= 7;
    public static boolean mWithFpu = cpuVersion >= 6;

    private final MediaList mediaList = new MediaList();
    private boolean playing;
    private int audioTrack;
    private int spuTrack = -1;

    static int cpuVersion(String arch) {
        if (arch.startsWith("aarch64") || arch.startsWith("arm64")) {
            return 8;
        }
        Matcher m = Pattern.compile("^armv(\\d)").matcher(arch);
        if (m.find()) {
            return Integer.parseInt(m.group(1));
        }
        return arch.startsWith("arm") ? 7 : 0;
    }

    /** The stand-in's library is its own classes, so it is always found. */
    public static boolean getLibPath() {
        return true;
    }

    public static int getCpuVer() {
        return cpuVersion;
    }

    public static boolean isLibExist() {
        return true;
    }

    LibVLC() {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    /** Plays the address: it becomes the list's first entry, then playing and one video output are reported. */
    public void playMRL(String mrl) {
        mediaList.set(mrl);
        playing = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
        Bundle vout = new Bundle();
        vout.putInt("data", 1);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, vout);
    }

    /** Reports the stream's size, as its address names it (WIDTHxHEIGHT), to the player view. */
    public void attachSurface(Surface surface, IVideoPlayer player) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(String.valueOf(mediaList.getMRL(0)));
        if (m.find()) {
            int width = Integer.parseInt(m.group(1));
            int height = Integer.parseInt(m.group(2));
            player.setSurfaceSize(width, height, width, height, 1, 1);
        }
    }

    public void detachSurface() {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /** Returns 0, the track being set. */
    public int setAudioTrack(int index) {
        audioTrack = index;
        return 0;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public int setSpuTrack(int index) {
        spuTrack = index;
        return 0;
    }

    public int getVideoTracksCount() {
        return mediaList.getMRL(0) == null ? 0 : 1;
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    public void setHardwareAcceleration(int mode) {
    }
}
