/*
 * Reads every audio row in the media store whose IS_MUSIC flag is not 0, sorted by title, and
 * turns each row into a MediaItem, mapping the columns to constructor arguments in order.
 */
package com.jalmezo.multimobile.module.mmshare.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalmezo.multimobile.module.mmshare.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The media store's music as MediaItems.
 */
public class SongLoader {

    public static List<MediaItem> loadSongs(Context context) {
        List<MediaItem> songs = new ArrayList<>();
        // The order of this array fixes the indexes 0 to 9 read below; the two must change
        // together.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
        // Rows flagged 0 for IS_MUSIC are left out, and the rest come back sorted by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list, not an error.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new MediaItem(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
                        cursor.getInt(7), cursor.getString(8), cursor.getLong(9)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return songs;
    }
}
