/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource {
    private HlsSampleSource() {
    }

    public interface EventListener extends ChunkSampleSource.EventListener {
    }
}
