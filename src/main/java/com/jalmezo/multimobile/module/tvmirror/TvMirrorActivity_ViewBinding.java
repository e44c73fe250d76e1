/*
 * Connects TvMirrorActivity's annotated fields and click handlers to its layout. The constructor
 * finds the menu and four buttons by id in the source view, stores them in the activity's fields,
 * and routes each button's click through a DebouncingOnClickListener to the matching handler.
 * unbind reverses all of this: it clears the activity's fields and removes the listeners. unbind
 * may run only once, because it nulls target and a second call throws IllegalStateException.
 */
package com.jalmezo.multimobile.module.tvmirror;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalmezo.multimobile.R;

public class TvMirrorActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is what makes a second unbind fail.
   */
  private TvMirrorActivity target;

  /**
   * The button views are kept here as well, so unbind can remove their listeners even after the
   * activity's fields are cleared.
   */
  private View viewChAdd;

  private View viewChReduce;

  private View viewVolAdd;

  private View viewVolReduce;

  public TvMirrorActivity_ViewBinding(final TvMirrorActivity target, View source) {
    this.target = target;

    View view;
    // The description string identifies the field and handler in the error reported when the id is
    // missing or has the wrong type.
    target.mFloatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.multiple_actions_basic, "field 'mFloatingActionsMenu'", FloatingActionsMenu.class);
    view = Utils.findRequiredView(source, R.id.ch_add, "field 'mChAddButton' and method 'setChAddButton'");
    target.mChAddButton = Utils.castView(view, R.id.ch_add, "field 'mChAddButton'", FloatingActionButton.class);
    viewChAdd = view;
    // The debouncing listener suppresses a repeat click that arrives before its pending re-enable
    // has run, so a rapid double tap sends one key packet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setChAddButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ch_reduce, "field 'mChReduceButton' and method 'setChReduceButton'");
    target.mChReduceButton = Utils.castView(view, R.id.ch_reduce, "field 'mChReduceButton'", FloatingActionButton.class);
    viewChReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setChReduceButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vol_add, "field 'mVolAddButton' and method 'setVolAddButton'");
    target.mVolAddButton = Utils.castView(view, R.id.vol_add, "field 'mVolAddButton'", FloatingActionButton.class);
    viewVolAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVolAddButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vol_reduce, "field 'mVolReduceButton' and method 'setVolReduceButton'");
    target.mVolReduceButton = Utils.castView(view, R.id.vol_reduce, "field 'mVolReduceButton'", FloatingActionButton.class);
    viewVolReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVolReduceButton(v);
      }
    });
  }

  @Override
  public void unbind() {
    TvMirrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so any later unbind call fails the check above.
    this.target = null;

    target.mFloatingActionsMenu = null;
    target.mChAddButton = null;
    target.mChReduceButton = null;
    target.mVolAddButton = null;
    target.mVolReduceButton = null;

    // Removing the listeners drops the views' references to the activity through the click
    // callbacks.
    viewChAdd.setOnClickListener(null);
    viewChAdd = null;
    viewChReduce.setOnClickListener(null);
    viewChReduce = null;
    viewVolAdd.setOnClickListener(null);
    viewVolAdd = null;
    viewVolReduce.setOnClickListener(null);
    viewVolReduce = null;
  }
}
