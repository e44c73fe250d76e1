/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

/** A renderer of one media file; what it knows of the media comes from MediaMetadataRetriever. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
    }

    private final Context context;
    private final Uri uri;
    protected final Handler eventHandler;
    private long durationUs = UNKNOWN_TIME_US;

    protected MediaCodecTrackRenderer(Context context, Uri uri, Handler eventHandler) {
        this.context = context;
        this.uri = uri;
        this.eventHandler = eventHandler;
    }

    @Override
    protected void doPrepare() throws ExoPlaybackException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationUs = duration == null ? UNKNOWN_TIME_US : Long.parseLong(duration) * 1000;
            onMetadata(retriever);
        } catch (RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    /** Lets a renderer read more of the media while it is open. */
    protected void onMetadata(MediaMetadataRetriever retriever) {
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }
}
