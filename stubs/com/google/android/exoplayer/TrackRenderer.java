/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public static final long UNKNOWN_TIME_US = -1;

    /** Reads what the renderer needs from its media; the player calls it on prepare. */
    protected void doPrepare() throws ExoPlaybackException {
    }

    protected long getDurationUs() {
        return UNKNOWN_TIME_US;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
