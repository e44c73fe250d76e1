/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry serves here. It is a
 * renderer stand-in, not a decoder: it keeps the player's states and clock and reads duration and
 * size from the media through MediaMetadataRetriever. Only the members this app calls exist.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player: its state, and a position that follows the clock while it plays, from where it was
 * sought, up to the duration, where it ends. Listeners hear of changes on the creating thread.
 */
final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler = new Handler();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** The position at clockBase; while playing the position runs on from there. */
    private long basePositionMs;
    private long clockBase;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            basePositionMs = durationMs;
            clockBase = SystemClock.elapsedRealtime();
            setState(STATE_ENDED);
        }
    };

    ExoPlayerImpl(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    private boolean running() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int newState) {
        state = newState;
        notifyListeners();
    }

    private void notifyListeners() {
        final boolean ready = playWhenReady;
        final int playbackState = state;
        for (final Listener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerStateChanged(ready, playbackState);
                }
            });
        }
    }

    /** Fixes the position at now, then plans the end if the player runs on. */
    private void rebase() {
        basePositionMs = getCurrentPosition();
        clockBase = SystemClock.elapsedRealtime();
        handler.removeCallbacks(end);
        if (running() && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(end, Math.max(0, durationMs - basePositionMs));
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Prepares on the caller's thread before returning and goes from preparing straight to
        // ready with no buffering state, unlike ExoPlayer, which prepares on its own playback
        // thread.
        setState(STATE_PREPARING);
        durationMs = UNKNOWN_TIME;
        try {
            for (TrackRenderer renderer : renderers) {
                renderer.doPrepare();
                if (renderer.getDurationUs() != TrackRenderer.UNKNOWN_TIME_US) {
                    durationMs = Math.max(durationMs, renderer.getDurationUs() / 1000);
                }
            }
        } catch (final ExoPlaybackException e) {
            state = STATE_IDLE;
            for (final Listener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayerError(e);
                    }
                });
            }
            return;
        }
        setState(STATE_READY);
        rebase();
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // The choice is only stored and no renderer hears of it, unlike ExoPlayer, which passes it
        // to the renderer.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            basePositionMs = getCurrentPosition();
            clockBase = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            rebase();
            notifyListeners();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePositionMs = durationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, durationMs);
        clockBase = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && basePositionMs < durationMs) {
            state = STATE_READY;
            notifyListeners();
        }
        rebase();
    }

    @Override
    public void stop() {
        handler.removeCallbacks(end);
        basePositionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacks(end);
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Runs at once on the caller's thread and drops any error, unlike ExoPlayer, which queues
        // the message for its playback thread.
        blockingSendMessage(target, messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException ignored) {
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (running()) {
            position += SystemClock.elapsedRealtime() - clockBase;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public long getBufferedPosition() {
        // The whole duration counts as buffered, unlike ExoPlayer, which reports how far its
        // sources have loaded.
        return durationMs;
    }

    @Override
    public int getBufferedPercentage() {
        return durationMs == UNKNOWN_TIME ? 0 : 100;
    }
}
