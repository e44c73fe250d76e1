/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(Context context, Uri uri, Handler eventHandler, EventListener eventListener) {
        super(context, uri, eventHandler);
        this.eventListener = eventListener;
    }

    /** Reports the video's size to the listener, on the event handler's thread. */
    @Override
    protected void onMetadata(MediaMetadataRetriever retriever) {
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (width == null || height == null) {
            return;
        }
        final int w = Integer.parseInt(width);
        final int h = Integer.parseInt(height);
        final int degrees = rotation == null ? 0 : Integer.parseInt(rotation);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onVideoSizeChanged(w, h, degrees, 1f);
            }
        });
    }
}
