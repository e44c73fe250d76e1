package org.zenmenex.okplayer.listener;

import android.os.SystemClock;

import com.google.android.exoplayer.chunk.Format;
import com.jalmezo.multimobile.logging.Logger;

/**
 * Logs what a player tells it, with the time since its session started.
 */
public class EventLogger implements PlayerStateListener, DroppedFramesListener {
    private static final String tag = "EventLogger";
    private long sessionStartMs;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Logger.log(tag, "start [0]");
    }

    public void endSession() {
        Logger.log(tag, "end [" + time() + "]");
    }

    private long time() {
        return SystemClock.elapsedRealtime() - sessionStartMs;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Logger.log(tag, "state [" + time() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Logger.log(tag, "playerFailed [" + time() + "] " + e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger.log(tag, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", "
                + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Logger.log(tag, "droppedFrames [" + time() + ", " + count + "]");
    }

    @Override
    public void onVideoFormatChanged(Format format, int trigger, long mediaTimeMs) {
        Logger.log(tag, "videoFormat [" + time() + ", " + trigger + "]");
    }

    @Override
    public void onAudioFormatChanged(Format format, int trigger, long mediaTimeMs) {
        Logger.log(tag, "audioFormat [" + time() + ", " + trigger + "]");
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        Logger.log(tag, "bandwidth [" + time() + ", " + bytes + ", " + bitrateEstimate + "]");
    }
}
