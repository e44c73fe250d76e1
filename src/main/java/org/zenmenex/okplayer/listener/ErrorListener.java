/*
 * Callbacks for playback failures, one per kind: decoder setup, crypto, audio track setup and
 * writes, loading a source by id, the DRM session, and a catch-all onError.
 */
package org.zenmenex.okplayer.listener;

import android.media.MediaCodec;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;

import java.io.IOException;

public interface ErrorListener {
    void onError(Exception e);

    void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);

    void onLoadError(int sourceId, IOException e);

    void onDrmSessionManagerError(Exception e);
}
