package com.jalmezo.multimobile.module.mmshare.music.init;

import android.content.Context;
import android.content.Intent;

import com.jalmezo.multimobile.TimberService;

/**
 * Starts the music service at app start, so the player is up before any screen binds it.
 */
public class MusicInitializer {

    public static void initialize(Context context) {
        context.startService(new Intent(context, TimberService.class));
    }
}
