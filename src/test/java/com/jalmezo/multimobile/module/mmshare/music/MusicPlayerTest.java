package com.jalmezo.multimobile.module.mmshare.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.provider.MediaStore;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.TimberService;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicPlayer;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils2;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils2.PlayMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceConnection client = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void bind() {
        Host.provideService(TimberService.class);
        MusicPlayer.bindToService(app, client);
        Host.idle();
        assertNotNull(MusicPlayer.service);
    }

    @After
    public void unbind() {
        MusicPlayer.unbindFromService(app, client);
    }

    @Test
    public void playsAPickedFile() throws Exception {
        String path = "/mnt/sdcard/Music/first.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "First Song");

        MusicPlayer.service.openFile(path);
        assertEquals("First Song", MusicPlayer.getTrackName());
        assertEquals(180000, MusicPlayer.getDuration());
        assertFalse(MusicPlayer.isPlaying());

        MusicPlayer.pause();
        assertTrue(MusicPlayer.isPlaying());
        Host.idleFor(4000);
        assertEquals(4000, MusicPlayer.getPosition());

        MusicPlayer.seek(60000);
        Host.idle();
        assertEquals(60000, MusicPlayer.getPosition());

        MusicPlayer.pause();
        assertFalse(MusicPlayer.isPlaying());
        Host.idleFor(3000);
        assertEquals(60000, MusicPlayer.getPosition());

        String untitled = "/mnt/sdcard/Music/second.track.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(untitled), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicPlayer.service.openFile(untitled);
        assertEquals("second.track", MusicPlayer.getTrackName());
    }

    @Test
    public void nextAndPreviousWrapAroundTheQueue() {
        long[] ids = {11, 12, 13};
        for (long id : ids) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo((int) id * 1000, 0));
        }
        MusicPlayer.open(app, ids, 2, -1, PlayMode.NA, false);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(13000, MusicPlayer.getDuration());

        MusicPlayer.next();
        assertEquals(11000, MusicPlayer.getDuration());
        MusicPlayer.previous(app, true);
        assertEquals(13000, MusicPlayer.getDuration());
        MusicPlayer.previous(app, true);
        assertEquals(12000, MusicPlayer.getDuration());

        // at the end of a track it moves on
        Host.idleFor(12500);
        assertEquals(13000, MusicPlayer.getDuration());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void callsWithoutAServiceAreHarmless() {
        MusicPlayer.unbindFromService(app, client);
        MusicPlayer.pause();
        MusicPlayer.next();
        MusicPlayer.seek(10);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(0, MusicPlayer.getPosition());
        assertEquals(null, MusicPlayer.getTrackName());
    }

    @Test
    public void formatDurationBoundaries() {
        assertEquals("0:00", MusicUtils2.formatDuration(app, 0));
        assertEquals("0:59", MusicUtils2.formatDuration(app, 59));
        assertEquals("1:00", MusicUtils2.formatDuration(app, 60));
        assertEquals("59:59", MusicUtils2.formatDuration(app, 3599));
        assertEquals("1:00:00", MusicUtils2.formatDuration(app, 3600));
        assertEquals("10:01:05", MusicUtils2.formatDuration(app, 36065));
    }
}
