package com.jalmezo.multimobile.module.mmshare.music.utils;

import android.content.Context;

import com.jalmezo.multimobile.util.network.NetworkUtils;

/**
 * Tells the image downloader whether network images may be fetched.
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
}
