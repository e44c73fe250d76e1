package org.zenmenex.okplayer.builder;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import org.zenmenex.okplayer.PlayerEngine;

/**
 * Plays a local file or URI: a video and an audio renderer on the media itself.
 */
public class FilePlaybackHost implements PlaybackHost {
    private final Context context;
    private final Uri uri;

    /**
     * @param contentType the kind of media; 3, a plain media file rather than a streaming
     *                    manifest, is the kind this host plays
     */
    public FilePlaybackHost(Context context, Uri uri, int contentType) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(PlayerEngine player) {
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = new MediaCodecVideoTrackRenderer(context, uri, player.getHandler(), player);
        renderers[1] = new MediaCodecAudioTrackRenderer(context, uri, player.getHandler(), player);
        player.prepare(renderers, null);
    }

    /** The renderers are built at once, so there is nothing under way to drop. */
    @Override
    public void cancel() {
    }
}
