package com.jalmezo.multimobile.module.mmshare.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalmezo.multimobile.util.network.NetworkUtils;

import java.util.Locale;

/**
 * Tells the image downloader whether network images may be fetched, and holds the music screens'
 * helpers for album art, tint and durations.
 */
public class MusicUtils {
    private static MusicUtils instance;
    private final Context context;

    private MusicUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MusicUtils(context);
        }
        return instance;
    }

    /**
     * True while the network is connected.
     */
    public boolean isAvailable() {
        return NetworkUtils.isNetworkConnected(context);
    }

    public enum PlayMode {
        NA
    }

    /**
     * The media store's art of an album.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * The art of one song, by its media store id.
     */
    public static Uri getArtworkUri(long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId)
                .buildUpon().appendPath("albumart").build();
    }

    /**
     * The colour the play/pause drawable is tinted with: the given colour, fully opaque.
     */
    public static int getColor(int color) {
        return color | 0xff000000;
    }

    /**
     * Whole seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
