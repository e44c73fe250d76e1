/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer.audio;

/** What the audio output can play; the stand-in tells no outputs apart. */
public final class AudioCapabilities {
}
