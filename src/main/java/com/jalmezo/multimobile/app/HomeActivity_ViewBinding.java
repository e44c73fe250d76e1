package com.jalmezo.multimobile.app;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

/**
 * Binds the three views by id; each lookup takes the field name, used in the error message when a
 * view is missing.
 */
public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.navigationView = Utils.a(source, R.id.nav_view, "field 'navigationView'",
                NavigationView.class);
        target.drawer = Utils.a(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    }
}
