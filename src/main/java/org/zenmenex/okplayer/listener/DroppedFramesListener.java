/*
 * Callbacks for video-quality events: dropped frame counts, audio and video format switches and
 * bandwidth samples. EventLogger implements them by logging.
 */
package org.zenmenex.okplayer.listener;

import com.google.android.exoplayer.chunk.Format;

public interface DroppedFramesListener {
    void onDroppedFrames(int count, long elapsed);

    void onVideoFormatChanged(Format format, int trigger, long mediaTimeMs);

    void onAudioFormatChanged(Format format, int trigger, long mediaTimeMs);

    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
}
