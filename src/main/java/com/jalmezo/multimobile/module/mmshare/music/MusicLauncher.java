package com.jalmezo.multimobile.module.mmshare.music;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;

/**
 * Opens the music player screen on the shared music list, from its first song.
 */
public class MusicLauncher {

    public static void launch(Activity activity) {
        // The player screen cannot open on an empty list: ask for songs instead, as the music tab
        // does.
        if (MinaApp.mediaItems.isEmpty()) {
            Toast.makeText(activity, R.string.choose_musics_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(new Intent(activity, MusicShareActivity.class).putExtra("share_pos", 0));
    }
}
