/*
 * Connects VideoShareActivity's annotated fields to the views under a given root. Each required
 * view is looked up by id and cast to the field's type. The previous, next and play/pause views
 * also get debounced click listeners that call setPreviousView, setNextView and setPlayPauseFab.
 * unbind undoes this by nulling every field and removing those listeners; it may run only once,
 * and a second call throws IllegalStateException.
 */
package com.jalmezo.multimobile.module.mmshare.video;

import android.support.design.widget.FloatingActionButton;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class VideoShareActivity_ViewBinding implements Unbinder {
  private VideoShareActivity target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View previousView;

  private View nextView;

  private View playPauseView;

  public VideoShareActivity_ViewBinding(final VideoShareActivity target, View source) {
    this.target = target;

    // The quoted description strings name the field and method in the error raised when a required
    // view is missing or has the wrong type.
    View view;
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.video_surface_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mShareSwitch = Utils.findRequiredViewAsType(source, R.id.share_switch, "field 'mShareSwitch'", Switch.class);
    target.mVideoElapsedTimeTx = Utils.findRequiredViewAsType(source, R.id.video_elapsed_time, "field 'mVideoElapsedTimeTx'", TextView.class);
    target.mVideoDurationTx = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVideoDurationTx'", TextView.class);
    view = Utils.findRequiredView(source, R.id.previous, "field 'mPreviousIcon' and method 'setPreviousView'");
    target.mPreviousIcon = Utils.castView(view, R.id.previous, "field 'mPreviousIcon'", MaterialIconView.class);
    previousView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap does not trigger two
    // track changes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPreviousView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mNextIcon' and method 'setNextView'");
    target.mNextIcon = Utils.castView(view, R.id.next, "field 'mNextIcon'", MaterialIconView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNextView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.playpausefloating, "field 'mFloatingActionButton' and method 'setPlayPauseFab'");
    target.mFloatingActionButton = Utils.castView(view, R.id.playpausefloating, "field 'mFloatingActionButton'", FloatingActionButton.class);
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPlayPauseFab(v);
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.video_progress, "field 'mProgress'", SeekBar.class);
    target.mVideoTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mVideoTitle'", TextView.class);
    target.mVideoAlbum = Utils.findRequiredViewAsType(source, R.id.video_album, "field 'mVideoAlbum'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'rootView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VideoShareActivity target = this.target;
    // target is cleared before anything else, which makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceView = null;
    target.mShareSwitch = null;
    target.mVideoElapsedTimeTx = null;
    target.mVideoDurationTx = null;
    target.mPreviousIcon = null;
    target.mNextIcon = null;
    target.mFloatingActionButton = null;
    target.mProgress = null;
    target.mVideoTitle = null;
    target.mVideoAlbum = null;
    target.rootView = null;

    // Removing the listeners stops clicks from reaching the activity after unbinding.
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
  }
}
