/*
 * Binds DevStateActivity's annotated fields to the views of a layout and hooks the search button
 * to its click method through ButterKnife. The constructor finds each required view by id, casts
 * it and stores it in the target, and sets a debouncing click listener on search_tv that calls
 * searchTvDeviceList. unbind clears every field and removes that listener, and may run only once
 * per binding.
 */
package com.jalmezo.multimobile.app;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

public class DevStateActivity_ViewBinding implements Unbinder {
  private DevStateActivity target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View searchTvView;

  public DevStateActivity_ViewBinding(final DevStateActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the text names the field and the method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.search_tv, "field 'mFloatingActionButton' and method 'searchTvDeviceList'");
    target.mFloatingActionButton = Utils.castView(view, R.id.search_tv, "field 'mFloatingActionButton'", FloatingActionButton.class);
    searchTvView = view;
    // Collapses rapid repeat taps into one call to searchTvDeviceList.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchTvDeviceList();
      }
    });
    target.tvIpTx = Utils.findRequiredViewAsType(source, R.id.tv_ip_value, "field 'tvIpTx'", TextView.class);
    target.tvNameTx = Utils.findRequiredViewAsType(source, R.id.tv_name_value, "field 'tvNameTx'", TextView.class);
    target.phoneIpTx = Utils.findRequiredViewAsType(source, R.id.phone_ip_value, "field 'phoneIpTx'", TextView.class);
    target.phoneNameTx = Utils.findRequiredViewAsType(source, R.id.phone_name_value, "field 'phoneNameTx'", TextView.class);
    target.connectorView = Utils.findRequiredViewAsType(source, R.id.connection_view, "field 'connectorView'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    DevStateActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFloatingActionButton = null;
    target.tvIpTx = null;
    target.tvNameTx = null;
    target.phoneIpTx = null;
    target.phoneNameTx = null;
    target.connectorView = null;
    target.mToolbar = null;

    searchTvView.setOnClickListener(null);
    searchTvView = null;
  }
}
