/*
 * Connects MiceIMEFragment to its layout. It looks up the root frame, the touch pad and the
 * keyboard image, failing if one is missing or of the wrong type, and stores them in the
 * fragment's fields. It then attaches listeners that call setTouchPadTouch and setKeyboardShow.
 * unbind clears those fields and removes both listeners; it can run only once, and a second call
 * throws IllegalStateException.
 */
package com.jalmezo.multimobile.module.keyboard;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmezo.multimobile.R;

public class MiceIMEFragment_ViewBinding implements Unbinder {
    private MiceIMEFragment target;

    /**
     * The two views are kept here so unbind can remove the listeners set on them.
     */
    private View touchPadView;

    private View keyboardView;

    @SuppressLint("ClickableViewAccessibility")
    public MiceIMEFragment_ViewBinding(final MiceIMEFragment target, View source) {
        this.target = target;

        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.root, "field 'mFrameLayout'",
                FrameLayout.class);
        View view = Utils.findRequiredView(source, R.id.touch_pad, "field 'mouseArea' and method 'setTouchPadTouch'");

        target.mouseArea = Utils.castView(view, R.id.touch_pad,
                "field 'mouseArea'", ImageButton.class);
        touchPadView = view;

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the fragment's answer, which is always true, so the touch pad keeps the
                // whole gesture.
                return target.setTouchPadTouch(v, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.keyboard, "field 'inputView' and method 'setKeyboardShow'");
        target.inputView = Utils.castView(view, R.id.keyboard, "field 'inputView'", InputView.class);
        keyboardView = view;
        // DebouncingOnClickListener drops a click that comes too soon after another, so quick
        // repeated taps toggle the keyboard once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setKeyboardShow();
            }
        });
    }

    @Override
    public void unbind() {
        MiceIMEFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFrameLayout = null;
        target.mouseArea = null;
        target.inputView = null;

        touchPadView.setOnTouchListener(null);
        touchPadView = null;
        keyboardView.setOnClickListener(null);
        keyboardView = null;
    }
}
