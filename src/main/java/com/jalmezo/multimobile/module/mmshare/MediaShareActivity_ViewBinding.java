package com.jalmezo.multimobile.module.mmshare;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;

import com.jalmezo.multimobile.R;

/**
 * Binds the three views by id; each lookup includes a field description, used when the view is
 * missing.
 */
public class MediaShareActivity_ViewBinding implements Unbinder {
  private MediaShareActivity target;

  public MediaShareActivity_ViewBinding(MediaShareActivity target, View source) {
    this.target = target;
    
    target.fab = b.a(source,R.id.fab,"field 'fab'", FloatingActionButton.class);
    target.toolbar = b.a(source,R.id.toolbar,"field 'toolbar'", Toolbar.class);
    target.mViewPager= b.a(source,R.id.container,"field 'mViewPager'", ViewPager.class);
    }
}
