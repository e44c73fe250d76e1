/*
 * Binds MediaShareActivity's fab, toolbar and pager fields to their views by ID. It fails with an
 * exception naming the field when a view is missing or of the wrong type, and clears the fields
 * again on unbind.
 */
package com.jalmezo.multimobile.module.mmshare;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

public class MediaShareActivity_ViewBinding implements Unbinder {
  private MediaShareActivity target;

  public MediaShareActivity_ViewBinding(MediaShareActivity target, View source) {
    this.target = target;
    
    target.fab = Utils.findRequiredViewAsType(source,R.id.fab,"field 'fab'", FloatingActionButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source,R.id.toolbar,"field 'toolbar'", Toolbar.class);
    target.mViewPager= Utils.findRequiredViewAsType(source,R.id.container,"field 'mViewPager'", ViewPager.class);
    }

  @Override
  public void unbind() {
    MediaShareActivity target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.toolbar = null;
    target.mViewPager = null;
  }
}
