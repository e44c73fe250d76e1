/*
 * Callback for one bandwidth sample: elapsed milliseconds, bytes and bitrate estimate.
 */
package org.zenmenex.okplayer.listener;

public interface BandwidthSampleListener {
    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
}
