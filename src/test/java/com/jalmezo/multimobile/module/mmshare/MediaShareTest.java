/*
 * Drives the media share screens under Robolectric with a TV box connected and checks what reaches
 * the TV. Each test builds its media first. song() writes a one-second WAV and registers its
 * metadata with the shadow retriever and player, and AudioStore serves songs as the device's media
 * store. pick() opens a tab and hands paths straight to the picker's listener. openPlayer() then
 * taps the first listed song and starts the player from the intent that tap fires, and the TV's
 * received and fetched queues are read in the order the app sends. host() runs before each test.
 */
package com.jalmezo.multimobile.module.mmshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.TimberService;
import com.jalmezo.multimobile.app.HomeActivity;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.module.mmshare.music.MusicListFragment;
import com.jalmezo.multimobile.module.mmshare.music.MusicShareActivity;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicPlayer;
import com.jalmezo.multimobile.module.mmshare.picture.PictureListFragment;
import com.jalmezo.multimobile.module.mmshare.video.VideoListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The media share screen's music and picture tabs, the music player screen, and sharing to the TV. */
@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
    /**
     * Gives each test a fresh directory for its WAV and picture files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        MusicListFragment.instance = null;
        PictureListFragment.instance = null;
        VideoListFragment.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The host's media store: its music, by media id, title and path. */
    public static class AudioStore extends Host.MediaStoreProvider {
        /**
         * Rows as {media id (Long), title, path}, in the order of named; a test sets it before
         * registering the provider, and query reads it on every call.
         */
        static Object[][] songs;
        /**
         * Column names for song[0], song[1] and song[2]; a requested column not listed here stays
         * null in the row.
         */
        private static final String[] named = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};

        /**
         * Returns every song for the whole audio collection URI, or only the song whose id is
         * appended to it. Any other URI gets an empty cursor with the requested columns. Rows
         * follow the caller's projection: for projection {TITLE, _ID} and song {11L, "First Song",
         * path} the row is {"First Song", 11L}. Selection, arguments and sort order are ignored,
         * so rows keep the order of songs.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> columns = Arrays.asList(projection);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] song : songs) {
                if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        || uri.equals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) song[0]))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < named.length; i++) {
                        if (columns.contains(named[i])) {
                            row[columns.indexOf(named[i])] = song[i];
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }

    /** One second of silence as a WAV file, with the host's metadata for it. */
    private File song(String name, String title) throws Exception {
        // A 44-byte PCM WAV header plus 16000 data bytes. Mono at 8000 samples per second and 16
        // bits is 16000 bytes per second, so the data lasts one second. The whole file is 16044
        // bytes, the size the TV's fetch reports.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus its first 8 bytes: 16044 - 8 = 36 + 16000. Then
        // comes a 16-byte fmt chunk: format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000, block
        // align 2, 16 bits per sample. Last is the data chunk's id and size.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(16000);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), wav.array());
        // Registered under the exact path string, so lookups must use file.getPath(). A copy with
        // no entries here shows up in the list under its file name, not this title.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Without media info for this data source the shadow MediaPlayer can't prepare it. A 1000
        // ms duration and 0 ms preparation delay let playback start at once and give the seek bar
        // its max of 1000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /** Opens the share screen on a tab, presses its button and picks the given paths in the picker. */
    private static Activity pick(int tab, String... paths) {
        Activity screen = Robolectric.buildActivity(MediaShareActivity.class).setup().get();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Runs posted work so the tab switch completes before the button is pressed; tab 0 is
        // pictures and tab 1 is music.
        Host.idle();
        screen.findViewById(R.id.fab).performClick();
        Host.idle();
        // Skips the picker's own UI: the selection listener is read from the latest dialog's
        // callbacks field, so the button must have shown that dialog last. Paths go to it as if
        // the user confirmed them, files and folders alike.
        DialogSelectionListener picker = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "callbacks");
        picker.onSelectedFilePaths(paths);
        return screen;
    }

    /** A finger's tap on a list row, as the list itself receives it. */
    private static void tapRow(AbsListView list, int position) {
        // getChildAt counts from the first visible row, so position is a visible index; 0 is the
        // top row in these tests.
        View row = list.getChildAt(position);
        // Touches the row's vertical middle, 10 px from the left edge, so the list maps the point
        // to that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later, a short press the list takes as a tap, not a long press. The
        // 500 ms idle afterwards lets the click that the list posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        Host.idleFor(500);
    }

    /** Picks the paths on the music tab, taps the first of the songs listed and opens the player on it. */
    private static MusicShareActivity openPlayer(int songs, String... paths) {
        Activity screen = pick(1, paths);
        AbsListView list = screen.findViewById(R.id.list_view_music);
        // Loading is asynchronous: both the app's item list and the visible rows must reach the
        // song count within 5 seconds.
        Host.idleUntil(() -> MinaApp.mediaItems.size() == songs && list.getChildCount() == songs, 5000);
        // Row 0 must be the first song, since the player is opened by tapping it.
        assertEquals("First Song", ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getText().toString());

        tapRow(list, 0);
        // Under Robolectric the tap only records the started intent. The player is then built from
        // that same intent so it gets its extras.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicShareActivity.class.getName(), open.getComponent().getClassName());
        MusicShareActivity player = Robolectric.buildActivity(MusicShareActivity.class, open).setup().get();
        // The track is prepared asynchronously; this waits until MusicPlayer reports the first
        // song's name.
        Host.idleUntil(() -> "First Song".equals(MusicPlayer.getTrackName()), 5000);
        return player;
    }

    /**
     * Waits up to 5 seconds for the next message the TV box received.
     */
    private static String next(TvBox tv) throws InterruptedException {
        return tv.received.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Plays 400 ms here, pauses, then shares. The TV must open the first song at the paused
     * position and fetch the whole file. It must get a play message for the next song, then play
     * control and stop when sharing ends.
     */
    @Test
    public void musicIsPickedPlayedAndSharedToTheTv() throws Exception {
        File first = song("first.wav", "First Song");
        File second = song("second.wav", "Second Song");
        Host.provideService(TimberService.class);
        // The finally block disconnects the TV even when an assertion fails.
        TvBox tv = Host.connectTv();
        try {
            MusicShareActivity player = openPlayer(2, first.getPath(), second.getPath());
            assertEquals("First Song", ((TextView) player.findViewById(R.id.song_title)).getText().toString());

            player.findViewById(R.id.playpausefloating).performClick();
            assertTrue(MusicPlayer.isPlaying());
            // 400 ms of play between the two clicks, so the paused position is at least 400.
            Host.idleFor(400);
            player.findViewById(R.id.playpausefloating).performClick();
            assertFalse(MusicPlayer.isPlaying());

            // The TV starts where the phone stopped.
            int stoppedAt = (int) MusicPlayer.getPosition();
            // The position is read after pausing, so it no longer moves and the TV message must
            // carry exactly this value.
            assertTrue(stoppedAt >= 400);
            Switch share = player.findViewById(R.id.share_switch);
            share.setChecked(true);
            String sent = next(tv);
            // Message shape: the verb, type, code, the Wi-Fi address as title, the position in ms,
            // then a URL made of that address, port 8085 and the file's path.
            assertTrue(sent, sent.startsWith("open file type=1 code=&MA title=127.0.0.1 position=" + stoppedAt + " "));
            assertTrue(sent, sent.endsWith("url=http://127.0.0.1:8085" + first.getPath()));
            String fetched = tv.fetched.poll(5, TimeUnit.SECONDS);
            // 16044 bytes is the whole WAV from song(): 44 header bytes plus 16000 data bytes.
            assertTrue(fetched, fetched.endsWith("HTTP 200, 16044 bytes, 1000 ms"));
            SeekBar progress = player.findViewById(R.id.song_progress);
            // Max 1000 is the song's duration in ms, and progress must stay at the paused
            // position.
            Host.idleUntil(() -> progress.getMax() == 1000 && progress.getProgress() == stoppedAt, 5000);

            player.findViewById(R.id.next).performClick();
            Host.idleFor(300);
            sent = next(tv);
            // With the file already open on the TV, a track change is sent as play, not open file,
            // and carries the second song's path.
            assertTrue(sent, sent.startsWith("play type=1 code=&MA title=127.0.0.1 "));
            assertTrue(sent, sent.endsWith("url=http://127.0.0.1:8085" + second.getPath()));

            share.setChecked(false);
            // Turning sharing off sends these two messages, in this order.
            assertEquals("play control", next(tv));
            assertEquals("stop", next(tv));
        } finally {
            Host.disconnectTv(tv);
        }
    }

    /**
     * Picks the folder, not the files. Both songs are in the store with ids 11 and 12, and next
     * must move playback to the second.
     */
    @Test
    public void nextPlaysTheNextSongOfThePickedFolder() throws Exception {
        File first = song("first.wav", "First Song");
        File second = song("second.wav", "Second Song");
        AudioStore.songs = new Object[][]{{11L, "First Song", first.getPath()}, {12L, "Second Song", second.getPath()}};
        // Registers AudioStore under the media store's authority, "media", so the app's MediaStore
        // queries reach it.
        Robolectric.setupContentProvider(AudioStore.class, "media");
        for (long id = 11; id <= 12; id++) {
            // Songs in the store can be opened by content URI, as in the collection URI with /11
            // appended. Each such URI needs its own media info, or the shadow player can't prepare
            // it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Host.provideService(TimberService.class);
        MusicShareActivity player = openPlayer(2, folder.getRoot().getPath());
        // Opening the player on a song starts playback with no click.
        Host.idleUntil(() -> MusicPlayer.isPlaying(), 5000);

        player.findViewById(R.id.next).performClick();
        Host.idleUntil(() -> "Second Song".equals(MusicPlayer.getTrackName()), 5000);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Second Song", ((TextView) player.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void pickedFolderListsItsIndexedAndUnindexedSongsOnce() throws Exception {
        File first = song("first.wav", "First Song");
        File second = new File(folder.getRoot(), "second.wav");
        Files.copy(first.toPath(), second.toPath());
        AudioStore.songs = new Object[][]{{11L, "First Song", first.getPath()}};
        Robolectric.setupContentProvider(AudioStore.class, "media");

        Activity screen = pick(1, folder.getRoot().getPath());
        AbsListView list = screen.findViewById(R.id.list_view_music);
        Host.idleUntil(() -> list.getChildCount() == 2, 5000);
        assertEquals("First Song", MinaApp.mediaItems.get(0).title);
        assertEquals("second", MinaApp.mediaItems.get(1).title);
        // Exactly 2, so the indexed file is not added a second time by the folder scan.
        assertEquals(2, MinaApp.mediaItems.size());
    }

    /**
     * Shares before anything plays here. The test passes once the play/pause icon's progress
     * field, read from the drawable by reflection, reaches 0.
     */
    @Test
    public void sharedBeforeItPlaysHereTheButtonShowsTheTvPlaying() throws Exception {
        File song = song("first.wav", "First Song");
        Host.provideService(TimberService.class);
        TvBox tv = Host.connectTv();
        try {
            MusicShareActivity player = openPlayer(1, song.getPath());
            ((Switch) player.findViewById(R.id.share_switch)).setChecked(true);
            Object icon = ((ImageView) player.findViewById(R.id.playpausefloating)).getDrawable();
            Host.idleUntil(() -> ReflectionHelpers.<Float>getField(icon, "progress") == 0f, 5000);
        } finally {
            Host.disconnectTv(tv);
        }
    }

    /**
     * Only the .png of the picked folder is scanned, so notes.txt is left out. Tapping the
     * picture's cell shares it at position 0.
     */
    @Test
    public void pickedPictureIsListedAndShownOnTheTv() throws Exception {
        File picture = folder.newFile("holiday photo.png");
        folder.newFile("notes.txt");
        TvBox tv = Host.connectTv();
        try {
            Activity screen = pick(0, folder.getRoot().getPath());
            Host.idleUntil(() -> MinaApp.scanFiles.size() == 1, 5000);
            assertEquals(picture, MinaApp.scanFiles.get(0));
            AbsListView grid = screen.findViewById(R.id.grid_view_picture);
            Host.idleUntil(() -> grid.getChildCount() == 1, 2000);

            tapRow(grid, 0);
            String sent = next(tv);
            assertTrue(sent, sent.startsWith("open file type=1 code=&MP title=127.0.0.1 position=0 "));
            assertTrue(sent, sent.endsWith("url=http://127.0.0.1:8085" + picture.getPath()));
            String fetched = tv.fetched.poll(5, TimeUnit.SECONDS);
            // The picture file was created empty, so the fetch serves 0 bytes.
            assertTrue(fetched, fetched.endsWith("HTTP 200, 0 bytes, 0 ms"));

            // The Up arrow leads to home: the screen's parent, as the system reads it from the manifest.
            assertEquals(HomeActivity.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
        } finally {
            Host.disconnectTv(tv);
        }
    }
}
