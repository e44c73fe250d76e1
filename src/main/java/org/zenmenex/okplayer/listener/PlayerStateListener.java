/*
 * Callbacks for player state, playback errors, and video size with rotation and pixel ratio.
 */
package org.zenmenex.okplayer.listener;

public interface PlayerStateListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
