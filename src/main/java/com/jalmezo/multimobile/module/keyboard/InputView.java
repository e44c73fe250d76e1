/*
 * Makes an image act as a focusable text editor, so the soft keyboard can attach to it and send
 * its input to a KeyInputConnection. A touch-down takes focus, and onCreateInputConnection hands
 * the keyboard a connection that is made once and then reused. The hosting screen reports the
 * keyboard appearing or going away through notifyShown and notifyHidden.
 */
package com.jalmezo.multimobile.module.keyboard;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.jalmezo.multimobile.logging.Logger;

public class InputView extends AppCompatImageView {

    private KeyInputConnection connection = null;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocus();
    }

    private void setupFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Takes focus on the press, so the lift of the same tap is a click that opens the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Logger.log("inputView", "---onCreateInputConnection---");
        // Kept in a field so later calls, notifyShown and notifyHidden all work with the same
        // connection.
        if (connection == null) {
            connection = new KeyInputConnection(this, true);
        }
        outAttrs.actionLabel = null;
        // TYPE_NULL with IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen
        // text box, and IME_ACTION_GO sets the action key.
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO;

        return connection;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    // Forwards a change of the soft keyboard state to the input connection, if one exists.
    public void notifyShown(){
        if (connection != null)
            connection.sendCommand();
    }

    public void notifyHidden(){
        if (connection != null)
            connection.sendAction();
    }
}
