/*
 * Implements the player state and video-quality listeners by writing one Logger line per callback
 * under the EventLogger tag. It keeps no state, so startSession and endSession only write marker
 * lines, and any call order is accepted.
 */
package org.zenmenex.okplayer.listener;

import com.google.android.exoplayer.chunk.Format;
import com.jalmezo.multimobile.logging.Logger;

/**
 * Logs what a player tells it.
 */
public class EventLogger implements PlayerStateListener, DroppedFramesListener {
    private static final String tag = "EventLogger";

    public void startSession() {
        Logger.log(tag, "---startSession---");
    }

    public void endSession() {
        Logger.log(tag, "---endSession---");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Logger.log(tag, "---onStateChanged, playWhenReady:" + playWhenReady + ", playbackState:" + playbackState);
    }

    /**
     * This one method serves PlayerStateListener's onError; the exception's string form goes to
     * the log.
     */
    @Override
    public void onError(Exception e) {
        Logger.log(tag, "---onError:" + e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger.log(tag, "---onVideoSizeChanged, width:" + width + ", height:" + height + ", rotation:"
                + unappliedRotationDegrees + ", ratio:" + pixelWidthHeightRatio);
    }

    /**
     * Only the count is logged; elapsed is dropped, as are the formats and media times below.
     */
    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Logger.log(tag, "---onDroppedFrames, count:" + count);
    }

    @Override
    public void onVideoFormatChanged(Format format, int trigger, long mediaTimeMs) {
        Logger.log(tag, "---onVideoFormatChanged, trigger:" + trigger);
    }

    @Override
    public void onAudioFormatChanged(Format format, int trigger, long mediaTimeMs) {
        Logger.log(tag, "---onAudioFormatChanged, trigger:" + trigger);
    }

    /**
     * This fulfils DroppedFramesListener's bandwidth callback; elapsedMs is not logged.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        Logger.log(tag, "---onBandwidthSample, bytes:" + bytes + ", bitrateEstimate:" + bitrateEstimate);
    }
}
