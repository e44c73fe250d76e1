/*
 * Plays audio for the app with one MediaPlayer that clients drive through the ServiceStub binder:
 * open or openFile picks what to play, then play, pause, next, prev and seek control it. Loading
 * resets the player, prepares it synchronously and broadcasts META_CHANGED, and the stub's open
 * methods then broadcast QUEUE_CHANGED. The queue, its position, the prepared flag and the track
 * details are shared between the stub and the player's completion callback, and both hold the
 * stub's monitor while they use them. When a track ends, playback moves to the next queue entry,
 * or stops after the last entry or a single file.
 */
package com.jalmezo.multimobile;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.music.utils.ITimberService;

import java.io.File;
import java.io.IOException;

/**
 * Plays one queue on the phone with android.media.MediaPlayer: media store audio ids with a start
 * position, or one file path. Clients hear of changes by broadcast.
 */
public class TimberService extends Service {
    /**
     * The four actions below are sent only to receivers in this app's package, through
     * notifyChange.
     */
    public static final String META_CHANGED = "com.jalmezo.multimobile.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.jalmezo.multimobile.playstatechanged";
    public static final String POSITION_CHANGED = "com.jalmezo.multimobile.positionchanged";
    public static final String QUEUE_CHANGED = "com.jalmezo.multimobile.queuechanged";
    private static final String tag = "TimberService";

    /**
     * The stub's monitor guards all playback state: its methods are synchronized on it, and the
     * completion listener locks it as well.
     */
    private final ServiceStub binder = new ServiceStub();
    private MediaPlayer player;
    /**
     * True only after prepare succeeds. Every control and getter on the stub checks it, so a track
     * that failed to open gives 0, false or no action.
     */
    private boolean prepared = false;
    /** Media store ids; null while a single file is open. */
    private long[] queue;
    /**
     * An index into queue. open stores it without a range check.
     */
    private int queuePosition;
    private String trackName;
    private String artistName;
    /**
     * This is 0 when the store had no row for the entry, or when a single file is open.
     */
    private long albumId;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Holds the same monitor as the stub's synchronized methods, so the queue cannot
                // change while this choice is made.
                synchronized (binder) {
                    // With a queue of 3 at position 1, playback moves on to index 2. At position 2
                    // it stops instead of wrapping, although next() itself wraps. A single file
                    // (queue null) also stops.
                    if (queue != null && queuePosition < queue.length - 1) {
                        binder.next();
                    } else {
                        binder.stop();
                    }
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Carries the position in milliseconds after the seek, read back through the stub.
                notifyChange(new Intent(POSITION_CHANGED).putExtra("position", binder.position()));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to re-create the service if it is killed; the intent itself is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private void notifyChange(Intent intent) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /**
     * Makes the current queue entry the loaded track, reading its title, artist and album from the
     * media store.
     */
    private void loadQueueEntry() {
        // queuePosition must lie inside queue, or the array read throws.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[queuePosition]);
        // The old values are cleared first, so a missing store row leaves null and 0 rather than
        // the previous track's details.
        trackName = null;
        artistName = null;
        albumId = 0;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackName = cursor.getString(0);
                artistName = cursor.getString(1);
                albumId = cursor.getLong(2);
            }
            cursor.close();
        }
        load(uri, null);
    }

    private void load(Uri uri, String path) {
        // reset returns the player to its idle state, where setDataSource is allowed again;
        // prepared stays false until prepare succeeds.
        player.reset();
        prepared = false;
        try {
            if (path != null) {
                player.setDataSource(path);
            } else {
                player.setDataSource(this, uri);
            }
            // prepare blocks the calling thread until the track is ready.
            player.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            Logger.log(tag, "---cannot open " + (path != null ? path : uri) + ": " + e);
        }
        notifyChange(new Intent(META_CHANGED));
    }

    public class ServiceStub extends Binder implements ITimberService {

        public TimberService getService() {
            return TimberService.this;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized void open(long[] list, int position) {
            // Cloning the array means later changes to the caller's array do not alter the queue.
            queue = list.clone();
            queuePosition = position;
            loadQueueEntry();
            // This comes after the META_CHANGED that load sends.
            notifyChange(new Intent(QUEUE_CHANGED));
        }

        @Override
        public synchronized void openFile(String path) {
            // A null queue marks single-file mode: next and prev then seek to 0, and completion
            // stops playback.
            queue = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                trackName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artistName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (RuntimeException e) {
                trackName = null;
                artistName = null;
            }
            if (trackName == null) {
                String name = new File(path).getName();
                // The extension is cut at the last dot: "song.live.mp3" becomes "song.live". A
                // name with no dot, or whose only dot is first such as ".hidden", is kept whole.
                trackName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            }
            albumId = 0;
            load(null, path);
            notifyChange(new Intent(QUEUE_CHANGED));
        }

        @Override
        public synchronized void play() {
            // The guard stops an unprepared player from being started and stops a second
            // PLAYSTATE_CHANGED for a track that is already playing.
            if (prepared && !player.isPlaying()) {
                player.start();
                notifyChange(new Intent(PLAYSTATE_CHANGED));
            }
        }

        @Override
        public synchronized void pause() {
            if (prepared && player.isPlaying()) {
                player.pause();
                notifyChange(new Intent(PLAYSTATE_CHANGED));
            }
        }

        /**
         * Pauses and rewinds, so that play starts the track again.
         */
        @Override
        public synchronized void stop() {
            // pause acts only while playing, and seek returns 0 without seeking when nothing is
            // prepared.
            pause();
            seek(0);
        }

        /**
         * Moves on and plays, wrapping from the last entry to the first; a single file starts again.
         */
        @Override
        public synchronized void next() {
            if (queue != null) {
                // With a queue of 4 at position 3, (3 + 1) % 4 gives 0.
                queuePosition = (queuePosition + 1) % queue.length;
                loadQueueEntry();
            } else {
                seek(0);
            }
            // If loading failed, prepared is false and play does nothing.
            play();
        }

        /**
         * Moves back and plays, wrapping from the first entry to the last; unless forced, a track
         * past its first two seconds starts again instead.
         */
        @Override
        public synchronized void prev(boolean forcePrevious) {
            // At 1500 ms the previous entry loads; at 5000 ms the current track restarts. An
            // unprepared track reports position 0, so it moves back. From position 0 of 4, (0 + 4
            // - 1) % 4 gives 3.
            if (queue != null && (forcePrevious || position() <= 2000)) {
                queuePosition = (queuePosition + queue.length - 1) % queue.length;
                loadQueueEntry();
            } else {
                seek(0);
            }
            play();
        }

        @Override
        public synchronized long seek(long position) {
            if (!prepared) {
                return 0;
            }
            // The position is in milliseconds, cast to int for seekTo. When the seek finishes, the
            // listener broadcasts POSITION_CHANGED. The requested value is returned, not the
            // position actually reached.
            player.seekTo((int) position);
            return position;
        }

        @Override
        public synchronized long position() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public synchronized long duration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public synchronized boolean isPlaying() {
            return prepared && player.isPlaying();
        }

        @Override
        public synchronized String getTrackName() {
            return trackName;
        }

        @Override
        public synchronized String getArtistName() {
            return artistName;
        }

        @Override
        public synchronized long getAlbumId() {
            return albumId;
        }
    }
}
