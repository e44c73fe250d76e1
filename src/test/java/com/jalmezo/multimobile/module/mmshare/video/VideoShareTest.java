/*
 * Checks the video tab and the video player screen under Robolectric. The list test fills
 * MinaApp.videoItems through VideoStore, served as the media store. The player tests skip the
 * store: addVideo puts items straight into MinaApp.videoItems, and the player is opened with an
 * item's index as the "share_pos" extra. A connected TV box records the messages sent when the
 * share switch is used.
 */
package com.jalmezo.multimobile.module.mmshare.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.module.mmshare.MediaShareActivity;
import com.jalmezo.multimobile.module.mmshare.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

    /** The host's media store: two videos. */
    public static class VideoStore extends Host.MediaStoreProvider {
        /**
         * Returns the same two rows for any URI or selection. Values are placed by position, not
         * by name. The assertions read index 0 as the media id, 1 as the path, 5 as the width and
         * 7 as the duration, so the app's projection must list its columns in that order. The
         * second row's album is null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "/sdcard/Movies/a.mp4", "Alpha", "Trips", "Ann", "1280", "720", 5000});
            cursor.addRow(new Object[]{8, "/sdcard/Movies/b.mp4", "Beta", null, "Bob", "640", "360", 3000});
            return cursor;
        }
    }

    /**
     * Appends to MinaApp.videoItems, whose order is what share_pos indexes. It registers the same
     * duration, a 1280x720 size and rotation 0 under the path with the shadow retriever.
     */
    private static void addVideo(long id, String path, String title, String album, long durationMs) {
        VideoItem video = new VideoItem();
        video.mediaId = id;
        video.path = path;
        video.title = title;
        video.album = album;
        video.artist = "Artist";
        video.width = "1280";
        video.height = "720";
        video.duration = durationMs;
        MinaApp.videoItems.add(video);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    /**
     * share_pos is an index into MinaApp.videoItems. setup() runs the activity up to resumed, and
     * the idle then runs its posted startup work.
     */
    private static ActivityController<VideoShareActivity> open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoShareActivity.class).putExtra("share_pos", position);
        ActivityController<VideoShareActivity> controller = Robolectric.buildActivity(VideoShareActivity.class, intent).setup();
        Host.idle();
        return controller;
    }

    private static String text(VideoShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tab 2 is the video tab; selecting it loads both store rows into MinaApp.videoItems in the
     * store's order.
     */
    @Test
    public void videoTabListsTheStoreAndOpensTheTappedVideo() {
        Robolectric.setupContentProvider(VideoStore.class, "media");
        VideoListFragment.instance = null;
        MediaShareActivity host = Robolectric.buildActivity(MediaShareActivity.class).setup().get();
        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(2).select();
        Host.idle();
        assertEquals(2, MinaApp.videoItems.size());
        VideoItem second = MinaApp.videoItems.get(1);
        assertEquals("/sdcard/Movies/b.mp4", second.path);
        assertEquals("640", second.width);
        assertEquals(3000, second.duration);
        assertEquals(8, second.mediaId);

        ListView list = host.findViewById(R.id.list_view_video);
        // The shadow ListView has no rows until populateItems builds them, and performItemClick
        // needs them.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("share_pos", -1));
    }

    @Test
    public void playsPausesAndMovesOnAtTheEnd() {
        addVideo(7, "/sdcard/Movies/a.mp4", "Alpha", "Trips", 5000);
        addVideo(8, "/sdcard/Movies/b.mp4", "Beta", "", 3000);
        ActivityController<VideoShareActivity> controller = open(0);
        VideoShareActivity activity = controller.get();

        assertEquals("Alpha", text(activity, R.id.video_title));
        assertEquals("Trips", text(activity, R.id.video_album));
        assertEquals("0:05", text(activity, R.id.video_duration));
        Host.idleFor(2100);
        assertEquals("0:02", text(activity, R.id.video_elapsed_time));

        activity.findViewById(R.id.playpausefloating).performClick();
        Host.idleFor(1000);
        assertEquals("0:02", text(activity, R.id.video_elapsed_time));
        activity.findViewById(R.id.playpausefloating).performClick();
        Host.idleFor(3000);

        assertEquals("Beta", text(activity, R.id.video_title));
        // Beta's album is empty, so the album line shows the artist instead.
        assertEquals("Artist", text(activity, R.id.video_album));
        assertEquals("0:03", text(activity, R.id.video_duration));

        // Leaving and coming back stays on the video that plays; closing it while it plays ends cleanly.
        controller.pause().resume();
        assertEquals("Beta", text(activity, R.id.video_title));
        // Pause and resume keep Beta. The full teardown while playing must raise nothing during
        // the 300 ms that follow.
        controller.pause().resume().pause().stop().destroy();
        Host.idleFor(300);
    }

    @Test
    public void shareSwitchHandsTheVideoToTheTv() throws Exception {
        addVideo(7, "/sdcard/Movies/a.mp4", "Alpha", "Trips", 5000);
        addVideo(8, "/sdcard/Movies/b.mp4", "Beta", "Clips", 3000);
        TvBox tv = Host.connectTv();
        try {
            VideoShareActivity activity = open(0).get();
            Host.idleFor(1500);
            Switch share = activity.findViewById(R.id.share_switch);
            share.setChecked(true);
            String open = tv.received.poll(5, TimeUnit.SECONDS);
            assertTrue(open, open.startsWith("open file type=7 code=&MV"));
            int position = Integer.parseInt(open.replaceAll(".* position=(\\d+) .*", "$1"));
            assertTrue(open, position >= 1500 && position < 1600);
            assertTrue(open, open.endsWith(":8085/sdcard/Movies/a.mp4"));

            activity.findViewById(R.id.next).performClick();
            String play = tv.received.poll(5, TimeUnit.SECONDS);
            assertTrue(play, play.startsWith("play type=8 code=&MV"));
            assertTrue(play, play.endsWith(":8085/sdcard/Movies/b.mp4"));

            share.setChecked(false);
            // Ending the share sends play control then stop, and the switch must stay off.
            assertEquals("play control", tv.received.poll(5, TimeUnit.SECONDS));
            assertEquals("stop", tv.received.poll(5, TimeUnit.SECONDS));
            assertFalse(share.isChecked());
        } finally {
            Host.disconnectTv(tv);
        }
    }
}
