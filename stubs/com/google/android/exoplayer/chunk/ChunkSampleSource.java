/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer.chunk;

import java.io.IOException;

public final class ChunkSampleSource {
    private ChunkSampleSource() {
    }

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }
}
