/*
 * Connects MusicShareActivity's view fields and click handlers to the inflated layout, in the form
 * ButterKnife.bind uses. The constructor looks up each id under source and stores the typed view
 * in the target. For the three buttons it also keeps the view and attaches a listener that
 * forwards the click to the matching target method. The text passed with each lookup names the
 * field, and the method where there is one.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class MusicShareActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled and whose click methods are called.
     */
    private MusicShareActivity target;

    /**
     * The clickable views that received listeners, kept alongside the target.
     */
    private View previousView;
    private View nextView;
    private View playPauseView;

    public MusicShareActivity_ViewBinding(MusicShareActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAlbumart = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumart'", ImageView.class);
        target.mSongNameView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mSongNameView'", TextView.class);
        target.mSongArtView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mSongArtView'", TextView.class);
        target.mShareSwitch = Utils.findRequiredViewAsType(source, R.id.share_switch, "field 'mShareSwitch'", Switch.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mProgress'", SeekBar.class);
        target.mElapsedTimeView = Utils.findRequiredViewAsType(source, R.id.song_elapsed_time, "field 'mElapsedTimeView'", TextView.class);
        target.mSongDurationView = Utils.findRequiredViewAsType(source, R.id.song_duration, "field 'mSongDurationView'", TextView.class);

        // The view is looked up once and reused for both the field and the listener.
        View previous = Utils.findRequiredView(source, R.id.previous, "field 'mPreviousView' and method 'setPreviousView'");
        target.mPreviousView = Utils.castView(previous, R.id.previous, "field 'mPreviousView'", MaterialIconView.class);
        previousView = previous;
        // ButterKnife's debouncing listener drops a click that arrives too soon after the previous
        // one, so a quick double tap does not queue two delayed moves.
        previous.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setPreviousView(p0);
            }
        });

        View next = Utils.findRequiredView(source, R.id.next, "field 'mNextView' and method 'setNextView'");
        target.mNextView = Utils.castView(next, R.id.next, "field 'mNextView'", MaterialIconView.class);
        nextView = next;
        next.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setNextView(p0);
            }
        });

        View playPause = Utils.findRequiredView(source, R.id.playpausefloating, "field 'mPlayPauseFab' and method 'setPlayPauseFab'");
        target.mPlayPauseFab = Utils.castView(playPause, R.id.playpausefloating, "field 'mPlayPauseFab'", FloatingActionButton.class);
        playPauseView = playPause;
        // The play/pause button is wired the same way as previous and next, and its click reaches
        // setPlayPauseFab.
        playPause.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setPlayPauseFab(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MusicShareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mAlbumart = null;
        target.mSongNameView = null;
        target.mSongArtView = null;
        target.mShareSwitch = null;
        target.mProgress = null;
        target.mElapsedTimeView = null;
        target.mSongDurationView = null;
        target.mPreviousView = null;
        target.mNextView = null;
        target.mPlayPauseFab = null;

        previousView.setOnClickListener(null);
        previousView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        playPauseView.setOnClickListener(null);
        playPauseView = null;
    }
}
