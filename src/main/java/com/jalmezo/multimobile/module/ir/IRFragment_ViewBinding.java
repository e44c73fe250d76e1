/*
 * Sets IRFragment's viewFlipper field to the view_flipper view found under the given root, failing
 * if that view is absent or of another type, and unbind clears it again. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.jalmezo.multimobile.module.ir;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.views.ViewFlipperWithIndicator;

public class IRFragment_ViewBinding implements Unbinder {
    private IRFragment target;

    public IRFragment_ViewBinding(IRFragment target, View source) {
        this.target = target;

        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'",
                ViewFlipperWithIndicator.class);
    }

    @Override
    public void unbind() {
        IRFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
    }
}
