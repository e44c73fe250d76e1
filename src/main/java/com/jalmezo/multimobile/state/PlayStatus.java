/*
 * Playback state constants; their ordinals follow declaration order, from PLAY_STATUS_ERROR at 0
 * to PLAY_STATUS_NUM at 11.
 */
package com.jalmezo.multimobile.state;

public enum PlayStatus {
    PLAY_STATUS_ERROR,
    PLAY_STATUS_PLAY,
    PLAY_STATUS_STOP,
    PLAY_STATUS_PAUSE,
    PLAY_STATUS_SEEK,
    PLAY_STATUS_EXIT,
    PLAY_STATUS_RESUME,
    PLAY_STATUS_SYNC,
    PLAY_STATUS_RESUMEPLAY,
    PLAY_STATUS_SWITCH_PLAYER,
	PLAY_STATE_END,
	PLAY_STATUS_NUM,
}
