/*
 * Runs an ExoPlayer with four renderer slots and relays its callbacks, and those of its renderers
 * and sample sources, to registered listeners. reset() cancels the host, marks the engine
 * preparing, notifies listeners and passes itself to host.buildRenderers; prepare() fills empty
 * renderer slots, attaches the stored surface and hands the renderers to ExoPlayer. computeState()
 * merges the engine's own phase with ExoPlayer's playback state, and notifyStateIfChanged()
 * reports it only when it or playWhenReady changed. destroy() releases the player, after which
 * reset() does nothing.
 */
package org.zenmenex.okplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zenmenex.okplayer.builder.PlaybackHost;
import org.zenmenex.okplayer.listener.BandwidthSampleListener;
import org.zenmenex.okplayer.listener.DecoderListener;
import org.zenmenex.okplayer.listener.DroppedFramesListener;
import org.zenmenex.okplayer.listener.ErrorListener;
import org.zenmenex.okplayer.listener.PlayerStateListener;
import org.zenmenex.okplayer.listener.TrackListener;

/**
 * A wrapper around {@link ExoPlayer} that gets its renderers from a {@link PlaybackHost}
 * and reports playback state to {@link PlayerStateListener}s.
 */
public class PlayerEngine implements ExoPlayer.Listener
        , MediaCodecAudioTrackRenderer.EventListener
        , MediaCodecVideoTrackRenderer.EventListener
        , ChunkSampleSource.EventListener
        , StreamingDrmSessionManager.EventListener
        , HlsSampleSource.EventListener
        , BandwidthMeter.EventListener
        , DebugTextViewHelper.Provider {

    private final ExoPlayer exoPlayer;
    private final PlayerControl playerControl;
    private final Handler handler;
    /**
     * Copy-on-write lets callbacks iterate the listeners while others are added or cleared.
     */
    private final CopyOnWriteArrayList<PlayerStateListener> listeners;
    /**
     * Together with lastState, the last values reported by notifyStateIfChanged; lastState starts
     * at IDLE.
     */
    private boolean lastPlayWhenReady;
    private PlaybackHost host;

    /**
     * Set by destroy(), after which reset() calls return early.
     */
    private boolean released = false;
    private boolean selectionEnabled;
    private int lastState;
    /**
     * Video track index saved when selection mode is enabled and restored when it is disabled.
     */
    private int savedTrackIndex;
    /**
     * The engine's own phase: PREPARING while renderers are being built, BUFFERING once prepare()
     * has handed them to ExoPlayer, IDLE after an error or destroy().
     */
    private int playerState;

    private Surface surface;
    /**
     * Null until prepare() and again after reset(); while null, updateVideoSurface does nothing,
     * so a surface set earlier is sent by prepare().
     */
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;

    // Debug variables.
    private Format currentFormat;

    /**
     * Also receives format and bandwidth events; while it is null, currentFormat is never updated.
     */
    private DroppedFramesListener droppedFramesListener;
    private DecoderListener decoderListener;
    private BandwidthMeter bandwidthMeter;
    private CodecCounters codecCounters;
    private TrackListener trackListener;

    private ErrorListener errorListener;

    public PlayerEngine(PlaybackHost host) {
        this.host = host;

        // The factory arguments are the renderer count, the minimum buffer and the minimum
        // rebuffer time in ms; the count of 4 must match the four slots prepare() fills.
        this.exoPlayer = ExoPlayer.Factory.newInstance(4, 1500, 5000);
        this.exoPlayer.addListener(this);
        this.playerControl = new PlayerControl(exoPlayer);
        // A no-argument Handler binds to the constructing thread's Looper, so the engine must be
        // created on a thread that has one.
        this.handler = new Handler();
        this.listeners = new CopyOnWriteArrayList<PlayerStateListener>();
        this.lastState = ExoPlayer.STATE_IDLE;
        this.playerState = ExoPlayer.STATE_IDLE;

        // Track type 2 is the text track
        exoPlayer.setSelectedTrack(2, ExoPlayer.TRACK_DISABLED);
    }

    public void addListener(PlayerStateListener listener) {
        listeners.add(listener);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Sent without waiting; the video renderer picks the surface up on the playback thread.
        updateVideoSurface(false);
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public long getBufferedPosition() {
        return exoPlayer.getBufferedPosition();
    }

    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public Format getFormat() {
        return currentFormat;
    }

    @Override
    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    @Override
    public CodecCounters getCodecCounters() {
        return codecCounters;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public void setHost(PlaybackHost host) {
        this.host = host;
    }

    public boolean isPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    public void clearSurface() {
        this.surface = null;
        // Blocks until the video renderer has handled the null surface, so it no longer draws to
        // the old one when this returns.
        updateVideoSurface(true);
    }

    public int getSelectedTrack(int trackType) {
        return exoPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int trackType, int index) {
        exoPlayer.setSelectedTrack(trackType, index);
        // Disabling the text track (type 2) clears the shown text
        if (trackType == 2 && index < 0 && trackListener != null) {
            trackListener.onTextChanged(Collections.emptyList());
        }
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public void setDecoderListener(DecoderListener decoderListener) {
        this.decoderListener = decoderListener;
    }

    public void setDroppedFramesListener(DroppedFramesListener droppedFramesListener) {
        this.droppedFramesListener = droppedFramesListener;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        // The change check keeps a repeated enable from overwriting savedTrackIndex with
        // TRACK_DISABLED.
        if (this.selectionEnabled != selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
            // Track type 0 is the video track
            if (selectionEnabled) {
                // Enabling saves the current video track, disables video and detaches the surface;
                // disabling reselects the saved index.
                savedTrackIndex = getSelectedTrack(0);
                selectTrack(0, ExoPlayer.TRACK_DISABLED);
                clearSurface();
            } else {
                selectTrack(0, savedTrackIndex);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public void reset() {
        // Without a host there is nothing to build, so the call is ignored.
        if (released || host == null) {
            return;
        }

        // Only a player already given renderers is stopped before the host builds new ones.
        if (playerState == ExoPlayer.STATE_BUFFERING) {
            exoPlayer.stop();
        }

        host.cancel();
        currentFormat = null;
        videoRenderer = null;
        // PREPARING makes computeState report preparing, whatever ExoPlayer's own state, until
        // prepare() runs.
        playerState = ExoPlayer.STATE_PREPARING;
        notifyStateIfChanged();
        host.buildRenderers(this);
    }

    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    public void destroy() {
        if (host != null) {
            host.cancel();
        }
        playerState = ExoPlayer.STATE_IDLE;
        surface = null;
        // Listeners are dropped before the player is released, so callbacks arriving afterwards
        // reach none of them.
        listeners.clear();
        exoPlayer.release();
        released = true;
    }

    public void prepare(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // The array needs at least four entries; each null slot gets a DummyTrackRenderer so
        // ExoPlayer receives a renderer for all four slots. Slot 0 is kept as the video renderer
        // and slot 1 as audio.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        videoRenderer = renderers[0];
        audioRenderer = renderers[1];
        this.bandwidthMeter = bandwidthMeter;
        // Queued before prepare so the video renderer has the stored surface, or null, when
        // playback starts.
        updateVideoSurface(false);
        exoPlayer.prepare(renderers);
        // Nothing is reported here; the next ExoPlayer state change reports the merged state.
        playerState = ExoPlayer.STATE_BUFFERING;
    }

    public void updateVideoSurface(boolean block) {
        if (videoRenderer == null) {
            return;
        }
        if (block) {
            exoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void notifyError(Exception e) {
        // The error goes to errorListener, then to every state listener, and the state falls to
        // IDLE, which is reported if it differs from the last report.
        if (errorListener != null) {
            errorListener.onError(e);
        }
        for (PlayerStateListener listener : listeners) {
            listener.onError(e);
        }
        playerState = ExoPlayer.STATE_IDLE;
        notifyStateIfChanged();
    }

    private void notifyStateIfChanged() {
        // Example: after a report of (true, BUFFERING), playWhenReady true with state READY gives
        // one onStateChanged call and stores READY; a second READY with the same flag reports
        // nothing.
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int state = computeState();
        if (lastPlayWhenReady != playWhenReady || lastState != state) {
            for (PlayerStateListener listener : listeners) {
                listener.onStateChanged(playWhenReady, state);
            }
            lastPlayWhenReady = playWhenReady;
            lastState = state;
        }
    }

    public int computeState() {
        // Own phase PREPARING gives PREPARING; BUFFERING while ExoPlayer is still IDLE also gives
        // PREPARING; anything else returns ExoPlayer's playback state, so BUFFERING with ExoPlayer
        // READY gives READY.
        int state = ExoPlayer.STATE_PREPARING;
        if (this.playerState != ExoPlayer.STATE_PREPARING) {
            int playbackState = exoPlayer.getPlaybackState();
            // Renderers are built but the player is still idle: keep reporting preparing
            if (this.playerState != ExoPlayer.STATE_BUFFERING || playbackState != ExoPlayer.STATE_IDLE) {
                state = playbackState;
            }
        }
        return state;
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Marks the engine idle and forwards the error to each listener; neither errorListener nor
        // notifyStateIfChanged is called here.
        playerState = ExoPlayer.STATE_IDLE;
        for (PlayerStateListener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Listeners receive the merged state when it changed and then ExoPlayer's raw state as
        // well, so one transition can produce two onStateChanged calls.
        notifyStateIfChanged();
        for (PlayerStateListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    // MediaCodecVideoTrackRenderer.EventListener
    @Override
    public void onDrawnToSurface(Surface surface) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        // Forwarded only while a dropped-frames listener is set.
        if (droppedFramesListener != null) {
            droppedFramesListener.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        // Every state listener gets each size change, including rotation and pixel aspect ratio.
        for (PlayerStateListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (errorListener != null) {
            errorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }

    // MediaCodecAudioTrackRenderer.EventListener
    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    // ChunkSampleSource.EventListener
    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (errorListener != null) {
            errorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        // Only the video format updates currentFormat, which getFormat() returns; other source ids
        // are ignored.
        if (droppedFramesListener != null) {
            // Source 0 is video, source 1 is audio
            if (sourceId == 0) {
                currentFormat = format;
                droppedFramesListener.onVideoFormatChanged(format, trigger, mediaTimeMs);
            } else if (sourceId == 1) {
                droppedFramesListener.onAudioFormatChanged(format, trigger, mediaTimeMs);
            }
        }
    }

    // BandwidthMeter.EventListener
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (droppedFramesListener != null) {
            droppedFramesListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
        for (PlayerStateListener listener : listeners) {
            // Only listeners that also implement BandwidthSampleListener get each sample; the
            // others are skipped.
            if (listener instanceof BandwidthSampleListener) {
                ((BandwidthSampleListener) listener).onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
            }
        }
    }

    // StreamingDrmSessionManager.EventListener
    @Override
    public void onDrmKeysLoaded() {

    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // DRM session errors go only to errorListener, not to the state listeners.
        if (errorListener != null) {
            errorListener.onDrmSessionManagerError(e);
        }
    }
}
