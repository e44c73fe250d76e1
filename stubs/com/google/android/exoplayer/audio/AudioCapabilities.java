/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer.audio;

import android.content.Intent;
import android.media.AudioManager;

/** What the audio output can play, from the HDMI plug broadcast. */
public final class AudioCapabilities {
    private final int maxChannelCount;

    AudioCapabilities(Intent hdmiPlug) {
        maxChannelCount = hdmiPlug == null || hdmiPlug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0
                ? 2 : hdmiPlug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2);
    }

    @Override
    public String toString() {
        return "AudioCapabilities[maxChannelCount=" + maxChannelCount + "]";
    }
}
